/*
 * The single Sina Weibo session, created on first use, with both the sign-in page and the API on
 * api.weibo.com; SinaApi and SinaProvider share it.
 */
package com.lorrazo.share.sina;

import com.lorrazo.share.OAuthSession;

public final class SinaSession extends OAuthSession {
  private static SinaSession instance = null;

  public static SinaSession getInstance() {
    if (instance == null) {
      instance = new SinaSession();
    }
    return instance;
  }

  private SinaSession() {
    super("sina", "https://api.weibo.com", "https://api.weibo.com", "/oauth2/authorize", "/oauth2/access_token");
  }
}
