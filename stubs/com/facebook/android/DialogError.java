/* Stand-in for the Facebook SDK: a sign-in that failed to complete. */
package com.facebook.android;

public class DialogError extends Throwable {
  private static final long serialVersionUID = 1L;

  public DialogError(String message) {
    super(message);
  }
}
