package com.lorrazo.xps.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.lorrazo.xlib.util.XException;

/**
 * Shows an error's message in an alert.
 */
public final class ErrorDialogs {
  /**
   * Only the last dialog is tracked. show() replaces it without closing the one before.
   */
  private static AlertDialog current = null;

  /**
   * Closes the error shown before, so errors do not pile up.
   */
  public static void init() {
    if (current != null && current.isShowing()) {
      current.dismiss();
    }
    current = null;
  }

  public static void show(Activity activity, XException error) {
    current = new AlertDialog.Builder(activity)
        .setMessage(error.getMessage())
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }
}
