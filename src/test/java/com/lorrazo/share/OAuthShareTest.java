/*
 * Runs the same checks over three OAuth services, each pointed by its own system property at a
 * path on one StandInServer. send returns the latest dialog, which is a new ShareWebDialog only
 * when sign-in was needed. Tests load the sign-in page, follow the server's redirect into the
 * dialog's WebViewClient, then check recorded posts, toasts and whether the share screen finished.
 */
package com.lorrazo.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;

import com.lorrazo.stubs.StandInServer;
import com.lorrazo.xlib.http.XConnection;
import com.lorrazo.xlib.util.XException;
import com.lorrazo.xps.ViewIds;
import com.lorrazo.xps.XPSConst;
import com.lorrazo.xps.dialog.ErrorDialogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OAuthShareTest {
  /**
   * The three arrays are index-aligned: property and path name, config subset name and share id.
   */
  static final String[] NAMES = { "sina", "tencent", "twitter" };
  static final String[] CONFIGS = { "sinaweibo", "tencentweibo", "twitter" };
  static final int[] IDS = { XPSConst.SHARE_SINA, XPSConst.SHARE_TENCENT, XPSConst.SHARE_TWITTER };
  static StandInServer server;
  private ShareActivity share;

  @Before
  public void startServer() throws Exception {
    server = new StandInServer();
    for (String name : NAMES) {
      System.setProperty("xps." + name + ".url", server.url(name));
    }
  }

  @After
  public void stopServer() {
    // Closes any error alert a test left.
    ErrorDialogs.init();
    server.stop();
    for (String name : NAMES) {
      System.clearProperty("xps." + name + ".url");
    }
  }

  private ShareWebDialog send(int service, String body) {
    share = Screens.open(IDS[service], body);
    Screens.send(share);
    // Returns whichever dialog showed last, even one from an earlier send.
    return (ShareWebDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void firstSendSignsInAndNextReusesToken() throws Exception {
    for (int i = 0; i < 3; ++i) {
      ShareWebDialog dialog = send(i, "Hello " + NAMES[i]);
      Screens.dialog();
      Uri page = Uri.parse(shadowOf(dialog.webView).getLastLoadedUrl());
      // The sign-in page's query carries the service's appkey as client_id and its callbackurl as
      // redirect_uri.
      assertEquals(ShareManagerTest.config(CONFIGS[i]).getString("appkey"), page.getQueryParameter("client_id"));
      assertEquals(ShareManagerTest.config(CONFIGS[i]).getString("callbackurl"), page.getQueryParameter("redirect_uri"));
      // agree fetches the redirect the server answers with; redirect hands it to the dialog as a
      // navigation.
      Screens.redirect(dialog, Screens.agree(dialog));
      assertFalse(dialog.isShowing());
      assertTrue(server.posts(NAMES[i]).get(0).containsValue("Hello " + NAMES[i]));
      assertTrue(share.isFinishing());

      // The same dialog still being latest shows no new sign-in opened: the stored token was
      // reused.
      assertSame(dialog, send(i, "Again"));
      assertTrue(server.posts(NAMES[i]).get(1).containsValue("Again"));
      assertTrue(share.isFinishing());
    }
  }

  @Test
  public void closeOrBackCancels() {
    for (int i = 0; i < 3; ++i) {
      ShareWebDialog dialog = send(i, "Body");
      // The close button and the back key must each cancel without posting.
      Screens.dialog().closeButton.performClick();
      assertTrue(share.isFinishing() && !dialog.isShowing());
      send(i, "Body");
      Screens.dialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertTrue(share.isFinishing());
      assertTrue(server.posts(NAMES[i]).isEmpty());
    }
  }

  @Test
  public void refusedSignInShowsDenied() {
    for (int i = 0; i < 3; ++i) {
      ShareWebDialog dialog = send(i, "Body");
      Screens.dialog();
      // An access_denied error on the callback URL is reported by toast and leaves the screen open
      // for another try.
      Screens.redirect(dialog, ShareManagerTest.config(CONFIGS[i]).getString("callbackurl") + "?error=access_denied");
      assertEquals("Access denied", ShadowToast.getTextOfLatestToast());
      assertTrue(server.posts(NAMES[i]).isEmpty());
      assertTrue(share.findViewById(ViewIds.shareSend).isEnabled() && !share.isFinishing());
    }
  }

  @Test
  public void revokedTokenSignsInAgain() {
    for (int i = 0; i < 3; ++i) {
      // Plants a stored token in the service's <name>_oauth preferences, so send starts out signed
      // in.
      RuntimeEnvironment.getApplication().getSharedPreferences(NAMES[i] + "_oauth", Context.MODE_PRIVATE).edit()
          .putString("access_token", "revoked").commit();
      // Taken before sending, so a new dialog can be told from the old one.
      ShareWebDialog old = (ShareWebDialog) ShadowDialog.getLatestDialog();
      send(i, "Body");
      // Send was taken as ready, and the refusal opened the sign-in.
      assertFalse(share.findViewById(ViewIds.shareSend).isEnabled());
      assertNotSame(old, Screens.dialog());
      assertTrue(server.posts(NAMES[i]).isEmpty());
    }
  }

  @Test
  public void answersMapToErrorCodes() throws Exception {
    XConnection conn = new XConnection();
    // Each pair is a connection result and the XException code answer must throw for it.
    int[][] cases = { { 401, 65543 }, { -1, 73728 }, { 500, 65544 } };
    for (int[] c : cases) {
      conn.result = c[0];
      try {
        OAuthSession.answer(conn, null);
        fail();
      } catch (XException e) {
        assertEquals(c[1], e.Code);
      }
    }
    conn.result = 0;
    // A zero result parses the body bytes as JSON.
    assertEquals(7, OAuthSession.answer(conn, "{\"id\":7}".getBytes()).getInt("id"));
  }
}
