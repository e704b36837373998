package com.lorrazo.xlib.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One element of a config: its attributes and its child elements by name.
 */
public class XAttributeSet implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Attributes and child elements have separate names; one name may be both.
   */
  private final HashMap<String, String> attributes = new HashMap<String, String>();
  private final HashMap<String, XAttributeSet> subsets = new HashMap<String, XAttributeSet>();

  public final void put(String name, String value) {
    attributes.put(name, value);
  }

  public final void putSubset(String name, XAttributeSet subset) {
    // A second subset of the same name replaces the first.
    subsets.put(name, subset);
  }

  public final XAttributeSet getSubset(String name) {
    return subsets.get(name);
  }

  public final String getString(String name) {
    return attributes.get(name);
  }

  public final boolean getBoolean(String name, boolean defValue) {
    String value = attributes.get(name);
    // Only "true", in any case, is true; any other text is false.
    return value == null ? defValue : Boolean.parseBoolean(value);
  }

  /**
   * The number of attributes; child elements are not counted.
   */
  public final int size() {
    return attributes.size();
  }
}
