/*
 * Stand-in for the speaker-group backend (WHAFES with its bootstrap /api/endpoints) and for the
 * feature-flag service (AWFS): a small HTTP server on 127.0.0.1 (the JDK's HttpServer) holding
 * one household in memory: its speakers and subwoofer, the speaker groups (home theaters), which
 * POST/PUT/DELETE change, and the feature treatments. Every reply is built from that state.
 */
package com.amazon.whasettings.backend;

import android.content.Context;
import android.provider.Settings;

import com.amazon.whasettings.featureflag.FeatureFlagManager;
import com.amazon.whasettings.pairing.repository.WHAFESEndpointResolver;
import com.amazon.whasettings.pairing.repository.WhafesRepository;
import com.amazon.whasettings.signin.DeviceSignIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SpeakerGroupBackend {
    public static final String TUPLE_TYPE = "AP1F6KUH00XPV";
    private static final String[] CATEGORIES = {"audio", "video", "adaptive_video"};

    private final HttpServer server;
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    /** Feature name to treatment: T1 is on, C (control) off. */
    public final Map<String, String> treatments = new HashMap<>();
    private int lastId;

    /**
     * Starts a server and points the app's settings at it. An address resolved from an earlier
     * server is dropped, and the flags fetched from it.
     */
    public static SpeakerGroupBackend start(Context context) throws IOException {
        SpeakerGroupBackend backend = new SpeakerGroupBackend();
        Settings.Global.putString(context.getContentResolver(), WhafesRepository.BOOTSTRAP_SETTING, backend.url());
        Settings.Global.putString(context.getContentResolver(), FeatureFlagManager.FLAG_SERVICE_SETTING, backend.url());
        WHAFESEndpointResolver.cachedEndpoint = null;
        FeatureFlagManager.instance = null;
        return backend;
    }

    public SpeakerGroupBackend() throws IOException {
        addDevice("G0LR5TUD10A0C101", "A3RBAYBE7VM004", "Living Room Left", "speaker", "audio", "video");
        addDevice("G0LR5TUD10A0C102", "A3RBAYBE7VM004", "Living Room Right", "speaker", "audio", "video");
        addDevice("G0LR5UB0D0A0C103", "A3SSG6GR8UU7SN", "Living Room Sub", "subwoofer", "audio", "video");
        addDevice("G0K1TD0TD0A0C104", "A2U21SRK4QGSE1", "Kitchen", "speaker", "audio");
        treatments.put(FeatureFlagManager.CALIBRATION_SOUND_FEATURE, "T1");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A device of the household with the tuple categories it can play (audio, video, adaptive_video). */
    private void addDevice(String dsn, String type, String name, String category, String... tupleCategories) {
        JsonObject device = new JsonObject();
        device.addProperty("dsn", dsn);
        device.addProperty("deviceType", type);
        device.addProperty("whaDeviceId", "wha-" + dsn);
        device.addProperty("name", name);
        device.addProperty("deviceCategory", category);
        JsonArray compatible = new JsonArray();
        for (String tupleCategory : tupleCategories) {
            compatible.add(tupleCategory);
        }
        device.add("compatibleTupleCategories", compatible);
        devices.put(dsn, device);
    }

    /**
     * A home theater that was set up before: this TV with the two Living Room speakers and the
     * subwoofer, under the given id (the cluster id the home-audio service holds for it).
     */
    public synchronized void addHomeTheater(String id, String name) {
        JsonObject request = new JsonObject();
        request.addProperty("name", name);
        JsonArray members = new JsonArray();
        String[][] channels = {{DeviceSignIn.DSN, DeviceSignIn.DEVICE_TYPE, "none"},
                {"G0LR5TUD10A0C101", "A3RBAYBE7VM004", "front_left"},
                {"G0LR5TUD10A0C102", "A3RBAYBE7VM004", "front_right"},
                {"G0LR5UB0D0A0C103", "A3SSG6GR8UU7SN", "subwoofer"}};
        for (String[] channel : channels) {
            JsonObject member = new JsonObject();
            member.addProperty("dsn", channel[0]);
            member.addProperty("deviceType", channel[1]);
            member.addProperty("speakerChannel", channel[2]);
            members.add(member);
        }
        request.add("members", members);
        putGroup(request, id);
    }

    /** The address of the bootstrap, the backend and the flag service alike. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        JsonObject body = null;
        try {
            JsonElement parsed = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            // answered 400 below
        }
        String route = method + " " + String.join("/", path);
        JsonObject reply = null;
        int status = 400;
        if (route.equals("GET api/endpoints")) {
            reply = new JsonObject();
            reply.addProperty("websiteApiUrl", url() + "/");
            reply.addProperty("awsRegion", "local");
        } else if (route.equals("POST api/v2/treatments")) {
            reply = treatments(body);
        } else if (route.equals("GET api/wholeHomeAudio/v1/groups")) {
            reply = groups(query.get("type"));
        } else if (route.equals("POST api/wholeHomeAudio/v1/groups")) {
            reply = putGroup(body, body != null && body.has("groupId")
                    ? body.get("groupId").getAsString() : "ht-" + (++lastId));
        } else if (route.startsWith("PUT api/wholeHomeAudio/v1/groups/") && groups.containsKey(path[4])) {
            reply = putGroup(body, path[4]);
        } else if (route.startsWith("DELETE api/lemur/tail/") && groups.containsKey(path[3])) {
            groups.remove(path[3]);
            reply = new JsonObject();
        } else if (route.matches("GET api/wholeHomeAudio/v1/devices/[^/]+/[^/]+/visibilityGraph")) {
            reply = visibilityGraph(query);
        } else if (route.equals("GET api/wholeHomeAudio/v1/whaDeviceInfos")) {
            reply = whaDeviceInfos();
        } else if (route.equals("POST api/wholeHomeAudio/v1/channelAnnouncement")) {
            reply = announce(body);
        } else {
            status = 404;
        }
        if (reply == null) {
            reply = new JsonObject();
            reply.addProperty("message", (status == 404 ? "Not found: " : "Bad request: ") + route);
        } else {
            status = 200;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject treatments(JsonObject body) {
        if (body == null || !body.has("names")) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonElement name : body.getAsJsonArray("names")) {
            JsonObject treatment = new JsonObject();
            treatment.addProperty("name", name.getAsString());
            treatment.addProperty("treatment", treatments.getOrDefault(name.getAsString(), "C"));
            list.add(treatment);
        }
        JsonObject reply = new JsonObject();
        reply.add("treatments", list);
        return reply;
    }

    private JsonObject groups(String tupleCategory) {
        JsonArray list = new JsonArray();
        for (JsonObject group : groups.values()) {
            if (tupleCategory == null || tupleCategory.equals(group.get("tupleCategory").getAsString())) {
                list.add(group);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("groups", list);
        return reply;
    }

    /**
     * Creates or replaces a home theater (under the group id the request names, if any): every
     * member but the TV (channel none) must be a device of the household in no other group; null
     * (400) otherwise. An adaptive member makes it an adaptive_video tuple, else a video one.
     */
    private JsonObject putGroup(JsonObject request, String id) {
        if (request == null || !request.has("members") || request.getAsJsonArray("members").isEmpty()) {
            return null;
        }
        boolean adaptive = false;
        for (JsonElement member : request.getAsJsonArray("members")) {
            JsonObject m = member.getAsJsonObject();
            adaptive |= m.get("speakerChannel").getAsString().equals("adaptive");
            if (m.get("speakerChannel").getAsString().equals("none")) {
                continue;
            }
            String owner = groupOf(m.get("dsn").getAsString());
            if (!devices.containsKey(m.get("dsn").getAsString()) || (owner != null && !owner.equals(id))) {
                return null;
            }
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("name", request.has("name") ? request.get("name").getAsString() : "Home Theater");
        group.addProperty("clusterType", request.has("groupType")
                ? request.get("groupType").getAsString() : TUPLE_TYPE);
        group.addProperty("tupleCategory", adaptive ? "adaptive_video" : "video");
        group.add("members", request.getAsJsonArray("members"));
        groups.put(id, group);
        JsonObject reply = new JsonObject();
        reply.addProperty("requestId", "request-" + (++lastId));
        reply.addProperty("spaceId", id);
        return reply;
    }

    /** The id of the group that holds the device, or null. */
    private String groupOf(String dsn) {
        for (JsonObject group : groups.values()) {
            for (JsonElement member : group.getAsJsonArray("members")) {
                if (member.getAsJsonObject().get("dsn").getAsString().equals(dsn)) {
                    return group.get("id").getAsString();
                }
            }
        }
        return null;
    }

    /**
     * Each device of the household with its status per tuple category: PART_OF_TUPLE in the
     * asked tuple, UNAVAILABLE in another one, UNSUPPORTED where it cannot play that category.
     */
    private JsonObject visibilityGraph(Map<String, String> query) {
        JsonArray list = new JsonArray();
        for (JsonObject device : devices.values()) {
            if ("true".equals(query.get("adaptiveOnly")) && !supports(device, "adaptive_video")) {
                continue;
            }
            String owner = groupOf(device.get("dsn").getAsString());
            JsonArray statuses = new JsonArray();
            for (String category : CATEGORIES) {
                JsonObject status = new JsonObject();
                status.addProperty("tupleCategory", category);
                status.addProperty("status", !supports(device, category) ? "UNSUPPORTED" : owner == null ? "AVAILABLE"
                        : owner.equals(query.get("tupleId")) ? "PART_OF_TUPLE" : "UNAVAILABLE");
                statuses.add(status);
            }
            JsonObject shown = device.deepCopy();
            if (!"true".equals(query.get("showWhaDeviceId"))) {
                shown.remove("whaDeviceId");
            }
            JsonObject source = new JsonObject();
            source.add("device", shown);
            source.addProperty("status", "online");
            source.add("compatibilityStatuses", statuses);
            JsonObject candidate = new JsonObject();
            candidate.add("sourceDevice", source);
            list.add(candidate);
        }
        JsonObject reply = new JsonObject();
        reply.add("visibilityList", list);
        return reply;
    }

    private static boolean supports(JsonObject device, String category) {
        for (JsonElement supported : device.getAsJsonArray("compatibleTupleCategories")) {
            if (supported.getAsString().equals(category)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject whaDeviceInfos() {
        JsonArray list = new JsonArray();
        for (JsonObject device : devices.values()) {
            JsonObject info = new JsonObject();
            info.add("deviceType", device.get("deviceType"));
            info.add("dsn", device.get("dsn"));
            info.add("whaDeviceId", device.get("whaDeviceId"));
            list.add(info);
        }
        JsonObject reply = new JsonObject();
        reply.add("whaDeviceInfos", list);
        return reply;
    }

    /** Each announced speaker must be a device of the household; null (400) otherwise. */
    private JsonObject announce(JsonObject request) {
        if (request == null || !request.has("channels")) {
            return null;
        }
        for (JsonElement channel : request.getAsJsonArray("channels")) {
            if (!devices.containsKey(channel.getAsJsonObject().get("dsn").getAsString())) {
                return null;
            }
        }
        return new JsonObject();
    }
}
