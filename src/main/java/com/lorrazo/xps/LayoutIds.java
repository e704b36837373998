/*
 * Holds the share screen's layout resource id as a constant.
 */
package com.lorrazo.xps;

public final class LayoutIds {
  public static final int share = R.layout.share;
}
