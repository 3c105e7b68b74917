// Stand-in for the device's DCM metrics library, which no registry serves: makes events and
// records them.
package com.amazon.client.metrics;

public interface MetricsFactory {
    MetricEvent createMetricEvent(String program, String source);

    void record(MetricEvent event);
}
