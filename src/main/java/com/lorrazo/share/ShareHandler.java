/*
 * Base for share providers. It carries the content to share (title, text, template, icon,
 * streams), the context, the listener and the last error. Subclasses supply readiness, completion,
 * cancelling and activity-result handling. ShareActivity fills in the content, ShareTask writes
 * back the edited title and calls isComplete, and ShareActivity.onResume reads getError while the
 * handler is registered as ShareManager.provider.
 */
package com.lorrazo.share;

import android.content.Context;
import android.content.Intent;

import com.lorrazo.xlib.util.XException;

import java.util.HashMap;

/**
 * 自身可理解处理分享的类，自身是一个完整的分享流程，包括分享UI和自身逻辑的处理
 */
public abstract class ShareHandler {
  
  private String         title = null;
  private String         text = null;
  private String         template = null;
  private String	icon = null;
  private boolean        confirmed = false;
  private HashMap<String, String> streams = null;
  protected Context context = null;
  /**
   * setContext fills this only while it is null and the context is a ShareListener; setListener
   * overwrites it unconditionally.
   */
  public ShareListener listener = null;
  /**
   * Set by subclasses; a non-null value makes ShareActivity.onResume either close the screen or
   * show the error.
   */
  protected XException error = null;
  
  public boolean canHandle(ShareTarget target) {
    return true;
  }

  /**
   * Zero means no option checkbox is shown; any other value is the string resource for its label.
   */
  public int getCheckboxTextId() {
    return 0;
  }
  
  public final XException getError() {
    return this.error;
  }
  
  public final Context getContext() {
    return this.context;
  }
  
  public final void setContext(Context c) {
    this.context = c;
    if (this.listener == null && c instanceof ShareListener) {
      this.listener = (ShareListener) c;
    }
  }
  
  public final String getText() {
    return this.text;
  }
  
  public final void setText(String t) {
    this.text = t;
  }
  
  public final String getTitle() {
    return this.title;
  }
  
  public final void setTitle(String t) {
    this.title = t;
  }
  
  public final String getTemplate() {
    return this.template;
  }
  
  public final void setTemplate(String t) {
    this.template = t;
  }
  
  public final String getIcon() {
    return icon;
  }

  public final void setIcon(String icon) {
    this.icon = icon;
  }

  public final boolean isConfirmed() {
    return confirmed;
  }
  
  public final void setConfirmed(boolean confirmed) {
    this.confirmed = confirmed;
  }
  
  public final HashMap<String, String> getStreams() {
    return streams;
  }
  
  public final void setStreams(HashMap<String, String> streams) {
    this.streams = streams;
  }
  
  /**
   * Called by ShareCallbackActivity with its launching intent; the default ignores it.
   */
  public void handleIntent(Intent data) {    
  }
  
  /**
   * False makes the send button cancel the handler instead of sending.
   */
  public abstract boolean isReady();
  
  public abstract String getServiceName();
  
  /**
   * False leaves the share open: ShareTask records the time and registers this handler as
   * ShareManager.provider. A thrown XException goes to ShareActivity.handleError.
   */
  public abstract boolean isComplete() throws XException;
  
  public abstract void cancel();

  public final void setListener(ShareListener listener) {
    this.listener = listener;
  }
  
  /**
   * 由ShareActivity.onActivityResult转发的结果回调
   */
  public abstract void onResult(int requestCode, int resultCode, Intent data);
  
}
