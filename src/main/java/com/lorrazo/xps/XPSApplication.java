/*
 * Initializes the XPSService singleton at process start, before any activity runs.
 */
package com.lorrazo.xps;

import android.app.Application;

import com.lorrazo.lib.XPSService;

public class XPSApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    XPSService.getInstance().init(this);
  }
}
