/*
 * Builds the launcher in code: three boxes, then one button per enabled share target, whose id and
 * label both come from the target's share id. A click packs the boxes into a ShareContent and
 * hands it, with the button's id, to the ShareManager. Creation also starts DataService with push
 * settings from the loaded config. On API level 33 and later it also asks to post notifications.
 */
package com.lorrazo.xps;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorrazo.push.service.DataService;
import com.lorrazo.share.ShareContent;
import com.lorrazo.share.ShareManager;
import com.lorrazo.xlib.util.XAttributeSet;
import com.lorrazo.xps.base.BaseActivity;

/**
 * The launcher: boxes for the content, a button per enabled share target; starts the push service.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
  private final ShareManager shareManager = new ShareManager();
  private EditText title, text, link;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    title = addBox(layout, AppStrings.shareTitle);
    text = addBox(layout, AppStrings.shareText);
    link = addBox(layout, AppStrings.shareLink);
    // Fills the enabled list the loop reads, so it must run first; the boxes are added before the
    // buttons, which the tests rely on when they take the first three children.
    shareManager.initShareTargets(this);
    for (Integer shareId : shareManager.getEnabledTargets()) {
      Button button = new Button(this);
      button.setId(shareId);
      button.setText(shareId);
      button.setOnClickListener(this);
      layout.addView(button);
    }
    setContentView(layout);

    // The push server may be pointed elsewhere with the xps.push.url system property.
    XAttributeSet push = getImpl().getUiSkin("Global/otherconfig/push");
    Intent intent = new Intent(this, DataService.class);
    // The system property, when set, wins over the config's connecturl; the push tests point it at
    // their server this way.
    intent.putExtra(DataService.SETTINGS_CONNECT_URL, System.getProperty("xps.push.url", push.getString("connecturl")));
    intent.putExtra(DataService.SETTINGS_PUBLIC_SERVICE, push.getBoolean("publicservice", false));
    intent.putExtra(DataService.SETTINGS_APP_ID, push.getString("appid"));
    startService(intent);
    // POST_NOTIFICATIONS is a runtime permission only from API level 33.
    if (Build.VERSION.SDK_INT >= 33) {
      requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS" }, 0);
    }
  }

  private EditText addBox(LinearLayout layout, int hint) {
    EditText box = new EditText(this);
    box.setHint(hint);
    layout.addView(box);
    return box;
  }

  @Override
  public void onClick(View button) {
    ShareContent content = new ShareContent();
    content.title = title.getText().toString();
    content.text = text.getText().toString();
    // An empty link box yields a null template, not an empty one.
    content.template = link.length() > 0 ? link.getText().toString() : null;
    shareManager.share(this, button.getId(), content);
  }
}
