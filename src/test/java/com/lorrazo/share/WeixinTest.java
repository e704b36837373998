package com.lorrazo.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.widget.CheckBox;

import com.lorrazo.xps.MainActivity;
import com.lorrazo.xps.ViewIds;
import com.lorrazo.xps.XPSConst;
import com.lorrazo.xps.dialog.ErrorDialogs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeixinTest {

  @After
  public void closeErrors() {
    // Runs after each test, several of which leave an alert dialog showing.
    ErrorDialogs.init();
  }

  private static void install() {
    PackageInfo wechat = new PackageInfo();
    wechat.packageName = "com.tencent.mm";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
  }

  /** Sends to WeChat from a share screen opened with an icon; returns what WeChat was handed. */
  private static Intent send(boolean moments, boolean keepIcon) throws Exception {
    install();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    File icon = new File(main.getCacheDir(), "icon.png");
    FileOutputStream out = new FileOutputStream(icon);
    // Gives the content a real image file, which is where thumbData comes from.
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    ShareManager manager = new ShareManager();
    manager.initShareTargets(main);
    ShareContent content = new ShareContent();
    content.title = "Title";
    content.template = "http://x.example/1";
    content.icon = icon.getPath();
    manager.share(main, XPSConst.SHARE_WEIXIN, content);
    // Opens the share screen that ShareManager started, with "Body" as the text that later arrives
    // as the description.
    ShareActivity share = Screens.show(shadowOf(main).getNextStartedActivity(), "Body");
    CheckBox option = (CheckBox) share.findViewById(ViewIds.shareOption);
    assertEquals("Also to Moments", option.getText().toString());
    option.setChecked(moments);
    ((CheckBox) share.findViewById(ViewIds.shareIconOption)).setChecked(keepIcon);
    Screens.send(share);
    // The screen stays open after sending, waiting for WeChat's reply.
    assertFalse(share.isFinishing());
    // The activity that the share screen started is the WeChat intent built by sendReq.
    return shadowOf(share).getNextStartedActivity();
  }

  @Test
  public void offeredOnlyWhenInstalled() {
    // Before install, the main screen has no view with the WeChat share id.
    assertNull(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(XPSConst.SHARE_WEIXIN));
    install();
    assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(XPSConst.SHARE_WEIXIN));
  }

  @Test
  public void sendsToChatOrMoments() throws Exception {
    Intent chat = send(false, true);
    assertEquals("com.tencent.mm", chat.getPackage());
    // Scene 0 is WXSceneSession (a chat) and scene 1 is WXSceneTimeline (Moments).
    assertEquals(0, chat.getIntExtra("scene", -1));
    // The title is prefixed with "[XPS] ".
    assertEquals("[XPS] Title", chat.getStringExtra("title"));
    assertEquals("Body", chat.getStringExtra("description"));
    assertEquals("http://x.example/1", chat.getStringExtra("webpageUrl"));
    assertNotNull(chat.getByteArrayExtra("thumbData"));
    Intent moments = send(true, false);
    assertEquals(1, moments.getIntExtra("scene", -1));
    // With the icon box unchecked, no thumbnail is sent.
    assertNull(moments.getByteArrayExtra("thumbData"));
  }

  /** WeChat's reply to a send, then the share screen shown again. */
  private static ShareActivity reply(int code) throws Exception {
    send(false, true);
    // The pause, the callback and the resume stand for leaving to WeChat and coming back with its
    // answer.
    Screens.screen.pause();
    // errStr is "E" plus the code, so the alert can be matched to the reply.
    Robolectric.buildActivity(ShareCallbackActivity.class, new Intent().putExtra("errCode", code).putExtra("errStr", "E" + code)).setup();
    Screens.screen.resume();
    return Screens.screen.get();
  }

  @Test
  public void replyClosesOrShowsWhatWentWrong() throws Exception {
    assertTrue(reply(0).isFinishing());
    // Code 0 (ERR_OK) and code -2 (ERR_USER_CANCEL) both close the screen.
    assertTrue(reply(-2).isFinishing());
    ShareActivity denied = reply(-4);
    assertEquals("Access denied", ShadowToast.getTextOfLatestToast());
    assertFalse(denied.isFinishing());
    // Any other code, here -1, shows errStr in an alert.
    reply(-1);
    assertEquals("E-1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  @Test
  public void noReplyTellsByTimeSinceSend() throws Exception {
    send(false, true);
    // Coming back with no reply right after sending reports that sharing was not completed.
    Screens.screen.pause().resume();
    assertEquals("Sharing was not completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    ShareActivity share = Screens.screen.get();
    Screens.send(share);
    // Moving the send time back by 5000 ms makes the wait look 5 seconds longer, which switches
    // the message to an unknown result.
    share.lastShareTime -= 5000;
    Screens.screen.pause().resume();
    assertEquals("The result of sharing is unknown", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }
}
