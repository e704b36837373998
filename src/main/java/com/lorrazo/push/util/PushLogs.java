/*
 * Gives the push code one shared logger tagged "XPush".
 */
package com.lorrazo.push.util;

import com.lorrazo.xlib.util.XLog;

public final class PushLogs {
  public static final String TAG = "XPush";
  private static final XLog logger = new XLog(TAG);

  public static XLog getLogger() {
    return logger;
  }
}
