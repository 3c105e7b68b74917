package com.amazon.tv.util;

import android.view.Choreographer;

import java.lang.reflect.Field;

/**
 * Reads the Choreographer's last frame time through reflection, falling back to System.nanoTime().
 */
public final class FrameTime {

    private static Choreographer sChoreographer = null;
    private static Field sFrameTime = null;

    /**
     * Get the last vsync time for the current frame tick. The object returned is only useful for capturing a system time at the start of a frame or transition, and for comparing
     * against system time as rendering continues
     * 
     * @return A system time representing the time at the most recent vsync. This value corresponds to System.nanotime()
     */
    public static long getNanos() {
        long currentTime = System.nanoTime();
        if (sChoreographer == null) {
            // Looked up once only. The Choreographer of the first calling thread is kept, and a
            // failed field lookup is never retried, so every later call uses System.nanoTime().
            sChoreographer = Choreographer.getInstance();
            try {
                Field useFrameTime = sChoreographer.getClass().getDeclaredField("USE_FRAME_TIME");
                useFrameTime.setAccessible(true);
                if (useFrameTime.getBoolean(sChoreographer)) {
                    sFrameTime = sChoreographer.getClass().getDeclaredField("mLastFrameTimeNanos");
                    sFrameTime.setAccessible(true);
                }
            }
            catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (sFrameTime != null) {
            try {
                long frameTime = sFrameTime.getLong(sChoreographer);
                // Only use the frame time if it is set and no older than about two frames
                if (frameTime > 0 && currentTime - frameTime <= 33333333) {
                    return frameTime;
                }
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return currentTime;
    }
}
