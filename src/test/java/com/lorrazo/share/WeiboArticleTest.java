/*
 * Tests the article share screen against the two services indexed in OAuthShareTest's arrays, with
 * that class's local server started before and stopped after each test. open builds the main
 * screen and a ShareManager session, then starts ShareActivity with an XPSArticle, types the text,
 * sets the option box and presses send. posts then reads back what the server recorded for that
 * service, keeping only the posts that carry the given text. The tests cover the character
 * counter, the order of comment and repost calls by mode and option, and signing in again after a
 * refused token.
 */
package com.lorrazo.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.info.XPSArticle;
import com.lorrazo.xps.AppStrings;
import com.lorrazo.xps.MainActivity;
import com.lorrazo.xps.ViewIds;
import com.lorrazo.xps.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WeiboArticleTest {
  /**
   * Indexed by service, in the same order as OAuthShareTest.NAMES, and compared with the "path"
   * recorded for each post.
   */
  static final String[] COMMENT = { "/2/comments/create.json", "/api/t/comment" };
  static final String[] REPOST = { "/2/statuses/repost.json", "/api/t/re_add" };
  /**
   * Used only to start and stop the server around each test; posts reads the static
   * OAuthShareTest.server instead.
   */
  private final OAuthShareTest servers = new OAuthShareTest();
  /**
   * The screen most recently opened by open, which the tests inspect after it returns.
   */
  private ShareActivity share;

  @Before
  public void start() throws Exception {
    servers.startServer();
  }

  @After
  public void stop() {
    servers.stopServer();
  }

  /** Opens the article screen as the app does, types the text and sets the option box. */
  private ShareActivity open(int service, int mode, String text, boolean option) {
    // Runs each async task inline on the calling thread, so the network work and its callbacks
    // have finished by the time Screens.send returns.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShareManager manager = new ShareManager();
    manager.initShareTargets(main);
    manager.getSession(main, OAuthShareTest.IDS[service]);
    // Each post with the given text must also carry "guid-<service>", as posts asserts.
    XPSArticle article = new XPSArticle("guid-" + service);
    article.extProps.put("service", OAuthShareTest.NAMES[service]);
    // The mode, sharePost or shareRepost, travels under EXTRA_UID.
    Intent intent = new Intent(main, ShareActivity.class).putExtra(Intent.EXTRA_UID, mode)
        .putExtra(BaseActivity.EXTRA_DATA, article);
    share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    ((EditText) share.findViewById(ViewIds.shareBody)).setText(text);
    ((CheckBox) share.findViewById(ViewIds.shareOption)).setChecked(option);
    Screens.send(share);
    return share;
  }

  /** The paths posted to, each checked to carry the article and the text. */
  private static List<String> posts(int service, String text) {
    List<String> paths = new ArrayList<String>();
    for (Map<String, String> post : OAuthShareTest.server.posts(OAuthShareTest.NAMES[service])) {
      // Filtering by text keeps posts from an earlier open in the same test, such as "one", out of
      // the result for "two"; the paths keep the order the server recorded them in.
      if (post.containsValue(text)) {
        assertTrue(post.containsValue("guid-" + service));
        paths.add(post.get("path"));
      }
    }
    return paths;
  }

  private void signIn() throws Exception {
    ShareWebDialog dialog = Screens.dialog();
    Screens.redirect(dialog, Screens.agree(dialog));
  }

  @Test
  public void counterCountsDownFrom140() {
    open(0, AppStrings.sharePost, "hello", false);
    TextView counter = (TextView) share.findViewById(ViewIds.shareCounter);
    // "hello" has 5 characters, and 140 - 5 = 135.
    assertEquals("135", counter.getText().toString());
    EditText body = (EditText) share.findViewById(ViewIds.shareBody);
    body.getText().append("x".repeat(200));
    // 5 + 200 = 205 characters were offered, but the body holds at most 140, so the counter
    // reaches 0 and goes no lower.
    assertEquals(140, body.length());
    assertEquals("0", counter.getText().toString());
  }

  @Test
  public void postSignsInThenCommentsAndOptionallyReposts() throws Exception {
    for (int i = 0; i < 2; ++i) {
      open(i, AppStrings.sharePost, "one", false);
      assertEquals("Also repost", ((CheckBox) share.findViewById(ViewIds.shareOption)).getText().toString());
      signIn();
      // With the box unchecked, only the comment is posted.
      assertEquals(List.of(COMMENT[i]), posts(i, "one"));
      assertTrue(share.isFinishing());
      // No sign-in here: the token from the first round's sign-in is still in use.
      open(i, AppStrings.sharePost, "two", true);
      // In post mode, the comment comes first and the repost second.
      assertEquals(List.of(COMMENT[i], REPOST[i]), posts(i, "two"));
    }
  }

  @Test
  public void repostRepostsAndOptionallyComments() throws Exception {
    for (int i = 0; i < 2; ++i) {
      open(i, AppStrings.shareRepost, "one", false);
      signIn();
      assertEquals(List.of(REPOST[i]), posts(i, "one"));
      open(i, AppStrings.shareRepost, "two", true);
      // Repost mode reverses the order: the repost comes first, then the comment.
      assertEquals(List.of(REPOST[i], COMMENT[i]), posts(i, "two"));
    }
  }

  @Test
  public void refusedTokenSignsInAgainAndOtherErrorsShow() {
    for (int i = 0; i < 2; ++i) {
      // Stores a token that the server never issued, so the first send is refused. commit writes
      // it before the screen reads it.
      RuntimeEnvironment.getApplication().getSharedPreferences(OAuthShareTest.NAMES[i] + "_oauth", Context.MODE_PRIVATE)
          .edit().putString("access_token", "revoked").commit();
      open(i, AppStrings.sharePost, "one", false);
      // Send was taken as ready, and the refusal opened the sign-in.
      assertFalse(share.findViewById(ViewIds.shareSend).isEnabled());
      ShareWebDialog dialog = Screens.dialog();
      // A code that the server never issued: the token exchange fails.
      Screens.redirect(dialog, ShareManagerTest.config(OAuthShareTest.CONFIGS[i]).getString("callbackurl") + "?code=unknown");
      assertTrue(posts(i, "one").isEmpty());
      // The failed token exchange is shown with the server's status code.
      assertEquals("HTTP 400", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
      // Send is enabled again, so the user can retry.
      assertTrue(share.findViewById(ViewIds.shareSend).isEnabled());
    }
  }
}
