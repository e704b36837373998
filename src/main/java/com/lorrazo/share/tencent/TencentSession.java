/*
 * The single Tencent Weibo session, created on first use, with the sign-in page and the API both
 * on open.t.qq.com and the OAuth 2 paths under /cgi-bin.
 */
package com.lorrazo.share.tencent;

import com.lorrazo.share.OAuthSession;

public final class TencentSession extends OAuthSession {
  private static TencentSession instance = null;

  public static TencentSession getInstance() {
    if (instance == null) {
      instance = new TencentSession();
    }
    return instance;
  }

  private TencentSession() {
    super("tencent", "https://open.t.qq.com", "https://open.t.qq.com", "/cgi-bin/oauth2/authorize", "/cgi-bin/oauth2/access_token");
  }
}
