// Stand-in for the device's metrics client library (Minerva), which no registry serves. The real
// client queues events and uploads them; this one queues them and, on shutdown, moves them to
// UPLOADED, an in-process list that the start and the tests read back.
package com.amazon.minerva.client.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AmazonMinerva {
    public static final List<MetricEvent> UPLOADED = Collections.synchronizedList(new ArrayList<>());

    public final String region;
    private final List<MetricEvent> queue = new ArrayList<>();
    private boolean shutdown;

    AmazonMinerva(Context context, String region) {
        this.region = region;
    }

    public synchronized void record(MetricEvent event) {
        if (shutdown) {
            throw new IllegalStateException("client is shut down");
        }
        queue.add(event);
    }

    public synchronized void shutdown() {
        shutdown = true;
        UPLOADED.addAll(queue);
        queue.clear();
    }
}
