/*
 * Lists the easing curve types an animation can ask for.
 */
package com.amazon.tv.jarvisuilibrary.motion;

public final class InterpolatorFactory {

  public enum InterpolatorType {
    ACCELERATE_DECELERATE,
    ACCELERATE,
    DECELERATE,
    DECELERATE_1,
    BORDER_STARTUP_ANIMATION,
    LINEAR
  }
}
