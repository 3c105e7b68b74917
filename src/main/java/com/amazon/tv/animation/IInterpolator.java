/*
 * Declares an easing contract that turns elapsed seconds into a position and a velocity.
 */
package com.amazon.tv.animation;

/**
 * An easing function: the position and velocity of an animation at t seconds.
 */
public interface IInterpolator {
    float position(double t);

    float velocity(double t);
}
