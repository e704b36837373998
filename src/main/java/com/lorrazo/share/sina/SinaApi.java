/*
 * Sends comments and reposts for an article id to Sina Weibo's v2 endpoints through the shared
 * SinaSession, which adds the token and first trades any pending sign-in code.
 */
package com.lorrazo.share.sina;

import android.content.Context;

import com.lorrazo.share.ShareApi;
import com.lorrazo.xlib.util.XException;

/**
 * Comments and reposts through SinaSession, which ShareManager.getSession has given the context.
 */
public final class SinaApi implements ShareApi {
  private final SinaSession session = SinaSession.getInstance();

  public SinaApi(Context context) {
  }

  @Override
  public void postMessage(String guid, String msg) throws XException {
    session.post("/2/comments/create.json", "id", guid, "comment", msg);
  }

  @Override
  public void postToTimeline(String guid, String msg) throws XException {
    // The message becomes the status text of the repost.
    session.post("/2/statuses/repost.json", "id", guid, "status", msg);
  }
}
