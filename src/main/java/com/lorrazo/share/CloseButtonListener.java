/*
 * On a click, reports a cancel to the web dialog's callback first and then dismisses the dialog.
 */
package com.lorrazo.share;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {

  final ShareWebDialog dialog;

  CloseButtonListener(ShareWebDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View source) {
    dialog.callback.onCancel();
    dialog.dismiss();
  }
}
