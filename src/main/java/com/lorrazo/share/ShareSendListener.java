/*
 * Send button listener: when the handler is ready it marks the navbar busy, disables the button
 * and runs ShareTask; otherwise it marks the navbar busy and cancels the handler.
 */
package com.lorrazo.share;

import android.view.View;

final class ShareSendListener implements View.OnClickListener {

  final ShareActivity activity;

  ShareSendListener(ShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View source) {
    if (activity.handler.isReady()) {
      activity.getNavBar().setBusy(true);
      source.setEnabled(false);
      new ShareTask(activity).execute(new ShareActivity[] { activity });
    } else {
      activity.getNavBar().setBusy(true);
      activity.handler.cancel();
    }
  }
}
