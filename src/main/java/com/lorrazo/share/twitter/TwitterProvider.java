/*
 * Posts the shared title as the "text" of a new tweet, through TwitterSession.
 */
package com.lorrazo.share.twitter;

import com.lorrazo.share.OAuthProvider;

public final class TwitterProvider extends OAuthProvider {
  public TwitterProvider() {
    super("twitter", TwitterSession.getInstance(), "/2/tweets", "text");
  }
}
