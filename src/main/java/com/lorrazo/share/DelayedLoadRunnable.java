/*
 * When run, loads the callback's start URL, such as a sign-in page, into the dialog's web view.
 */
package com.lorrazo.share;

final class DelayedLoadRunnable implements Runnable {

  final ShareWebDialog dialog;

  DelayedLoadRunnable(ShareWebDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    dialog.webView.loadUrl(dialog.callback.getStartUrl());
  }
}
