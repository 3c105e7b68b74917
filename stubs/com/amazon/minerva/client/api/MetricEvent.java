// Stand-in for the device's metrics client library (Minerva), which no registry serves: one
// event of a program and schema, holding the predefined attributes asked for, its numbers and its
// strings.
package com.amazon.minerva.client.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetricEvent {
    public final String programId;
    public final String schemaId;
    public final int samplingRate;
    public final List<Predefined> predefined = new ArrayList<>();
    public final Map<String, Long> longs = new LinkedHashMap<>();
    public final Map<String, String> strings = new LinkedHashMap<>();

    public MetricEvent(String programId, String schemaId, int samplingRate) {
        this.programId = programId;
        this.schemaId = schemaId;
        this.samplingRate = samplingRate;
    }

    public void addPredefined(Predefined field) {
        predefined.add(field);
    }

    public void addLong(String key, long value) {
        longs.put(key, value);
    }

    public void addString(String key, String value) {
        strings.put(key, value);
    }
}
