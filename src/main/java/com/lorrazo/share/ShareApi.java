package com.lorrazo.share;

import com.lorrazo.xlib.util.XException;

/**
 * Comments on and reposts a Weibo article.
 */
public interface ShareApi {
  /** Comments on the article. */
  void postMessage(String guid, String msg) throws XException;

  /** Reposts the article to the timeline with msg. */
  void postToTimeline(String guid, String msg) throws XException;
}
