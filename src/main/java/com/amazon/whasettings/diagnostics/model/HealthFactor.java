/*
 * Health factor names; report keys must match these constant names exactly.
 */
package com.amazon.whasettings.diagnostics.model;

public enum HealthFactor {
    VisibilityHealth,
    TimeSyncHealth,
    NetworkConnectionHealth,
    SoftAPHealth,
    CloudConnectionHealth,
    ClusterHealth,
}
