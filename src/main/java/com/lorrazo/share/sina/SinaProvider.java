/*
 * Posts the shared title as the "status" field of Sina Weibo's update endpoint, through
 * SinaSession.
 */
package com.lorrazo.share.sina;

import com.lorrazo.share.OAuthProvider;

public final class SinaProvider extends OAuthProvider {
  public SinaProvider() {
    super("sina", SinaSession.getInstance(), "/2/statuses/update.json", "status");
  }
}
