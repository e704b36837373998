/*
 * Drives the app for the share tests: launch and show build activities, send and redirect act on
 * them, and idle advances the main looper so queued work runs. open is the usual entry, with fixed
 * title, text and link. screen holds the controller of the last share screen shown.
 */
package com.lorrazo.share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorrazo.xps.MainActivity;
import com.lorrazo.xps.ViewIds;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the app as a user does: the launcher, the share screen and the sign-in dialog.
 */
final class Screens {

  /** Types the content into the launcher, clicks the target and returns what it started. */
  static Intent launch(int shareId, String title, String text, String link) {
    // AsyncTask background work then runs inline on the calling thread.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    EditText[] boxes = new EditText[3];
    for (int i = 0; i < 3; ++i) {
      // The boxes are the first three children of the buttons' parent, in title, text, link order.
      boxes[i] = (EditText) ((android.view.ViewGroup) main.findViewById(shareId).getParent()).getChildAt(i);
    }
    boxes[0].setText(title);
    boxes[1].setText(text);
    boxes[2].setText(link);
    main.findViewById(shareId).performClick();
    // A chooser for email and SMS; for the social targets, the share screen's intent.
    return shadowOf(main).getNextStartedActivity();
  }

  static ActivityController<ShareActivity> screen;

  static ShareActivity open(int shareId, String body) {
    return show(launch(shareId, "Title", "Text", "http://x.example/1"), body);
  }

  static ShareActivity show(Intent intent, String body) {
    screen = Robolectric.buildActivity(ShareActivity.class, intent).setup();
    ShareActivity share = screen.get();
    ((EditText) share.findViewById(ViewIds.shareBody)).setText(body);
    // Drops what setup started, so a later lookup sees only what the send starts.
    shadowOf(share).clearNextStartedActivities();
    return share;
  }

  static void send(ShareActivity share) {
    share.findViewById(ViewIds.shareSend).performClick();
    idle();
  }

  static void idle() {
    // Runs main-looper tasks due within 200 ms of the paused clock, advancing it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
  }

  /** The sign-in dialog that is showing, its page loaded. */
  static ShareWebDialog dialog() {
    idle();
    ShareWebDialog dialog = (ShareWebDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog != null && dialog.isShowing());
    return dialog;
  }

  /** Follows the dialog's page to the redirect the server sends, as the user agreeing. */
  static String agree(ShareWebDialog dialog) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(dialog.webView).getLastLoadedUrl()).openConnection();
    // The redirect is read, not followed, so its Location header is returned.
    conn.setInstanceFollowRedirects(false);
    return conn.getHeaderField("Location");
  }

  static void redirect(ShareWebDialog dialog, String url) {
    WebView view = dialog.webView;
    // Calls the client's hook as the WebView would on navigating, so the dialog sees the callback
    // URL.
    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    idle();
  }
}
