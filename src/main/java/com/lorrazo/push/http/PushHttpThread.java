/*
 * Polls a push endpoint over HTTP in a loop. After a 3 s start delay it reads the URL from the
 * "x_push" preferences and GETs it, passing any body to DataService.handlePushData. The response
 * headers "pullurl" and "interval" can replace the URL and the wait between polls. Each pass ends
 * in a sleep: requestStop ends the loop and wakeUp cuts a sleep short, both by interrupting only
 * while the sleeping flag is set. The connection is built lazily and reused across passes until
 * resetConnection clears it.
 */
package com.lorrazo.push.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrazo.push.service.DataService;
import com.lorrazo.push.util.NetworkUtil;
import com.lorrazo.push.util.PushLogs;
import com.lorrazo.xlib.http.XConnection;
import com.lorrazo.xlib.http.XHttpParams;
import com.lorrazo.xlib.util.XLog;

import java.util.HashMap;

/**
 * HTTP长连接线程
 */
public final class PushHttpThread extends Thread {
  
  private static final XLog logger = PushLogs.getLogger();

  /**
   * stopRequested and sleeping are volatile, as the callers of requestStop and wakeUp share them.
   */
  private volatile boolean stopRequested = false;
  private volatile boolean sleeping = false;
  
  private DataService dataService = null;
  /**
   * Reused across passes; once resetConnection clears it, the next pass builds a new XConnection
   * with fresh signing parameters.
   */
  private XConnection connection = null;
  
  PushHttpThread(DataService service) {
    super("Push Http Thread");
    this.dataService = service;
  }
  
  final void requestStop() {
    this.stopRequested = true;
    if (this.sleeping) {
      this.interrupt();
    }
  }
  
  final void wakeUp(boolean needWakeUp) {
    if (needWakeUp && this.sleeping) {
      logger.debug("HttpThread.wakeup...");
      this.interrupt();
    }
  }
  
  final void resetConnection() {
    this.connection = null;
  }

  @Override
  public final void run() {
    this.sleeping = false;
    XLog.setThreadTag(PushLogs.TAG);
    logger.info(this.getName() + " run...");
    try {
      Thread.sleep(3000L); // 延迟3秒执行
    }
    catch (Exception e) {
    }
    
    SharedPreferences preferences = this.dataService.getSharedPreferences("x_push", Context.MODE_PRIVATE);
    String connectUrl = preferences.getString("SETTINGS_CONNECT_URL", null);
    // A missing URL, or one shorter than 5 characters, ends the thread before any poll.
    if (null == connectUrl || connectUrl.length() < 5) {
      logger.info("Push connect url invalid: " + connectUrl);
      return;
    }
    
    long sleepMilSec = 60 * 1000L; //默认60s连接一次
    long sleepAt = 0L;
    XConnection current = null;
    while (!this.stopRequested) {
      try {
        if (this.connection == null) {
          current = new XConnection();
          //非公共服务时增加签名参数
          if (!preferences.getBoolean("SETTINGS_PUBLIC_SERVICE", false)) {
            String appId = preferences.getString("x_app_id", null);
            XHttpParams params = new XHttpParams();
            params.setSign(appId, null);
            current.setHttpParams(params);
          }
          this.connection = current;
        }
        
        this.sleeping = false;

        // A nonzero sleepAt means the last sleep was interrupted, so this pass sends no request
        // and only the rest of the wait is served below.
        if (0L == sleepAt && NetworkUtil.isNetworkAvailable(this.dataService)) {
          byte[] result = current.doGet(connectUrl, null);
          // Bodies of zero or one byte are ignored.
          if (result != null && result.length > 1) {
            //如果请求成功且有返回数据，则尝试分析PushData
            String pushJson = new String(result, "UTF-8");
            this.dataService.handlePushData(pushJson);
          }
          if (current.result == 0) {
            HashMap<String, String> responseHeaders = current.getResponseHeaders();
            if (null != responseHeaders) {
              String pushServer = responseHeaders.get("pullurl");
              // The new URL lives only in this local, so a restarted thread starts again from the
              // stored preference.
              if (null != pushServer && pushServer.length() > 5) {
                if (!pushServer.equals(connectUrl)) {
                  logger.debug("Push server: " + pushServer);
                  connectUrl = pushServer;
                }
              }
              String intervalMinutes = responseHeaders.get("interval");
              // A non-numeric value throws and is logged by the outer catch.
              if (null != intervalMinutes && intervalMinutes.length() > 0) {
                int minutes = Integer.parseInt(intervalMinutes);
                if (minutes > 0) {
                  // For example "5" gives 300000 ms; zero or negative values keep the current
                  // interval.
                  long milSecs = 60000L * minutes;
                  if (milSecs != sleepMilSec) {
                    sleepMilSec = milSecs;
                    logger.debug("Push interval: " + minutes);
                  }
                }
              }
            }
          }
        }
      }
      catch (Throwable e) {
        logger.error("HttpThread.run error: ", e);
      }

      try {
        // Set just before sleeping, so wakeUp and requestStop interrupt a sleep but never a
        // request in flight.
        this.sleeping = true;
        if (0L != sleepAt) {//从其它地方唤醒重新连接模式
          long awake = System.currentTimeMillis() - sleepAt;
          // Example: a 60000 ms interval interrupted after 20000 ms sleeps the other 40000 ms and
          // then polls; with 100 ms or less left it polls at once. A second interrupt here leaves
          // sleepAt set, so the remainder is worked out again on the next pass.
          long toSleep = sleepMilSec - awake;
          if (toSleep > 100L) { //如果仍然有足够时间可以继续睡眠，则继续睡下去
            logger.debug("HttpThread.run wakeup to sleep.");
            Thread.sleep(toSleep);
          }
          sleepAt = 0L; //唤醒以后立即执行
          continue;
        }
        
        // Recording the start lets an interrupted sleep resume for its remainder instead of
        // restarting the full interval.
        sleepAt = System.currentTimeMillis(); //进入普通睡眠模式
        Thread.sleep(sleepMilSec);
        sleepAt = 0L; //睡醒以后立即执行
      }
      catch (Throwable ignore) {
        //这里通常是sleep或wait被interrupt，不需要处理
      }
    }
    
    logger.info(this.getName() + " stop.");
  }

}
