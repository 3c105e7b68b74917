/*
 * Holds a runnable back for 200 ms and drops any earlier one still waiting, so in a burst only the
 * last runnable runs, 200 ms after it was submitted. For example, calls at 0, 100 and 250 ms run
 * only the third runnable, at about 450 ms. CountDownTimer delivers its callbacks through a
 * Handler on the calling thread's looper, so debounce needs a thread that has a Looper.
 */
package com.amazon.tv.settingslib.util;

import android.os.CountDownTimer;

/**
 * Runs only the last of a burst of runnables: each debounce() restarts the timer, and the
 * runnable pending when it finishes runs.
 */
public final class Debouncer {
    private static final long DELAY_MS = 200L;

    public CountDownTimer debounceTimer;
    public Runnable pendingRunnable;

    public void debounce(Runnable runnable) {
        if (debounceTimer != null) {
            // Cancelling stops the old timer's onFinish, so the old runnable is replaced rather
            // than run.
            debounceTimer.cancel();
            debounceTimer = null;
        }
        pendingRunnable = runnable;
        // The interval equals the duration, so onTick does no useful work and only onFinish
        // matters.
        debounceTimer = new CountDownTimer(DELAY_MS, DELAY_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The fields are cleared before the runnable runs, so a runnable that calls
                // debounce again schedules a fresh timer instead of having it wiped.
                Runnable pending = pendingRunnable;
                pendingRunnable = null;
                debounceTimer = null;
                if (pending != null) {
                    pending.run();
                }
            }
        };
        debounceTimer.start();
    }
}
