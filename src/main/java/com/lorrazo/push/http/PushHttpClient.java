package com.lorrazo.push.http;

import com.lorrazo.push.service.DataService;

/**
 * Owns the one PushHttpThread of a DataService.
 */
public final class PushHttpClient {
  private PushHttpThread thread = null;

  /**
   * Starts the thread unless it runs; returns whether it was started.
   */
  public final boolean start(DataService service) {
    // A thread that has finished is replaced, so start also restarts a thread that died.
    if (thread != null && thread.isAlive()) {
      return false;
    }
    thread = new PushHttpThread(service);
    thread.start();
    return true;
  }

  /**
   * Wakes a sleeping thread; with reset, the next request is made on a new connection.
   */
  public final void wakeUp(boolean reset) {
    if (thread != null) {
      if (reset) {
        thread.resetConnection();
      }
      thread.wakeUp(true);
    }
  }

  public final void stop() {
    if (thread != null) {
      thread.requestStop();
      // Cleared, so a later start creates a new thread rather than reusing this one.
      thread = null;
    }
  }
}
