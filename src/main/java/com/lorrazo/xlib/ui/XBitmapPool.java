/*
 * Keeps one process-wide cache of decoded bitmaps keyed by file path; loadBitmap is synchronized,
 * and a file that fails to decode is not cached, so it is tried again on the next call.
 */
package com.lorrazo.xlib.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Decodes image files once and keeps them by path.
 */
public final class XBitmapPool {
  private static final XBitmapPool instance = new XBitmapPool();

  public static XBitmapPool getInstance() {
    return instance;
  }

  private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

  public synchronized Bitmap loadBitmap(String path) {
    Bitmap bitmap = bitmaps.get(path);
    if (bitmap == null) {
      bitmap = BitmapFactory.decodeFile(path);
      if (bitmap != null) {
        bitmaps.put(path, bitmap);
      }
    }
    return bitmap;
  }
}
