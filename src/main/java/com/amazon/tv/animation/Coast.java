package com.amazon.tv.animation;

/**
 * A linear animation that continues from a given position with a given velocity.
 */
public final class Coast extends Animation {
    /**
     * Create an animation which continues linearly from the current state of another animation.
     *
     * @param durationSec The duration of the transition, in seconds.
     * @param from        The animation whose current position and velocity seed the coast. May be null.
     * @return The coast animation with the correct parameters.
     */
    public static Coast transition(float durationSec, Animation from) {
        // Continues from the source's current position and velocity. A null source starts at
        // position 0 with velocity 0.
        final float v0 = initialVelocity(from);
        return new Coast(new Linear(v0, initialPosition(from)), durationSec);
    }

    /**
    * Create a frame-locked linear animation with the given initial velocity and position.
    *
    * @param durationSec The duration of the transition, in seconds.
    * @param v0     The initial velocity
    * @param x0     The initial position
    * @return The coast animation with the correct parameters.
    */
    public static Coast coast(float durationSec, float v0, float x0) {
        // The byte argument only selects the frame-locked constructor, and its value is ignored.
        return new Coast(new Linear(v0, x0), durationSec, (byte)0);
    }

    private Coast(IInterpolator interpolator, float durationSec) {
        super(interpolator, durationSec);
    }

    /**
     * The extra parameter lets this overload coexist with the two-argument constructor while
     * enabling frame lock.
     */
    private Coast(IInterpolator interpolator, float durationSec, byte unused) {
        super(interpolator, durationSec, true);
    }
}
