package com.amazon.tv.sceneflow.scene;

import android.view.animation.Interpolator;

/**
 * An efficient and easy to configure interpolator helper for a heuristic value sampling technique.
 */

public final class SampledInterpolator implements Interpolator {
  /**
   * 23 samples at even steps of input, from 0.0 to 1.0.
   */
  private static final String simulatedSamples = "0.0,0.078692,0.248168,0.4252,0.54976,0.63944,0.70788,0.76208,"
      + "0.80616,0.84256,0.87292,0.8984,0.91976,0.93772,0.95272,0.96512,0.97528,0.9834,0.98972,0.9944,0.99756,0.9994,1.0";

  private final float[] mSamples;

  /**
   * Create a new, heuristically sampled interpolator which will synthesize
   * the values from a standard set.
   */
  public SampledInterpolator() {
    mSamples = parseSamples(simulatedSamples);
  }

  /**
   * Create a new, heuristically sampled interpolator using the comma separated set of values.
   *
   * @param samples String representation of comma separated set of values
   */
  public SampledInterpolator(String samples) {
    mSamples = parseSamples(samples);
  }

  /**
   * Create a new, heuristically sampled interpolator using the set of strings.
   *
   * @param samples An array of string values from which to parse a set of values
   */
  public SampledInterpolator(String[] samples) {
    mSamples = getFloats(samples);
  }

  @Override
  public final float getInterpolation(float input) {
    // Input is clamped to [0, 1], so the output at each end is the first or last sample.
    input = Math.min(Math.max(input, 0.0f), 1.0f);
    // linear interpolation between the two nearest samples
    float scaledInput = input * (mSamples.length - 1);
    // With the 23 default samples, input 0.25 gives scaledInput 5.5, fromIndex 5 and amt 0.5, so
    // the result is 0.63944 + 0.5 * 0.06844 = 0.67366.
    int fromIndex = (int) Math.floor(scaledInput);
    // At input 1.0 both indices point at the last sample and amt is 0. A single sample always
    // returns itself; at least one sample is required.
    int toIndex = Math.min(fromIndex + 1, mSamples.length - 1);
    float amt = scaledInput - fromIndex;
    float difference = mSamples[toIndex] - mSamples[fromIndex];
    return mSamples[fromIndex] + (difference * amt);
  }

  private static float[] parseSamples(String samples) {
    return getFloats(samples.split(","));
  }

  private static float[] getFloats(String[] sampleSet) {
    float[] floats = new float[sampleSet.length];
    for (int i = 0; i < sampleSet.length; i++) {
      // Non-numeric entries throw NumberFormatException. Values are not checked for order or
      // range.
      floats[i] = Float.parseFloat(sampleSet[i]);
    }
    return floats;
  }
}
