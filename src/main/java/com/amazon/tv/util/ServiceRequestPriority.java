/*
 * Three request priority levels, holding 0 for LOW up to 2 for HIGH.
 */
package com.amazon.tv.util;

public enum ServiceRequestPriority {
  LOW(0),
  MEDIUM(1),
  HIGH(2);

  private final int mPriority;

  ServiceRequestPriority(int priority) {
    this.mPriority = priority;
  }
}
