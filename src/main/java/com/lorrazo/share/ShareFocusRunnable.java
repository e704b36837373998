/*
 * Runnable that ShareActivity posts 50 ms after setup; it puts focus on the send button first and
 * only then makes the body box focusable, in touch mode too.
 */
package com.lorrazo.share;

import android.view.View;

import com.lorrazo.xps.ViewIds;

final class ShareFocusRunnable implements Runnable {

  final ShareActivity activity;

  ShareFocusRunnable(ShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    View topView = activity.findViewById(ViewIds.shareLayout);
    topView.findViewById(ViewIds.shareSend).requestFocus();
    topView.findViewById(ViewIds.shareBody).setFocusable(true);
    topView.findViewById(ViewIds.shareBody).setFocusableInTouchMode(true);
  }
}
