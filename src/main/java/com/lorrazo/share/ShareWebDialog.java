/*
 * Translucent dialog without a title that hosts a WebView for a share flow, with a close image
 * drawn over it and a separate progress dialog. handleUrl matches each URL either by its prefix
 * against startUrl or by whether it contains urlMarker, and sends any match to the
 * ShareUrlCallback as a redirect. The back key reports onCancel to the callback, and dismiss
 * closes the progress dialog along with this one.
 */
package com.lorrazo.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrazo.xps.DrawableIds;

///分享过程需要在Dialog中处理的Webview承载类
public final class ShareWebDialog extends Dialog {
  
  ProgressDialog    progressDialog;
  WebView           webView;
  FrameLayout       frameLayout;  
  ImageView         closeButton;
 
  ShareHandler shareHandler;
  ShareUrlCallback callback;
  
  /**
   * Only one of startUrl and urlMarker is set, depending on which constructor was used.
   */
  String startUrl = null;
  String urlMarker = null;
  boolean completed = false;
  /**
   * If set before onCreate the page loads at once; otherwise, when a handler is present, a
   * DelayedLoadRunnable is posted after 100 ms.
   */
  String url = null;
  
  public ShareWebDialog(Context context, ShareHandler handler, String start, ShareUrlCallback callback) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.shareHandler = handler;
    this.startUrl = start;
    this.callback = callback;
  }
  
  /**
   * The byte argument is never read; it only tells this marker constructor apart from the prefix
   * one, whose parameter types are otherwise the same.
   */
  public ShareWebDialog(Context context, ShareHandler handler, String marker, ShareUrlCallback callback, byte t) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.shareHandler = handler;
    this.callback = callback;
    this.urlMarker = marker;
    this.startUrl = null;
  }
  
  //URL以startUrl开头或含有urlMarker时交给callback处理，返回是否已处理
  final boolean handleUrl(String target) {
    boolean handled = true;
    // The prefix test runs first, so a URL that matches both goes to the callback whole; an empty
    // startUrl never matches.
    if (startUrl != null && startUrl.length() > 0 && target.startsWith(startUrl)) {
      callback.onRedirect(target);
    }
    else if (urlMarker != null && target.indexOf(urlMarker) >= 0) {
      // Example: with marker "code=", the URL "cb?code=abc" reaches the callback as "code=abc".
      int index = target.indexOf(urlMarker);
      callback.onRedirect(target.substring(index));
    }
    else {
      handled = false;
    }
    return handled;
  }
  
  @Override
  protected final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    progressDialog = new ProgressDialog(getContext());
    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progressDialog.setMessage("Loading...");
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);   
    
    frameLayout = new FrameLayout(getContext());
    
    closeButton = new ImageView(getContext());    
    closeButton.setOnClickListener(new CloseButtonListener(this));
    
    Drawable drawable = getContext().getResources().getDrawable(DrawableIds.close);
    closeButton.setImageDrawable(drawable);
    closeButton.setVisibility(View.INVISIBLE);
    
    // Example: a close image 48 px wide gives margin 24, so the web layout's padding is 12 left
    // and right, 24 top and 1 bottom.
    int margin = closeButton.getDrawable().getIntrinsicWidth() / 2;
    LinearLayout webLayout = new LinearLayout(getContext());
    
    webView = new WebView(getContext());
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setWebViewClient(new ShareWebViewClient(this));
    webView.getSettings().setJavaScriptEnabled(true);
    if (null != url) {
      webView.loadUrl(url);
    }
    webView.setLayoutParams(new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, 
      ViewGroup.LayoutParams.MATCH_PARENT));
      
    webView.setVisibility(View.INVISIBLE);
    webView.getSettings().setSavePassword(false);
      
    webLayout.setPadding(margin / 2, margin, margin / 2, 1);
    webLayout.addView(webView);
      
    frameLayout.addView(webLayout);
      
    //先初始化webView，等100ms后再开始请求url
    if (this.url == null && this.shareHandler != null) {
      webView.postDelayed(new DelayedLoadRunnable(this), 100);
    }
      
    // Added after the web layout, so the FrameLayout draws the close image above the page.
    frameLayout.addView(closeButton, new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, 
      ViewGroup.LayoutParams.WRAP_CONTENT));
        
    addContentView(frameLayout, new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, 
      ViewGroup.LayoutParams.MATCH_PARENT));
  }
  
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      // The callback hears of the cancel before default back handling runs.
      this.callback.onCancel();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public final void dismiss() {
    // The progress dialog is a separate window, so it is closed here as well.
    progressDialog.dismiss();
    super.dismiss();
  }
  
}
