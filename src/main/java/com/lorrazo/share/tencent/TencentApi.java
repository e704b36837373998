/*
 * Comments on and reposts Tencent Weibo articles through the shared TencentSession, sending the
 * article id as "reid" and the message as "content".
 */
package com.lorrazo.share.tencent;

import com.lorrazo.share.ShareApi;
import com.lorrazo.xlib.util.XException;

public final class TencentApi implements ShareApi {
  private final TencentSession session = TencentSession.getInstance();

  @Override
  public void postMessage(String guid, String msg) throws XException {
    session.post("/api/t/comment", "reid", guid, "content", msg);
  }

  @Override
  public void postToTimeline(String guid, String msg) throws XException {
    session.post("/api/t/re_add", "reid", guid, "content", msg);
  }
}
