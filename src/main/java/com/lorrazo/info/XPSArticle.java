package com.lorrazo.info;

import com.lorrazo.xlib.util.XAttributeSet;

import java.io.Serializable;

/**
 * An article shown by the app. extProps "service" names the Weibo service it came from.
 */
public class XPSArticle implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Extra properties of the article, kept with it when the article is serialized.
   */
  public XAttributeSet extProps = new XAttributeSet();
  /**
   * Fixed at construction; getGuid is final, so subclasses cannot change it.
   */
  private final String guid;

  public XPSArticle(String guid) {
    this.guid = guid;
  }

  public final String getGuid() {
    return guid;
  }
}
