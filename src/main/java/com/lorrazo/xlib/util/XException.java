package com.lorrazo.xlib.util;

/**
 * An error with the code the UI acts on (65543 sign in again, 65546 refused, 73728 network).
 */
public class XException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * Public and changeable; 0 after a WeChat reply means success.
   */
  public int Code;

  public XException(int code, String message) {
    super(message);
    this.Code = code;
  }
}
