/*
 * Stand-in for the Facebook sign-in screen: it signs in at once and returns a new token for an
 * hour.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class LoginActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String token = UUID.randomUUID().toString();
    Facebook.issued.put(token, System.currentTimeMillis() + 3600 * 1000L);
    setResult(RESULT_OK, new Intent().putExtra("access_token", token).putExtra("expires_in", 3600L));
    finish();
  }
}
