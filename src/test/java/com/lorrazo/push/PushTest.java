/*
 * Tests DataService's polling thread against a StandInServer. A test starts the service either as
 * the launcher does, through the xps.push.url property and MainActivity's startService intent, or
 * from a hand-built settings intent. It then waits on what the thread leaves behind: recorded
 * polls, posted notifications or lines under PushLogs.TAG. waitFor is the one clock, checking
 * every 100 ms and failing after 10 s.
 */
package com.lorrazo.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorrazo.push.service.DataService;
import com.lorrazo.push.util.PushLogs;
import com.lorrazo.stubs.StandInServer;
import com.lorrazo.xps.MainActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
  private StandInServer server;
  private ServiceController<DataService> service;

  @Before
  public void startServer() throws Exception {
    server = new StandInServer();
  }

  @After
  public void stop() {
    // A test that destroys the service itself nulls the field, so it is not destroyed twice.
    if (service != null) {
      service.destroy();
    }
    server.stop();
    // Cleared so later tests fall back to the config's URL.
    System.clearProperty("xps.push.url");
  }

  /** Starts DataService as the launcher does, pointed at the stand-in. */
  private void start() {
    System.setProperty("xps.push.url", server.url("push"));
    // The launcher reads the property in onCreate, so it must be set before the activity is built.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    start(shadowOf(main).getNextStartedService());
  }

  private void start(Intent intent) {
    // create, then a start command with flags 0 and start id 1.
    service = Robolectric.buildService(DataService.class, intent).create().startCommand(0, 1);
  }

  private static Intent settings(String url, boolean publicService) {
    // Unlike the launcher's intent, this one carries no app id.
    return new Intent(RuntimeEnvironment.getApplication(), DataService.class)
        .putExtra(DataService.SETTINGS_CONNECT_URL, url).putExtra(DataService.SETTINGS_PUBLIC_SERVICE, publicService);
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000L;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end);
      Thread.sleep(100L);
    }
  }

  private static boolean logged(String message) {
    // Compares whole messages exactly, not prefixes.
    return ShadowLog.getLogsForTag(PushLogs.TAG).stream().anyMatch(item -> item.msg.equals(message));
  }

  private static List<Notification> notifications() {
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(manager).getAllNotifications();
  }

  @Test
  public void pollsAfterThreeSecondsAndNotifies() throws Exception {
    server.queue("{\"title\":\"News\",\"text\":\"Hello\"}");
    long started = System.currentTimeMillis();
    start();
    waitFor(() -> notifications().size() == 1);
    // Timed from before start(), launcher setup included, so this is only a lower bound.
    assertTrue(System.currentTimeMillis() - started >= 3000L);
    // The launcher's intent carries the config's appid, which shows up in the first recorded poll.
    assertTrue(server.polls.get(0).contains("appid=xps-demo"));
    Notification shown = notifications().get(0);
    assertEquals("News", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  }

  @Test
  public void publicServiceSendsNoAppIdAndEmptyAnswerShowsNothing() throws Exception {
    start(settings(server.url("push"), true));
    waitFor(() -> !server.polls.isEmpty());
    // A public service's poll records as empty, with no appid at all.
    assertEquals("", server.polls.get(0));
    // Grace period for a notification that must not appear.
    Thread.sleep(300L);
    assertTrue(notifications().isEmpty());
  }

  @Test
  public void headersSetPullUrlAndInterval() throws Exception {
    server.pushHeaders.put("pullurl", server.url("moved"));
    server.pushHeaders.put("interval", "5");
    start();
    waitFor(() -> logged("Push interval: 5"));
    assertTrue(logged("Push server: " + server.url("moved")));
  }

  @Test
  public void shortConnectUrlEndsThread() throws Exception {
    start(settings("abc", false));
    waitFor(() -> logged("Push connect url invalid: abc"));
    assertTrue(server.polls.isEmpty());
  }

  @Test
  public void stoppingServiceStopsThread() throws Exception {
    start();
    waitFor(() -> !server.polls.isEmpty());
    // A request in flight is let finish: stop once the thread sleeps.
    Thread.sleep(500L);
    service.destroy();
    service = null;
    waitFor(() -> logged("Push Http Thread stop."));
  }
}
