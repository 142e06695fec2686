/*
 * Wraps android.util.Log so every level can be switched off with one flag.
 */
package com.selderix.i9000s.api.emv;

import android.util.Log;

public class LOG {
  /**
   * Being volatile, a change made on one thread is seen by log calls on other threads.
   */
  public static volatile boolean isLogEnable = true;

  public static void d(String tag, String str) {
    if (isLogEnable) {
      Log.d(tag, str);
    }
  }

  public static void i(String tag, String str) {
    if (isLogEnable) {
      Log.i(tag, str);
    }
  }

  public static void e(String tag, String str) {
    if (isLogEnable) {
      Log.e(tag, str);
    }
  }

  public static void w(String tag, String str) {
    if (isLogEnable) {
      Log.w(tag, str);
    }
  }
}
