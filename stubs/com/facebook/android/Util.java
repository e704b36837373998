/* Stand-in for the Facebook SDK's helpers. */
package com.facebook.android;

import android.content.Context;
import android.webkit.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
  public static void clearCookies(Context context) {
    CookieManager.getInstance().removeAllCookies(null);
  }

  /**
   * Throws the reply's error, if it carries one.
   */
  public static JSONObject parseJson(String response) throws JSONException, FacebookError {
    JSONObject json = new JSONObject(response);
    if (json.has("error_code")) {
      throw new FacebookError(json.optString("error_msg"), json.getInt("error_code"));
    }
    return json;
  }
}
