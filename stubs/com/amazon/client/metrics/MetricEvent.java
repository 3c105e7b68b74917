// Stand-in for the device's DCM metrics library, which no registry serves: one event of a program
// and source, holding its counters and strings.
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    public final String program;
    public final String source;
    public final Map<String, Double> counters = new LinkedHashMap<>();
    public final Map<String, String> strings = new LinkedHashMap<>();

    MetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    public void addCounter(String name, double value) {
        Double before = counters.get(name);
        counters.put(name, before == null ? value : before + value);
    }

    public void addString(String key, String value) {
        strings.put(key, value);
    }
}
