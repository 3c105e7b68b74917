// Stand-in for the device's DCM metrics library, which no registry serves: one factory per
// process that keeps every recorded event in RECORDED, where the start and the tests read them
// back.
package com.amazon.client.metrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    public static final List<MetricEvent> RECORDED = Collections.synchronizedList(new ArrayList<>());
    private static AndroidMetricsFactoryImpl instance;

    public static synchronized MetricsFactory getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidMetricsFactoryImpl();
        }
        return instance;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
        RECORDED.add(event);
    }
}
