/*
 * Forwards each change of a checkbox's state to the share activity's handler through setConfirmed.
 */
package com.lorrazo.share;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

  final ShareActivity activity;

  CheckedChangeListener(ShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    activity.handler.setConfirmed(checked);
  }
}
