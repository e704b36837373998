/*
 * Click listener that flips the share layout's icon option checkbox, so a tap on the icon image
 * toggles whether the icon is shared.
 */
package com.lorrazo.share;

import android.view.View;
import android.widget.CheckBox;

import com.lorrazo.xps.ViewIds;

final class CheckBoxToggleListener implements View.OnClickListener {

  final ShareActivity activity;

  CheckBoxToggleListener(ShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View source) {
    View topView = activity.findViewById(ViewIds.shareLayout);
    CheckBox cb = (CheckBox) topView.findViewById(ViewIds.shareIconOption);
    cb.setChecked(!cb.isChecked());
  }
}
