package com.lorrazo.share;

import android.content.Context;

/**
 * A service's sign-in, kept in that service's preferences.
 */
public interface ShareSession {
  void onSessionSet(String callbackUrl);

  /**
   * Loads any stored token; the callback URL comes through onSessionSet.
   */
  void init(Context context, String consumerKey, String consumerSecret);

  boolean isSessionValid();

  void logout();
}
