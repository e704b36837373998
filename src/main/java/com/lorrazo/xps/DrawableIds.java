/*
 * Holds the close icon's drawable resource id as a constant.
 */
package com.lorrazo.xps;

public final class DrawableIds {
  public static final int close = R.drawable.close;
}
