package com.lorrazo.xps;

/**
 * String ids used by the share screen.
 */
public final class AppStrings {
  /**
   * Plain copies of R.string ids, so their values change whenever R is regenerated.
   */
  public static final int sharePost = R.string.sharePost;
  public static final int shareRepost = R.string.shareRepost;
  // Facebook is the only service sent the long body, so its content box shows it.
  public static final int shareContent = R.string.text_share_facebook;
  public static final int alsoRepost = R.string.alsoRepost;
  public static final int alsoComment = R.string.alsoComment;
  public static final int alsoMoments = R.string.alsoMoments;
  public static final int shareDenied = R.string.shareDenied;
  public static final int shareNotCompleted = R.string.shareNotCompleted;
  public static final int shareResultUnknown = R.string.shareResultUnknown;
  /**
   * Hints of the launcher's title, text and link boxes, in that order.
   */
  public static final int shareTitle = R.string.shareTitle;
  public static final int shareText = R.string.shareText;
  public static final int shareLink = R.string.shareLink;
}
