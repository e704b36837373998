package com.lorrazo.xps.base;

import android.app.ActionBar;
import android.app.Activity;
import android.widget.ProgressBar;

import com.lorrazo.lib.XPSConfig;
import com.lorrazo.lib.XPSService;

/**
 * The app's screens: the nav bar, the loaded config and the data the starter passed in.
 */
public class BaseActivity extends Activity {
  /**
   * The intent extra holding the screen's data object.
   */
  public static final String EXTRA_DATA = "com.lorrazo.xps.DATA";

  /**
   * Created on the first getNavBar() call and kept for the activity's life.
   */
  private NavBar navBar = null;

  /**
   * The loaded skin config the screen runs on; null before the app has started.
   */
  public final XPSConfig getImpl() {
    return XPSService.getInstance().getConfig();
  }

  /**
   * Does nothing when the window has no action bar.
   */
  public final void showNavbar() {
    if (getActionBar() != null) {
      getActionBar().show();
    }
  }

  public final NavBar getNavBar() {
    if (navBar == null) {
      navBar = new NavBar(this);
    }
    return navBar;
  }

  /**
   * Null when the starter put no EXTRA_DATA.
   */
  public final Object getData() {
    return getIntent().getSerializableExtra(EXTRA_DATA);
  }

  /**
   * The title and a busy spinner, shown in the action bar.
   */
  public static final class NavBar {
    private final Activity activity;

    NavBar(Activity activity) {
      this.activity = activity;
    }

    public final void setTitle(CharSequence title) {
      activity.setTitle(title);
    }

    public final void setBusy(boolean busy) {
      ActionBar bar = activity.getActionBar();
      // Without an action bar the busy state is not shown at all.
      if (bar != null) {
        // The spinner is installed once. Later calls only show or hide it, and a custom view set
        // elsewhere is kept and toggled instead.
        if (bar.getCustomView() == null) {
          bar.setCustomView(new ProgressBar(activity));
        }
        bar.setDisplayShowCustomEnabled(busy);
      }
    }
  }
}
