package com.lorrazo.lib;

import android.content.Context;

/**
 * Holds the application context and the skin config loaded from it.
 */
public final class XPSService {
  /**
   * Created with the class; config stays null until init is called.
   */
  private static final XPSService instance = new XPSService();

  public static XPSService getInstance() {
    return instance;
  }

  private XPSConfig config = null;

  /**
   * Called by the application at start; loads the "skin.xml" asset.
   */
  public final void init(Context context) {
    // Each call parses the asset again and replaces the previous config.
    config = new XPSConfig(context, "skin.xml");
  }

  /**
   * Null before init.
   */
  public final XPSConfig getConfig() {
    return config;
  }
}
