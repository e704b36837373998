/*
 * Posts the shared title as "content" to Tencent Weibo's add endpoint, through TencentSession.
 */
package com.lorrazo.share.tencent;

import com.lorrazo.share.OAuthProvider;

public final class TencentProvider extends OAuthProvider {
  public TencentProvider() {
    super("tencent", TencentSession.getInstance(), "/api/t/add", "content");
  }
}
