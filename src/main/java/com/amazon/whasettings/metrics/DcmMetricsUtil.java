/*
 * Records one DCM metric event under the program "whad" with the caller's source. The event holds
 * a counter of one for the event name and each metadata pair as a string.
 * MetricsUtil.recordCounterMetric calls it after its own Minerva record.
 */
package com.amazon.whasettings.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for DCM Metrics
 *
 */
public final class DcmMetricsUtil {

    /**
     * Replaced with the factory for the given context on every recordMetrics call.
     */
    public static MetricsFactory mMetricsFactory;
    public static final String TAG = LogUtil.getTag(DcmMetricsUtil.class);

    /**
     * Emit DCM metrics
     * @param context  context
     * @param source source
     * @param eventName eventName
     * @param metadata metadata
     */
    static void recordMetrics(final Context context,
                              final String source,
                              final String eventName,
                              final HashMap<String, String> metadata) {
        DcmMetricsUtil.mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);

        final MetricEvent e = DcmMetricsUtil.mMetricsFactory.createMetricEvent("whad", source);
        Log.d(TAG, "MetricEvent - ".concat(eventName));

        // The event name itself is the counter key, with DEFAULT_EVENT_COUNT as its value.
        e.addCounter(eventName, MetricsUtil.DEFAULT_EVENT_COUNT);
        if (metadata != null) {
            for (final Map.Entry<String, String> entry: metadata.entrySet()) {
                e.addString(entry.getKey(), entry.getValue());
                // Logs the whole map once per entry, not just the current entry.
                Log.d(TAG, "metadata - " + metadata.toString());
            }
        }

        DcmMetricsUtil.mMetricsFactory.record(e);
    }
}
