/*
 * Android service that keeps one push thread running through PushHttpClient and shows each message
 * passed to handlePushData as a system notification. A start intent carrying a connect URL stores
 * its settings before the thread is started or woken, and onDestroy stops the thread.
 */
package com.lorrazo.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lorrazo.push.http.PushHttpClient;
import com.lorrazo.push.util.PushLogs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the push thread and shows what the push server sends. A start intent's settings are kept in
 * the "x_push" preferences, under the keys that the thread reads.
 */
public class DataService extends Service {
  public static final String SETTINGS_CONNECT_URL = "SETTINGS_CONNECT_URL";
  public static final String SETTINGS_PUBLIC_SERVICE = "SETTINGS_PUBLIC_SERVICE";
  public static final String SETTINGS_APP_ID = "x_app_id";
  private static final String CHANNEL = "push";

  private final PushHttpClient client = new PushHttpClient();
  private int notificationId = 0;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Only an intent with a connect URL counts as a settings change; a null intent, as on a sticky
    // restart, keeps the stored values.
    boolean changed = intent != null && intent.hasExtra(SETTINGS_CONNECT_URL);
    if (changed) {
      getSharedPreferences("x_push", MODE_PRIVATE).edit()
          .putString(SETTINGS_CONNECT_URL, intent.getStringExtra(SETTINGS_CONNECT_URL))
          .putBoolean(SETTINGS_PUBLIC_SERVICE, intent.getBooleanExtra(SETTINGS_PUBLIC_SERVICE, false))
          .putString(SETTINGS_APP_ID, intent.getStringExtra(SETTINGS_APP_ID))
          .commit();
    }
    // start returns false while the thread is alive, so the thread is woken instead, and after a
    // settings change it reconnects so the new URL is used.
    if (!client.start(this)) {
      client.wakeUp(changed);
    }
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    client.stop();
    super.onDestroy();
  }

  /**
   * Shows a push message, a JSON object with "title" and "text", as a notification.
   */
  public void handlePushData(String json) {
    try {
      JSONObject data = new JSONObject(json);
      NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      Notification.Builder builder;
      if (Build.VERSION.SDK_INT >= 26) {
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        builder = new Notification.Builder(this, CHANNEL);
      } else {
        builder = new Notification.Builder(this);
      }
      builder.setSmallIcon(android.R.drawable.stat_notify_chat)
          .setContentTitle(data.optString("title"))
          .setContentText(data.optString("text"))
          .setAutoCancel(true);
      // The pre-increment gives each message its own id starting at 1, so notifications add up
      // rather than replace one another.
      manager.notify(++notificationId, builder.build());
    } catch (JSONException e) {
      PushLogs.getLogger().error("Push data invalid: " + json, e);
    }
  }
}
