/*
 * Checks how ShareManager turns the launcher's boxes and the share config into targets, intents
 * and screens. Most tests go through Screens.launch or open. Several first change the share config
 * in place, through config or getUiSkin, and the next launch reads the change. labels lists the
 * launcher's buttons in order.
 */
package com.lorrazo.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorrazo.lib.XPSService;
import com.lorrazo.share.sina.SinaSession;
import com.lorrazo.xlib.util.XAttributeSet;
import com.lorrazo.xps.MainActivity;
import com.lorrazo.xps.ViewIds;
import com.lorrazo.xps.XPSConst;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

  static XAttributeSet config(String service) {
    // The service's subset inside the Global/otherconfig/share skin section.
    return XPSService.getInstance().getConfig().getUiSkin("Global/otherconfig/share").getSubset(service);
  }

  private static String labels() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    LinearLayout layout = (LinearLayout) main.findViewById(XPSConst.SHARE_SMS).getParent();
    List<String> labels = new ArrayList<String>();
    for (int i = 0; i < layout.getChildCount(); ++i) {
      View child = layout.getChildAt(i);
      if (child instanceof Button) {
        labels.add(((Button) child).getText().toString());
      }
    }
    return labels.toString();
  }

  @Test
  public void launcherListsEnabledTargets() {
    // Buttons follow the manager's target order; enable=false on a service drops it at the next
    // launch.
    assertEquals("[Email, SMS, Sina Weibo, Tencent Weibo, Facebook, Twitter]", labels());
    config("twitter").put("enable", "false");
    assertEquals("[Email, SMS, Sina Weibo, Tencent Weibo, Facebook]", labels());
  }

  @Test
  public void smsFitsTitleAndLinkInto140() {
    // The title holds a newline and a tab, both stripped from the body, and runs far past what
    // fits.
    String title = "Line1\nLine2\t" + "x".repeat(190);
    // The link is 30 characters but counts as 22, so the body runs to 147: 17 of prefix, 96 of
    // title, "... " and the 30-character link.
    String link = "http://x.example/" + "y".repeat(13);
    Intent chooser = Screens.launch(XPSConst.SHARE_SMS, title, "Text", link);
    // Email and SMS come back wrapped in a chooser; the real intent is its EXTRA_INTENT.
    Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, sms.getAction());
    assertEquals("sms:", sms.getData().toString());
    // 123 left after the prefix, 22 of them kept for the link: 98 title chars and "...".
    String expected = "Shared from XPS: " + title.substring(0, 98).replaceAll("[\n\t]", "") + "... " + link;
    assertEquals(expected, sms.getStringExtra("sms_body"));

    // A prefix that leaves 2 after the link's 22 cuts the title down to "...".
    String prefix = "p".repeat(116);
    // The weibo entry is the prefix text, so this replaces "Shared from XPS: " for later sends.
    XPSService.getInstance().getConfig().getUiSkin("Global/otherconfig/share").put("weibo", prefix);
    sms = Screens.launch(XPSConst.SHARE_SMS, title, "Text", link).getParcelableExtra(Intent.EXTRA_INTENT);
    // No space is added between prefix and dots.
    assertEquals(prefix + "... " + link, sms.getStringExtra("sms_body"));
  }

  @Test
  public void emailSendsSubjectAndBody() {
    Intent chooser = Screens.launch(XPSConst.SHARE_EMAIL, "Title", "Text", "http://x.example/1");
    Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, email.getAction());
    // Subject is the title with the [XPS] prefix; body is prefix, text and link joined by single
    // spaces.
    assertEquals("[XPS] Title", email.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Shared from XPS: Text http://x.example/1", email.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void socialTargetOpensShareScreen() {
    ShareActivity share = Screens.open(XPSConst.SHARE_FACEBOOK, "edited");
    assertEquals("Facebook", share.getTitle());
    assertEquals(View.GONE, share.findViewById(ViewIds.shareCounter).getVisibility());
    EditText content = (EditText) share.findViewById(ViewIds.shareContent);
    assertEquals(View.VISIBLE, content.getVisibility());
    assertEquals("[XPS] Title", content.getText().toString());
    // Built from the launcher's text, not from the body edited on the share screen.
    assertEquals("Shared from XPS: Text", share.handler.getTitle());
  }

  @Test
  public void iconShowsAndTapTogglesItsBox() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShareManager manager = new ShareManager();
    manager.initShareTargets(main);
    ShareContent content = new ShareContent();
    // Only the icon is set; title, text and template stay unset.
    content.icon = "/tmp/icon.png";
    assertTrue(manager.share(main, XPSConst.SHARE_TWITTER, content));
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    CheckBox box = (CheckBox) share.findViewById(ViewIds.shareIconOption);
    assertEquals(View.VISIBLE, share.findViewById(ViewIds.shareIcon).getVisibility());
    assertEquals(View.VISIBLE, box.getVisibility());
    share.findViewById(ViewIds.shareIcon).performClick();
    // The box starts checked, so a tap on the icon clears it.
    assertFalse(box.isChecked());

    shadowOf(main).clearNextStartedActivities();
    // An id that is not a share target returns false and starts nothing.
    assertFalse(manager.share(main, 12345, content));
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void facebookBodyIsCappedAt500() {
    // No chooser here: the share screen's intent carries the body in EXTRA_TEXT.
    Intent intent = Screens.launch(XPSConst.SHARE_FACEBOOK, "Title", "a\tb" + "c".repeat(600), null);
    String body = intent.getStringExtra(Intent.EXTRA_TEXT);
    // 500 with the prefix and "...", less the tab taken out.
    assertEquals(499, body.length());
    assertTrue(body.startsWith("Shared from XPS: ab") && body.endsWith("c..."));
  }

  @Test
  public void targetsReadCredentialsAndExtrasByAttributeCount() {
    XAttributeSet sina = new XAttributeSet();
    sina.put("appkey", "k");
    sina.put("appsecret", "s");
    XPSService.getInstance().getConfig().getUiSkin("Global/otherconfig/share").putSubset("sinaweibo", sina);
    Screens.launch(XPSConst.SHARE_SINA, "Title", "Text", null);
    // With two attributes, no callback URL is read.
    assertNull(((OAuthSession) SinaSession.getInstance()).callbackUrl);
    sina.put("callbackurl", "");
    // With a third attribute, the session now holds a callback URL.
    Screens.launch(XPSConst.SHARE_SINA, "Title", "Text", null);
    assertEquals("http://callback.example/success", ((OAuthSession) SinaSession.getInstance()).callbackUrl);

    // Facebook has 7 attributes, so its extras are read; with 6 they are not.
    assertNotNull(Screens.launch(XPSConst.SHARE_FACEBOOK, "T", "T", null).getSerializableExtra(Intent.EXTRA_STREAM));
    XAttributeSet facebook = new XAttributeSet();
    // Copies six of Facebook's attributes, leaving the seventh out.
    for (String name : new String[] { "appkey", "appsecret", "callbackurl", "downloadurl", "downloaddesc", "thumbnailurl" }) {
      facebook.put(name, config("facebook").getString(name));
    }
    XPSService.getInstance().getConfig().getUiSkin("Global/otherconfig/share").putSubset("facebook", facebook);
    assertNull(Screens.launch(XPSConst.SHARE_FACEBOOK, "T", "T", null).getSerializableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void providerIdMatchesBySubstring() {
    assertEquals(XPSConst.SHARE_SINA, ShareManager.getProviderId("weibo.sina.com"));
    assertEquals(XPSConst.SHARE_TENCENT, ShareManager.getProviderId("t.tencent"));
    // Sina is checked first, so a host naming both maps to Sina.
    assertEquals(XPSConst.SHARE_SINA, ShareManager.getProviderId("sina+tencent"));
    // A host matching neither gives 0.
    assertEquals(0, ShareManager.getProviderId("twitter"));
  }
}
