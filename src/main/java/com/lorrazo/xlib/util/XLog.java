/*
 * Logs to the Android log under the calling thread's tag when one is set, else under the logger's
 * own tag; getLog hands out one shared logger.
 */
package com.lorrazo.xlib.util;

import android.util.Log;

/**
 * Writes to the Android log under the thread's tag, or the logger's own.
 */
public final class XLog {
  /**
   * Per-thread, so a tag set on one thread never relabels another thread's lines.
   */
  private static final ThreadLocal<String> threadTag = new ThreadLocal<String>();
  private static final XLog log = new XLog("XPS");

  private final String tag;

  public XLog(String tag) {
    this.tag = tag;
  }

  public static XLog getLog() {
    return log;
  }

  public static void setThreadTag(String tag) {
    threadTag.set(tag);
  }

  private String tag() {
    String t = threadTag.get();
    return t != null ? t : tag;
  }

  public void debug(String msg) {
    Log.d(tag(), msg);
  }

  public void info(String msg) {
    Log.i(tag(), msg);
  }

  public void error(String msg, Throwable e) {
    Log.e(tag(), msg, e);
  }
}
