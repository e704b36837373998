/*
 * Tests the Facebook share path: send opens the share screen, taps send and returns the activity
 * started for a result, or null when the post went out on a stored token; signIn runs that
 * LoginActivity and feeds its result back. Posts are read from the static Facebook.posts list,
 * cleared before each test, and the token from the facebook_oauth preferences.
 */
package com.lorrazo.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.facebook.android.LoginActivity;
import com.lorrazo.share.facebook.FacebookSession;
import com.lorrazo.xps.ViewIds;
import com.lorrazo.xps.dialog.ErrorDialogs;
import com.lorrazo.xps.XPSConst;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
  private ShareActivity share;

  @Before
  public void clearPosts() {
    Facebook.posts.clear();
  }

  @After
  public void closeErrors() {
    // Closes any alert a failing send left, through the static ErrorDialogs handle.
    ErrorDialogs.init();
  }

  private static SharedPreferences preferences() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("facebook_oauth", Context.MODE_PRIVATE);
  }

  private IntentForResult send(String body) {
    share = Screens.open(XPSConst.SHARE_FACEBOOK, body);
    Screens.send(share);
    return shadowOf(share).getNextStartedActivityForResult();
  }

  private void signIn(IntentForResult login) {
    assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
    Activity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
    // Hands LoginActivity's own result code and data to the share screen, as the system does on
    // return.
    shadowOf(share).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    // Lets the post that follows sign-in run on the main looper.
    Screens.idle();
  }

  private void assertErrorShownAndSendEnabled(String message) {
    assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertTrue(share.findViewById(ViewIds.shareSend).isEnabled());
  }

  @Test
  public void firstSendSignsInThenPosts() throws Exception {
    signIn(send("Body"));
    // The attachment is a JSON string inside the posted bundle; its name is the title with the
    // [XPS] prefix and its description the edited body.
    JSONObject attachment = new JSONObject(Facebook.posts.get(0).getString("attachment"));
    assertEquals("[XPS] Title", attachment.getString("name"));
    assertEquals("Body", attachment.getString("description"));
    assertEquals("http://x.example/1", attachment.getString("href"));
    assertEquals("http://download.example/icon.png", attachment.getJSONArray("media").getJSONObject(0).getString("src"));
    assertEquals("Get the XPS app", attachment.getJSONObject("properties").getJSONObject("").getString("text"));
    assertNotNull(preferences().getString("access_token", null));
    assertTrue(share.isFinishing());
  }

  @Test
  public void secondShareReusesStoredToken() {
    signIn(send("First"));
    // The token stored by the first sign-in is reused, so no sign-in starts.
    assertNull(send("Second"));
    assertEquals(2, Facebook.posts.size());
    assertTrue(share.isFinishing());
  }

  @Test
  public void cancelledSignInClosesScreen() {
    IntentForResult login = send("Body");
    // Cancelled with no data counts as backing out: the screen closes without an error.
    shadowOf(share).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
    assertTrue(share.isFinishing());
  }

  @Test
  public void failedSignInShowsError() {
    IntentForResult login = send("Body");
    // Cancelled with an error extra is a failure: its text becomes the alert and send is usable
    // again.
    shadowOf(share).receiveResult(login.intent, Activity.RESULT_CANCELED, new android.content.Intent().putExtra("error", "No network"));
    assertErrorShownAndSendEnabled("No network");
  }

  @Test
  public void refusedTokenSignsInAgain() {
    // Stored under the app id and not yet expired, yet send still starts sign-in before any post.
    preferences().edit().putString("id", "facebook-app-id").putString("access_token", "revoked")
        .putLong("access_expires", System.currentTimeMillis() + 60000L).commit();
    IntentForResult login = send("Body");
    assertNotNull(login);
    assertTrue(Facebook.posts.isEmpty());
    signIn(login);
    assertEquals(1, Facebook.posts.size());
  }

  @Test
  public void otherFacebookErrorShowsError() {
    signIn(send("Same"));
    // A second post of the same body draws a service error that is shown, not a new sign-in.
    send("Same");
    assertErrorShownAndSendEnabled("Duplicate status message");
  }

  @Test
  public void tokenOfAnotherAppIsDropped() {
    // Under another app id, the token is dropped from both the session and the preferences when
    // send runs.
    preferences().edit().putString("id", "other-app").putString("access_token", "t").commit();
    send("Body");
    assertFalse(FacebookSession.getInstance().isSessionValid());
    assertNull(preferences().getString("access_token", null));
  }
}
