/*
 * Sends a share off the UI thread according to the activity's mode. A post calls postMessage and,
 * if the option box is checked, postToTimeline; a repost makes the same two calls in the opposite
 * order. Any other mode copies the body text and the icon choice into the handler and asks
 * isComplete. A finished share closes the activity, while an incomplete one leaves it open with
 * the handler registered as ShareManager.provider. An XException is kept in error and passed to
 * ShareActivity.handleError in onPostExecute.
 */
package com.lorrazo.share;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorrazo.info.XPSArticle;
import com.lorrazo.xlib.util.XException;
import com.lorrazo.xps.AppStrings;
import com.lorrazo.xps.ViewIds;

final class ShareTask extends AsyncTask<ShareActivity, Void, Integer> {

  final ShareActivity activity;
  /**
   * Written in the background and read in onPostExecute, which runs after doInBackground returns.
   */
  XException error = null;

  ShareTask(ShareActivity activity) {
    this.activity = activity;
  }

  @Override
  protected final Integer doInBackground(ShareActivity[] params) {
    return sendInBackground(params);
  }

  @Override
  protected final void onPostExecute(Integer obj) {
    super.onPostExecute(obj);
    if (error != null) {
      activity.handleError(error);
    }
  }

  private Integer sendInBackground(ShareActivity[] params) {
    try {
      error = null;
      ShareActivity shareAct = params[0];
      if (AppStrings.sharePost == shareAct.mode) {
        // 原创内容，可以设置是否转发到timeline
        View rootView = shareAct.findViewById(ViewIds.shareLayout);
        EditText msgBody = (EditText) rootView.findViewById(ViewIds.shareBody);
        CheckBox postTimeline = (CheckBox) rootView.findViewById(ViewIds.shareOption);
        String msg = msgBody.getText().toString();
        XPSArticle article = (XPSArticle) shareAct.getData();
        String svcName = article.extProps.getString("service");
        ShareApi shareApi = ShareManager.createApi(svcName, shareAct);
        shareApi.postMessage(article.getGuid(), msg);
        if (postTimeline.isChecked()) {
          shareApi.postToTimeline(article.getGuid(), msg);
        }
      } else if (AppStrings.shareRepost == shareAct.mode) {
        // 转发内容，可以设置是否评论
        View rootView = shareAct.findViewById(ViewIds.shareLayout);
        EditText msgBody = (EditText) rootView.findViewById(ViewIds.shareBody);
        CheckBox postMessage = (CheckBox) rootView.findViewById(ViewIds.shareOption);
        String msg = msgBody.getText().toString();
        XPSArticle article = (XPSArticle) shareAct.getData();
        String svcName = article.extProps.getString("service");
        ShareApi shareApi = ShareManager.createApi(svcName, shareAct);
        shareApi.postToTimeline(article.getGuid(), msg);
        if (postMessage.isChecked()) {
          shareApi.postMessage(article.getGuid(), msg);
        }
      } else {
        View topView = shareAct.findViewById(ViewIds.shareLayout);
        CheckBox iconOption = (CheckBox) topView.findViewById(ViewIds.shareIconOption);
        // An unchecked icon box drops the icon; if the layout has no such box, the icon stays.
        if (iconOption != null && !iconOption.isChecked()) {
          shareAct.handler.setIcon(null);
        }
        EditText body = (EditText) topView.findViewById(ViewIds.shareBody);
        shareAct.handler.setTitle(body.getText().toString());
        boolean done = shareAct.handler.isComplete();
        if (!done) {
          // The activity stays open, and onResume uses this time and the provider registration to
          // judge the outcome.
          shareAct.lastShareTime = System.currentTimeMillis();
          ShareManager.provider = shareAct.handler;
          return null;
        }
      }
      // Reached after the service calls or a complete handler; a thrown XException skips it and
      // leaves the activity open.
      shareAct.finish();
    } catch (XException e) {
      this.error = e;
    }
    return null;
  }
}
