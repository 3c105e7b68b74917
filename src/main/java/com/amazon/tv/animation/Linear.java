package com.amazon.tv.animation;

/**
 * Represents a linear interpolator where p(t) = v*t + x0
 */
public final class Linear implements IInterpolator {
    private final float mVelocity;
    private final float mStartingPosition;

    /**
     * Create a Linear instance.
     *
     * @param v0 The linear velocity coefficient.
     * @param x0 The starting position.
     */
    public Linear(float v0, float x0) {
        mVelocity = v0;
        mStartingPosition = x0;
    }

    @Override
    public final float position(double t) {
        // Computed in double, then narrowed to float. For example, v0 = 2, x0 = 1 and t = 0.5 give
        // 2.0.
        return (float) (mVelocity * t + mStartingPosition);
    }

    @Override
    public final float velocity(double unused) {
        // The slope is constant, so the time argument has no effect.
        return mVelocity;
    }
}
