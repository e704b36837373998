/*
 * Screen where the user writes and sends a share. The intent's share id chooses a mode, a
 * ShareHandler from ShareManager and which layout parts appear, and the send button starts a
 * ShareTask. Post and repost modes edit free text of up to 140 characters for the service named in
 * the article's "service" property. Any other id fills the body from intent extras and leaves the
 * work to the handler. When the handler reports a share incomplete, ShareTask registers it as
 * ShareManager.provider and onResume judges the outcome on return.
 */
package com.lorrazo.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.info.XPSArticle;
import com.lorrazo.xlib.ui.XBitmapPool;
import com.lorrazo.xlib.util.XException;
import com.lorrazo.xps.AppStrings;
import com.lorrazo.xps.LayoutIds;
import com.lorrazo.xps.ViewIds;
import com.lorrazo.xps.base.BaseActivity;
import com.lorrazo.xps.dialog.ErrorDialogs;

import java.util.HashMap;

/**
 * 通用的分享UI入口
 */
public class ShareActivity extends BaseActivity implements ShareListener {
  
  /**
   * Holds the share id; ShareTask compares it with the post and repost ids to choose what to send.
   */
  int mode = 0;
  ShareHandler handler = null;  //分享产生的处理类
  private boolean finished = false; //如果状态为结束，则所有动作都忽略处理
  TextView counter = null;
  /**
   * Set by ShareTask when the handler is not yet complete; onResume reads it and clears it.
   */
  long lastShareTime = 0L;
    
  View.OnClickListener sendListener = new ShareSendListener(this);
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without an impl the rest of setup is skipped, leaving handler null.
    if (this.getImpl() == null) {
      return;
    }
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    
    this.setContentView(LayoutIds.share); //share layout
    
    // The id serves both as the title string resource and as the mode.
    int shareId = this.getIntent().getIntExtra(Intent.EXTRA_UID, 0);
    this.setTitle(shareId);
    
    this.showNavbar();
    this.getNavBar().setTitle(this.getTitle());
    
    mode = shareId;
    View topView = findViewById(ViewIds.shareLayout);
    EditText body = (EditText)topView.findViewById(ViewIds.shareBody);
    counter = (TextView)topView.findViewById(ViewIds.shareCounter);
    // Post and repost differ only in the label on the option checkbox; ShareTask reads that box to
    // decide on the second call.
    if (AppStrings.sharePost == shareId) {
      XPSArticle article = (XPSArticle)this.getData();
      String svcName = article.extProps.getString("service");
      int svcId = ShareManager.getProviderId(svcName);
      handler = ShareManager.createProvider(svcId);
      handler.setContext(this);
      counter.setVisibility(View.VISIBLE);
      counter.setText(String.valueOf(140));
      CheckBox timeline = (CheckBox)topView.findViewById(ViewIds.shareOption);
      timeline.setText(AppStrings.alsoRepost);
      timeline.setVisibility(View.VISIBLE);
      CharCountFilter charFilter = new CharCountFilter(this);
      body.setFilters(new InputFilter[] { charFilter });
    }
    else if (AppStrings.shareRepost == shareId) {
      XPSArticle article = (XPSArticle)this.getData();
      String svcName = article.extProps.getString("service");
      int svcId = ShareManager.getProviderId(svcName);
      handler = ShareManager.createProvider(svcId);
      handler.setContext(this);
      counter.setVisibility(View.VISIBLE);
      counter.setText(String.valueOf(140));
      CheckBox comment = (CheckBox)topView.findViewById(ViewIds.shareOption);
      comment.setText(AppStrings.alsoComment);
      comment.setVisibility(View.VISIBLE);
      CharCountFilter charFilter = new CharCountFilter(this);
      body.setFilters(new InputFilter[] { charFilter });
    }
    else {
      handler = ShareManager.createProvider(shareId);
      handler.setContext(this);
      // EXTRA_TITLE becomes the handler's text and EXTRA_TEXT its title; the title is what the
      // body box shows and what ShareTask writes back from it.
      handler.setText(this.getIntent().getStringExtra(Intent.EXTRA_TITLE));
      handler.setTitle(this.getIntent().getStringExtra(Intent.EXTRA_TEXT));
      handler.setTemplate(this.getIntent().getStringExtra(Intent.EXTRA_TEMPLATE));
      handler.setStreams((HashMap<String, String>)this.getIntent().getSerializableExtra(Intent.EXTRA_STREAM));
      handler.setIcon(this.getIntent().getStringExtra(Intent.EXTRA_SHORTCUT_ICON));
      body.setText(handler.getTitle());
      // The body starts unfocusable; ShareFocusRunnable makes it focusable again 50 ms later.
      body.setFocusable(false);
      
      //内容分享时，编辑框里显示完整main内容
      EditText content = (EditText)this.findViewById(ViewIds.shareContent);
      // Only the content share id shows the full text, read-only because its key listener is
      // removed.
      if (null != handler.getText() && AppStrings.shareContent == shareId) {
        content.setVisibility(View.VISIBLE);
        content.setText(handler.getText());
        content.setKeyListener(null);
      }
  
      // A zero id from the handler means it offers no option checkbox.
      if (handler.getCheckboxTextId() != 0) {
        CheckBox postTimeline = (CheckBox)topView.findViewById(ViewIds.shareOption);
        postTimeline.setText(handler.getCheckboxTextId());
        postTimeline.setVisibility(View.VISIBLE);
        postTimeline.setOnCheckedChangeListener(new CheckedChangeListener(this));
      }
      
      if (handler.getIcon() != null) {
        ImageView iconview = (ImageView)topView.findViewById(ViewIds.shareIcon);
        iconview.setVisibility(View.VISIBLE);
        XBitmapPool imgpool = XBitmapPool.getInstance();
        iconview.setImageBitmap(imgpool.loadBitmap(handler.getIcon()));
        View iconOption = topView.findViewById(ViewIds.shareIconOption);
        // The tap-to-toggle is wired only when the layout has an icon option box; ShareTask drops
        // the icon when that box is unchecked.
        if (iconOption != null) {
          iconOption.setVisibility(View.VISIBLE);
          iconview.setOnClickListener(new CheckBoxToggleListener(this)); //支持点击打开或者关闭图片内容的分享
        }
      }
    }
    handler.setListener(this);
    
    //绑定分享触发事件
    View sendbtn = findViewById(ViewIds.shareSend);
    sendbtn.setOnClickListener(this.sendListener);
    sendbtn.postDelayed(new ShareFocusRunnable(this), 50);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    this.finished = true;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    handler.onResult(requestCode, resultCode, data);    
  }
  
  @Override
  public void finish() {
    // Clearing the provider stops ShareCallbackActivity from forwarding intents to this handler
    // and makes the onResume check fail.
    ShareManager.provider = null;
    this.finished = true;
    super.finish();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Acts only while this handler is the registered provider, which is after ShareTask found the
    // share incomplete.
    if (handler != null && ShareManager.provider == handler) {
      XException error = handler.getError();
      if (error != null) {
        // Codes 0 and 65538 close the screen; any other error is shown and the screen stays open.
        if (error.Code == 0 || 65538 == error.Code) {
          this.finish();
        }
        else {
          this.showError(error);
        }
      }
      else if (this.lastShareTime > 0L) {
        //根据分享发起后的时间差决定提示
        if (System.currentTimeMillis() - lastShareTime < 5000) {
          this.handleError(
              new XException(65539, getResources().getString(AppStrings.shareNotCompleted)));
        }
        else {
          this.handleError(
              new XException(65544, getResources().getString(AppStrings.shareResultUnknown)));
        }
      }
      // Cleared so that a later resume does not report the same share again.
      this.lastShareTime = 0L;
    }
  }
  
  @Override
  public final void submit() {   
    // Unlike the send button, this neither marks the navbar busy nor disables the button.
    new ShareTask(this).execute(new ShareActivity[] {this});
  }
  
  @Override
  public final void closeShare() {
    this.finish();
  }

  @Override
  public final void onShareError(XException error) {
    this.showError(error);
    this.getNavBar().setBusy(false);
    this.findViewById(ViewIds.shareSend).setEnabled(true);
  }
  
  final void handleError(XException error) {
    // Code 65543 cancels the handler without a message and without re-enabling send; any other
    // code shows the error and restores the send button.
    if (65543 == error.Code) {
      //取消handler
      handler.cancel();
    }
    else {
      this.showError(error);
      this.getNavBar().setBusy(false);
      this.findViewById(ViewIds.shareSend).setEnabled(true);
    }
  }
  
  private void showError(XException error) {
    if (!finished) {
      // Nothing is shown after finish or onDestroy; code 65546 gets a toast and other codes get an
      // error dialog.
      if (65546 == error.Code) {
        Toast.makeText(this, this.getResources().getString(AppStrings.shareDenied), Toast.LENGTH_LONG).show();
      }
      else {
        ErrorDialogs.init();
        ErrorDialogs.show(this, error);
      }
    }
  }
}
