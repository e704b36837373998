/*
 * Stand-in for the Facebook SDK's sign-in and request API, which can't run here. The sign-in is
 * LoginActivity beside this file; request keeps each post in memory instead of sending it.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Facebook {
  public static final int AUTHORIZE_REQUEST = 32665;
  /** Tokens the sign-in has issued, with their expiry times. */
  static final HashMap<String, Long> issued = new HashMap<String, Long>();
  /** The posts request has accepted. */
  public static final ArrayList<Bundle> posts = new ArrayList<Bundle>();

  public interface DialogListener {
    void onComplete(Bundle values);

    void onFacebookError(FacebookError e);

    void onError(DialogError e);

    void onCancel();
  }

  private final String appId;
  private String accessToken = null;
  private long accessExpires = 0L;
  private DialogListener listener = null;

  public Facebook(String appId) {
    this.appId = appId;
  }

  public String getAppId() {
    return appId;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String token) {
    accessToken = token;
  }

  public long getAccessExpires() {
    return accessExpires;
  }

  public void setAccessExpires(long time) {
    accessExpires = time;
  }

  public boolean isSessionValid() {
    return accessToken != null && (accessExpires == 0L || System.currentTimeMillis() < accessExpires);
  }

  public void authorize(Activity activity, String[] permissions, DialogListener listener) {
    this.listener = listener;
    Intent intent = new Intent(activity, LoginActivity.class);
    intent.putExtra("client_id", appId).putExtra("scope", TextUtils.join(",", permissions));
    activity.startActivityForResult(intent, AUTHORIZE_REQUEST);
  }

  /**
   * Completes authorize from the sign-in's result: a token, an "error", or a cancel.
   */
  public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    if (requestCode != AUTHORIZE_REQUEST || listener == null) {
      return;
    }
    String error = data == null ? null : data.getStringExtra("error");
    if (resultCode == Activity.RESULT_OK && error == null) {
      setAccessToken(data.getStringExtra("access_token"));
      // A missing or zero expires_in gives an expiry of now, so the session is invalid at once,
      // unlike the SDK, where "0" means no expiry.
      setAccessExpires(System.currentTimeMillis() + 1000L * data.getLongExtra("expires_in", 0L));
      listener.onComplete(data.getExtras());
    } else if (resultCode == Activity.RESULT_OK) {
      listener.onFacebookError(new FacebookError(error, 0));
    } else if (error != null) {
      listener.onError(new DialogError(error));
    } else {
      listener.onCancel();
    }
  }

  /**
   * Answers the post's id as a JSON string, error 190 for a token that is unknown or expired, or
   * 506 for the same post twice in a row.
   */
  public String request(Bundle params) throws IOException {
    Long expires = issued.get(accessToken);
    if (expires == null || expires < System.currentTimeMillis()) {
      return "{\"error_code\":190,\"error_msg\":\"Invalid OAuth access token.\"}";
    }
    String attachment = params.getString("attachment");
    if (!posts.isEmpty() && attachment.equals(posts.get(posts.size() - 1).getString("attachment"))) {
      return "{\"error_code\":506,\"error_msg\":\"Duplicate status message\"}";
    }
    posts.add(params);
    return "\"" + appId + "_" + posts.size() + "\"";
  }
}
