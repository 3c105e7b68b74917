/*
 * Runs a runnable on the main thread 20 ms after the latest call. Each call first cancels the one
 * still pending, so only the last of a quick burst runs.
 */
package com.amazon.tv.sceneflow.scene;

import android.os.Handler;
import android.os.Looper;

public class Debouncer {
  private static final String TAG = Debouncer.class.getSimpleName();

  private final int mDebouncePeriod = 20;
  Handler mHandler;
  private Runnable mRunnable = null;

  public Debouncer() {
    mHandler =  new Handler(Looper.getMainLooper());
  }

  public void call(Runnable runnable) {
    cancel();
    mRunnable = runnable;

    if (mRunnable == null)
      throw new IllegalStateException("use call with a runnable argument or specify a runnable in the constructor");

    mHandler.postDelayed(mRunnable, mDebouncePeriod);
  }

  public void cancel() {
    mHandler.removeCallbacks(mRunnable);
  }
}
