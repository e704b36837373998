/*
 * Parses an XML asset into a tree of XAttributeSet nodes, one per element, each holding its
 * attributes and its children by tag name; getUiSkin walks that tree along a slash-separated path.
 */
package com.lorrazo.lib;

import android.content.Context;
import android.util.Xml;

import com.lorrazo.xlib.util.XAttributeSet;

import java.io.InputStream;
import java.util.ArrayDeque;

import org.xmlpull.v1.XmlPullParser;

/**
 * The skin config: an XML asset read into a tree of XAttributeSet, one per element.
 */
public final class XPSConfig {
  private final XAttributeSet root = new XAttributeSet();

  XPSConfig(Context context, String asset) {
    try {
      InputStream in = context.getAssets().open(asset);
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(in, "UTF-8");
      ArrayDeque<XAttributeSet> stack = new ArrayDeque<XAttributeSet>();
      stack.push(root);
      for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG) {
          XAttributeSet element = new XAttributeSet();
          for (int i = 0; i < parser.getAttributeCount(); ++i) {
            element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
          }
          // Children are keyed by tag name alone, so a later sibling with the same name replaces
          // an earlier one in its parent.
          stack.peek().putSubset(parser.getName(), element);
          stack.push(element);
        } else if (event == XmlPullParser.END_TAG) {
          stack.pop();
        }
      }
      in.close();
    } catch (Exception e) {
      // A read or parse failure is rethrown unchecked with the asset name, so no config object is
      // created.
      throw new IllegalStateException("skin config " + asset, e);
    }
  }

  /**
   * The element at a path of element names such as "Global/otherconfig/share", or null.
   */
  public final XAttributeSet getUiSkin(String path) {
    XAttributeSet set = root;
    // For "Global/share" the root's "Global" child is taken, then its "share" child; the first
    // missing step returns null.
    for (String name : path.split("/")) {
      set = set.getSubset(name);
      if (set == null) {
        return null;
      }
    }
    return set;
  }
}
