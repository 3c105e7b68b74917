package com.amazon.tv;

import android.os.Build;
import android.util.Log;

/**
 * Determines what to do with unhandled exceptions. User builds log them; other builds crash.
 */
public class UnhandledException {
    private static final String TAG = UnhandledException.class.getSimpleName();
    private static UnhandledException sInstance;

    private final Policy mPolicy;

    /**
     * Governs how unhandled exceptions are treated.
     */
    public enum Policy {
        /**
         * Crash immediately once an exception is unhandled.
         */
        CRASH,

        /**
         * Log that an exception was unhandled, then continue running.
         */
        LOG,

        /**
         * Ignore any unhandled exception and continue operating like nothing happened.
         */
        CONTINUE
    }

    /**
     * Instantiates UnhandledException. There should only be one of these, per the singleton pattern.
     */
    public UnhandledException() {
        // A second construction logs and throws IllegalStateException, and the first instance
        // stays registered.
        if (sInstance != null) {
            final IllegalStateException e = new IllegalStateException(
                    "More than one UnhandledException singleton defined");
            Log.e(TAG, "More than one UnhandledException singleton defined", e);
            throw e;
        }
        sInstance = this;

        // The policy is fixed at construction: user builds log and all other builds crash.
        // CONTINUE is never chosen here.
        mPolicy = (Build.TYPE.equals("user") ? Policy.LOG : Policy.CRASH);
    }

    /**
     * Handles a throwable per the unhandled exception policy.
     *
     * @param source    The tag to log under.
     * @param throwable The unhandled throwable.
     */
    public static void onException(String source, Throwable throwable) {
        // Creates the singleton on first use, so callers need not construct one beforehand.
        if (sInstance == null) {
            sInstance = new UnhandledException();
        }

        switch (sInstance.mPolicy) {
            case CRASH:
                // A RuntimeException is rethrown unchanged. Checked exceptions and Errors are
                // wrapped so they can be thrown without a throws clause.
                throw (throwable instanceof RuntimeException ?
                         (RuntimeException) throwable : new RuntimeException(throwable));
            // LOG reports through Log.wtf and returns. CONTINUE matches no case and does nothing.
            case LOG:
                Log.wtf(source, "Unhandled exception", throwable);
                break;
        }
    }
}
