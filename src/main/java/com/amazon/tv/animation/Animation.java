package com.amazon.tv.animation;

import com.amazon.tv.util.FrameTime;
import com.amazon.tv.util.Releasable;

import java.util.concurrent.TimeUnit;

/**
 * Provides basic timing functionality for an animation.
 */
public abstract class Animation implements Releasable {
    private static final long NANOS_PER_SEC = TimeUnit.SECONDS.toNanos(1);

    /**
     * Caps how far one update can advance the animation. After a 2 s stall, the animation moves
     * only 0.1 s.
     */
    public static final long MAX_UPDATE_TIMESTEP_NS = Math.round(0.1 * NANOS_PER_SEC); // 0.1 seconds

    /**
     * Math.round(1e9 / 60) gives 16,666,667 ns per frame-locked step.
     */
    public static final long FRAME_UPDATE_TIME_NS = Math.round(NANOS_PER_SEC / 60.0);     // 60 fps
    private static DroppedFrameCounter mDroppedFrameCounter = null;

    protected boolean mFrameLock;
    // Forces frame-locked timing for all animations
    public static boolean DEBUG_FORCE_FRAME_LOCK = false;
    public static void init() {

    }
    private long rawTimeNs() {
        // In frame-locked mode, time is mFrameTimeNs, which update() advances by one fixed step
        // per call. Progress then counts calls rather than wall time.
        return ((DEBUG_FORCE_FRAME_LOCK||mFrameLock) ? mFrameTimeNs : FrameTime.getNanos());
    }

    private static final class DroppedFrameCounter {

    }

    /**
     * The animation's easing function. This can be changed even in the middle of the animation.
     */
    protected IInterpolator mInterpolator;

    /**
     * The duration of the animation in nanoseconds or -1 if the animation should not time out.
     */
    protected long mDurationNs;

    public long mFrameTimeNs = 0L;

    /**
     * Used to keep track of how long the animation has been active.
     */
    private long mAnimTimeNs = 0L;

    private long mRawTimeNs = 0L;

    public Animation() {

    }

    public Animation(IInterpolator interpolator, float durationSec) {
       this(interpolator, durationSec,false);
    }

    /**
     * Sets the timer up.
     *
     * @param interpolator The interpolator for the animation.
     * @param durationSec  The duration of the animation in seconds.
     * @param frameLock    Whether time advances by fixed frame steps instead of the frame clock.
     */
    public Animation(IInterpolator interpolator, float durationSec, boolean frameLock) {
        mInterpolator = interpolator;
        // For example, 0.25f s becomes 250,000,000 ns. A negative duration such as -1 means the
        // animation never completes.
        mDurationNs = (long) (NANOS_PER_SEC * durationSec);
        mAnimTimeNs = 0L;
        mFrameTimeNs = 0L;
        // Set before the baseline is read, so a frame-locked animation starts from its frame time.
        mFrameLock = frameLock;
        mRawTimeNs = rawTimeNs();

    }

    /**
     * Sets the interpolator.
     *
     * @param interpolator The new interpolator.
     */
    public final void setInterpolator(IInterpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * Sets the animation's duration.
     *
     * @param durationSec The duration of the animation in seconds.
     */
    public final void setDuration(float durationSec) {
        mDurationNs = (long) (NANOS_PER_SEC * durationSec);
    }

    @Override
    public void release() {
    }

    /**
     * Resets the animation clock and results, but not its duration.
     */
    public final void reset() {
        mAnimTimeNs = 0L;
        mFrameTimeNs = 0L;
        // Resets the raw-time baseline so the first update after reset ignores time that passed
        // before it.
        mRawTimeNs = rawTimeNs();
    }

    /**
     * @return True iff the animation should stop.
     */
    public boolean isComplete() {
        // A negative duration means no timeout. Otherwise the animation completes once its clamped
        // time reaches the duration.
        return (mDurationNs >= 0L && mAnimTimeNs >= mDurationNs);
    }

    /**
     * Updates the clock.
     *
     * @return The animation's current position.
     */
    public float update() {
        // Advanced before the time is read, so frame-locked animations move exactly one step per
        // call.
        mFrameTimeNs += FRAME_UPDATE_TIME_NS;

        final long nowNs = rawTimeNs();
        final long timestepNs = nowNs - mRawTimeNs;

        mRawTimeNs += timestepNs;
        // mRawTimeNs follows the full step, but animation time gains at most
        // MAX_UPDATE_TIMESTEP_NS. A stall is therefore skipped rather than caught up later.
        mAnimTimeNs += Math.min(timestepNs, MAX_UPDATE_TIMESTEP_NS);

        /* Clamp the analytic time so we never go over the animation duration.
         * This makes sure the final state of the timer preserves its duration.
         * A negative duration has no end, so its time is not clamped. */
        if (mDurationNs >= 0L) {
            mAnimTimeNs = Math.min(mAnimTimeNs, mDurationNs);
        }

        // The interpolator is evaluated at elapsed seconds; for example, 500,000,000 ns gives t =
        // 0.5.
        return mInterpolator.position(mAnimTimeNs / (double) NANOS_PER_SEC);
    }

    /**
     * A null source yields 0, so a transition from nothing starts at rest at the origin.
     */
    protected static float initialPosition(Animation from) {
        return ((from == null)
                ? 0f
                : from.initialPosition());
    }

    protected static float initialVelocity(Animation from) {
        return ((from == null)
                ? 0f
                : from.initialVelocity());
    }

    /**
     * Uses the current elapsed time, so an animation seeded from this one continues from where
     * this one is now.
     */
    protected float initialPosition() {
        return mInterpolator.position(mAnimTimeNs / (double) NANOS_PER_SEC);
    }

    protected float initialVelocity() {
        return mInterpolator.velocity(mAnimTimeNs / (double) NANOS_PER_SEC);
    }
}
