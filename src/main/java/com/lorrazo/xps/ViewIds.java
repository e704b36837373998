/*
 * Gathers the share layout's view ids as constants; the tests find its body box, counter, content
 * box, icon option and send button through them.
 */
package com.lorrazo.xps;

public final class ViewIds {
  public static final int shareLayout = R.id.shareLayout;
  public static final int shareBody = R.id.shareBody;
  public static final int shareCounter = R.id.shareCounter;
  public static final int shareOption = R.id.shareOption;
  public static final int shareContent = R.id.shareContent;
  public static final int shareIcon = R.id.shareIcon;
  public static final int shareIconOption = R.id.shareIconOption;
  public static final int shareSend = R.id.shareSend;
}
