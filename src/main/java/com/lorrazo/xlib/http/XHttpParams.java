package com.lorrazo.xlib.http;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, sent as a query string or a form body.
 */
public final class XHttpParams {
  /**
   * Keeps put order for encode; putting a name again replaces its value in its first place.
   */
  private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

  public final XHttpParams put(String name, String value) {
    params.put(name, value);
    return this;
  }

  /**
   * Adds the app id to each request, and with a key an MD5 signature of the id and the key.
   */
  public final void setSign(String appId, String key) {
    put("appid", appId);
    if (key != null) {
      try {
        byte[] digest = MessageDigest.getInstance("MD5").digest((appId + key).getBytes("UTF-8"));
        // %032x pads with leading zeros to all 32 hex digits of the 128-bit digest.
        put("sign", String.format("%032x", new BigInteger(1, digest)));
      } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * The parameters URL-encoded as name=value pairs joined by '&'; null values are left out.
   */
  public final String encode() {
    StringBuilder text = new StringBuilder();
    try {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        if (entry.getValue() != null) {
          // URLEncoder turns spaces into +, as forms expect.
          text.append(text.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
              .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
      }
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
    return text.toString();
  }
}
