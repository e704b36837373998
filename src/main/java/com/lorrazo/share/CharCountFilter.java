/*
 * Input filter that holds an edit box to 140 characters and writes the remaining count into the
 * activity's counter view.
 */
package com.lorrazo.share;

import android.text.InputFilter;
import android.text.Spanned;

final class CharCountFilter implements InputFilter {

  final ShareActivity activity;
  private int maxlen;

  public CharCountFilter(ShareActivity activity) {
    this.activity = activity;
    this.maxlen = 140;
  }

  @Override
  public final CharSequence filter(CharSequence source, int start, int end,
      Spanned dest, int dstart, int dend) {
    // Example: dest holds 130 chars, none are replaced and 15 are typed, so keep is 10. The
    // counter shows 0 and only the first 10 typed characters are kept.
    int keep = maxlen - (dest.length() - (dend - dstart));
    if (keep - source.length() > 0) {
      activity.counter.setText(String.valueOf(keep - source.length()));
    } else {
      activity.counter.setText("0");
    }
    return keep <= 0 ? "" : keep >= end - start ? null : source.subSequence(
        start, keep + start);
  }
}
