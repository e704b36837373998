/*
 * Activity that passes its launching intent to the share handler registered in
 * ShareManager.provider, if there is one, and then closes at once.
 */
package com.lorrazo.share;

import android.app.Activity;
import android.os.Bundle;

public class ShareCallbackActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ShareHandler handler = ShareManager.provider;
    if (handler != null) {
      handler.handleIntent(this.getIntent());
    }
    this.finish();
  }

}
