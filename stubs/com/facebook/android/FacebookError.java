/* Stand-in for the Facebook SDK: an error reply with its code. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
  private static final long serialVersionUID = 1L;
  private final int errorCode;

  public FacebookError(String message, int errorCode) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
