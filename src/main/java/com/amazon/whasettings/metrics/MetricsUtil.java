/*
 * Records a counter metric to Minerva and then the same event to DCM through DcmMetricsUtil.
 * recordCounterMetric builds the event, attaches device and customer context, and adds the count
 * and metadata. It then sends the event with a short-lived client and finally passes org, the
 * event name and the metadata to the DCM path.
 */
package com.amazon.whasettings.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for Metrics
 */
public final class MetricsUtil {

    public static final String TAG = LogUtil.getTag(MetricsUtil.class);
    public static final int SAMPLING_RATE_100 = 100;
    public static final int DEFAULT_EVENT_COUNT = 1;

    /**
     * Record Minerva's counter metrics
     *
     * @param context
     * @param org
     * @param appName
     * @param eventName
     * @param metadata
     */
    public static void recordCounterMetric(final Context context,
            final String org,
            final String appName,
            final String eventName,
            final HashMap<String, String> metadata) {

        // org is not used for this event; it only becomes the DCM source at the end.
        final MetricEvent event = new MetricEvent(
                "re7qhtne",
                appName,
                SAMPLING_RATE_100);

        // These ask the Minerva library to attach device, build, marketplace and customer fields,
        // which the caller does not supply.
        event.addPredefined(Predefined.DEVICE_TYPE);
        event.addPredefined(Predefined.PLATFORM);
        event.addPredefined(Predefined.SOFTWARE_VERSION);
        event.addPredefined(Predefined.BUILD_TYPE);
        event.addPredefined(Predefined.MARKETPLACE_ID);
        event.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        event.addPredefined(Predefined.DEVICE_ID);
        event.addPredefined(Predefined.CUSTOMER_ID);

        // The event name is the key, counted as 1 on every call.
        event.addLong(eventName, DEFAULT_EVENT_COUNT);
        Log.i(TAG, "MetricEvent - ".concat(eventName));

        if (metadata != null) {
            for (final Map.Entry<String, String> entry: metadata.entrySet()) {
                event.addString(entry.getKey(), entry.getValue());
                Log.i(TAG, "metadata - " + metadata.toString());
            }
        }

        // Each call builds a new client for the us-east-1 region and shuts it down right after
        // recording.
        final AmazonMinerva client = AmazonMinervaClientBuilder.standard(context)
                .withRegion("us-east-1").build();
        client.record(event);
        client.shutdown();

        // Runs after the Minerva record, so both back ends get the same event name and metadata. A
        // null metadata map is skipped in both.
        DcmMetricsUtil.recordMetrics(context, org, eventName, metadata);
    }
}
