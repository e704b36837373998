package com.lorrazo.xps;

/**
 * Share ids are the ids of the "text_share_<service>" strings, so a target's id is also its label.
 */
public final class XPSConst {
  public static final int SHARE_EMAIL = R.string.text_share_email;
  public static final int SHARE_SMS = R.string.text_share_sms;
  public static final int SHARE_SINA = R.string.text_share_sinaweibo;
  public static final int SHARE_TENCENT = R.string.text_share_tencentweibo;
  /**
   * Also used as the share screen's content hint through AppStrings.shareContent.
   */
  public static final int SHARE_FACEBOOK = R.string.text_share_facebook;
  public static final int SHARE_TWITTER = R.string.text_share_twitter;
  public static final int SHARE_WEIXIN = R.string.text_share_weixin;
  /**
   * The chooser's title string, not a share target id.
   */
  public static final int SHARE_CHOOSER_TITLE = R.string.text_share_chooser;
}
