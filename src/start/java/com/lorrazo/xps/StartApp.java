/*
 * start drives the run, print walks a screen's view tree depth-first, and describe renders an
 * intent as its target, data and extras. A started intent carrying EXTRA_INTENT is read as a
 * chooser, and only its wrapped intent is shown. Any other started intent is taken to be the share
 * screen's, and that screen is built and printed too.
 */
package com.lorrazo.xps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, and prints what it shows. With -Dclick=<label>,
 * fills the boxes from -Dtitle, -Dtext and -Dlink, clicks that button and prints what it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() {
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    print(main);
    // Pops the intent MainActivity passed to startService, showing the push settings it sent.
    System.out.println("started service: " + describe(shadowOf(main).getNextStartedService()));
    String click = System.getProperty("click");
    if (click == null) {
      return;
    }
    // Boxes and buttons share one parent, reached through the SMS button, so that target must be
    // enabled.
    ViewGroup layout = (ViewGroup) main.findViewById(XPSConst.SHARE_SMS).getParent();
    String[] input = { System.getProperty("title"), System.getProperty("text"), System.getProperty("link") };
    // box advances only when a value is typed; the boxes come before the buttons, so the content
    // is in place before any click.
    for (int i = 0, box = 0; i < layout.getChildCount(); ++i) {
      View view = layout.getChildAt(i);
      if (view instanceof EditText && input[box] != null) {
        ((EditText) view).setText(input[box++]);
      } else if (view instanceof Button && ((Button) view).getText().toString().equals(click)) {
        view.performClick();
      }
    }
    Intent started = shadowOf(main).getNextStartedActivity();
    System.out.println("started: " + describe(started));
    if (started != null && started.hasExtra(Intent.EXTRA_INTENT)) {
      System.out.println("  chooser over: " + describe((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)));
    } else if (started != null) {
      // Builds the share screen from the launcher's intent, as the system would start it.
      print(Robolectric.buildActivity(ShareActivity.class, started).setup().get());
    }
  }

  private static void print(Activity activity) {
    System.out.println("screen: " + activity.getTitle());
    print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
  }

  private static void print(View view, String indent) {
    // A hidden view's whole subtree is skipped.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
          + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
    } else if (!(view instanceof ViewGroup)) {
      System.out.println(indent + view.getClass().getSimpleName());
    }
    // Groups print nothing of their own and their children keep the same indent, so the output is
    // a flat list.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
        print(((ViewGroup) view).getChildAt(i), indent);
      }
    }
  }

  private static String describe(Intent intent) {
    if (intent == null) {
      return "nothing";
    }
    // Explicit intents show the short class name, implicit ones the action; String.valueOf turns a
    // null action into "null".
    StringBuilder text = new StringBuilder(String.valueOf(intent.getComponent() != null
        ? intent.getComponent().getShortClassName() : intent.getAction()));
    Bundle extras = intent.getExtras();
    if (intent.getData() != null) {
      text.append(" ").append(intent.getData());
    }
    if (extras != null) {
      for (String key : extras.keySet()) {
        // Left out because start prints the wrapped intent on its own line.
        if (!Intent.EXTRA_INTENT.equals(key)) {
          text.append("\n    ").append(key).append(" = ").append(extras.get(key));
        }
      }
    }
    return text.toString();
  }
}
