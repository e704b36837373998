/*
 * Watches the share dialog's web view: the first URL that handleUrl accepts closes the dialog
 * unloaded, and until then a progress dialog covers each load and the page and close button show
 * once it finishes.
 */
package com.lorrazo.share;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ShareWebViewClient extends WebViewClient {

  final ShareWebDialog dialog;

  ShareWebViewClient(ShareWebDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // A URL the dialog was waiting for is handed on and closes the dialog, unloaded.
    if (!dialog.completed && dialog.handleUrl(url)) {
      dialog.completed = true;
      dialog.dismiss();
      return true;
    }
    return false;
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    // Started pages are checked too, so a URL that loads without going through the override still
    // reaches handleUrl; the completed flag keeps it from being handled twice.
    shouldOverrideUrlLoading(view, url);
    if (!dialog.completed) {
      dialog.progressDialog.show();
    }
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    if (!dialog.completed) {
      dialog.progressDialog.dismiss();
      dialog.webView.setVisibility(View.VISIBLE);
      dialog.closeButton.setVisibility(View.VISIBLE);
    }
  }
}
