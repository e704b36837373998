package com.lorrazo.share;

import com.lorrazo.xlib.util.XException;

/**
 * What a handler reports to the share screen.
 */
public interface ShareListener {
  /** Sends again, for example once a sign-in has stored its token. */
  void submit();

  /**
   * Closes the share screen; a cancelled sign-in ends here.
   */
  void closeShare();

  void onShareError(XException error);
}
