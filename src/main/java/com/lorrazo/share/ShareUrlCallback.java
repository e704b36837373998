package com.lorrazo.share;

/**
 * What ShareWebDialog opens, and where it reports the page it was waiting for.
 */
public interface ShareUrlCallback {
  String getStartUrl();

  void onRedirect(String url);

  /**
   * Called when the user closes the dialog before the awaited page.
   */
  void onCancel();
}
