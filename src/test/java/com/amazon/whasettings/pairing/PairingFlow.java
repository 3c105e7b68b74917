/*
 * Runs the pairing activity under Robolectric against a speaker-group backend reached over HTTP
 * and an in-process home-audio binder registered for bindService, and gives tests steps that click
 * views, play the intro video and wait for screens. Time moves only when waitFor or settle idles
 * the main looper, so every step ends by settling; waitFor also sleeps briefly so backend calls on
 * other threads can complete. Tests must call start, or build the controller themselves, before
 * any view helper, since those helpers read activity; the caller stops the backend.
 */
package com.amazon.whasettings.pairing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.whad.WhadService;
import com.amazon.whasettings.R;
import com.amazon.whasettings.backend.SpeakerGroupBackend;
import com.amazon.whasettings.signin.DeviceSignIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the pairing activity as Android would, against the two stand-ins: the speaker-group
 * backend replacement and the home-audio service, which knows the backend's speakers by their
 * WHA device ids.
 */
final class PairingFlow {
    /**
     * The three speakers' DSNs; the home-audio service knows each one as wha- plus the DSN.
     */
    static final String LEFT = "G0LR5TUD10A0C101";
    static final String RIGHT = "G0LR5TUD10A0C102";
    static final String SUB = "G0LR5UB0D0A0C103";
    static final String SPEAKER_TYPE = "A3RBAYBE7VM004";
    static final String SUB_TYPE = "A3SSG6GR8UU7SN";

    final Application app = RuntimeEnvironment.getApplication();
    final SpeakerGroupBackend backend;
    /**
     * The binder handed to the activity when it binds the home-audio service; tests change its
     * devices, cluster and mode directly.
     */
    final WhadService.WhadBinder whad = new WhadService.WhadBinder();
    HomeTheaterPairingActivity activity;
    /**
     * Null until start() runs or a test sets it; recreate() and the tests' lifecycle calls go
     * through it.
     */
    ActivityController<HomeTheaterPairingActivity> controller;

    PairingFlow() throws Exception {
        backend = SpeakerGroupBackend.start(app);
        // Any bindService to this component receives whad, so the activity talks to the in-process
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName.unflattenFromString("com.amazon.whad/.WhadService"), whad);
        whad.putDevice(whad.readyDevice("wha-" + LEFT, SPEAKER_TYPE));
        whad.putDevice(whad.readyDevice("wha-" + RIGHT, SPEAKER_TYPE));
        whad.putDevice(whad.readyDevice("wha-" + SUB, SUB_TYPE));
        // The intro video: every media source lasts 3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The TV is in home-theater mode with the given group of the backend. */
    void homeTheater(String clusterId) {
        whad.clusterId = clusterId;
        whad.homeTheaterMode = true;
        // commit rather than apply, so the flag is written before this call returns.
        app.getSharedPreferences("wha_prefs", 0).edit()
                .putBoolean("HomeTheaterModePreviousState", true).commit();
    }

    HomeTheaterPairingActivity start(String action) {
        Intent intent = new Intent(app, HomeTheaterPairingActivity.class).setAction(action);
        // setup() creates, starts and resumes the activity and makes it visible; settle then lets
        // posted work run.
        controller = Robolectric.buildActivity(HomeTheaterPairingActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** The activity is made again, as on a configuration change. */
    void recreate() {
        // recreate() destroys the old instance, so activity must be replaced with the new one.
        activity = controller.recreate().get();
        settle();
    }

    Fragment fragment() {
        // Null when the pane holds no fragment, which waitFor(Class) treats as the screen not
        // being there yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.htt_full_pane_fragment);
    }

    /** Lets the main looper's clock run while the backend calls finish, until the condition holds. */
    void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds, each moving the looper's clock on by 100 ms and sleeping 10 ms of
        // real time: about 100 s of looper time and 10 s of real waiting before giving up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives backend and service threads time to work, which idling the
                // looper alone doesn't.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            // activity is null when a test drives a view model directly, so fragment() is only
            // called when there is an activity.
            throw new AssertionError("timed out on " + (activity == null ? null : fragment()));
        }
    }

    void waitFor(Class<? extends Fragment> screen) {
        waitFor(() -> screen.isInstance(fragment()));
        // Settling after the screen shows lets its own posted work run before the test touches it.
        settle();
    }

    void settle() {
        // Ten rounds of 100 ms give one second of looper time with no real sleep, so this doesn't
        // wait for other threads.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    void click(int id) {
        View view = activity.findViewById(id);
        // Fails when the view is hidden, since performClick would still fire the listener of a
        // view the user couldn't press.
        assertTrue(view + " shown", view.isShown());
        view.performClick();
        settle();
    }

    /** The intro video's surface comes, as when the screen shows, or goes, as in the background. */
    void introSurface(boolean created) {
        SurfaceView surface = activity.findViewById(R.id.aht3_intro_video_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** Plays the intro video to its end, when Next takes its place, and presses it. */
    void playIntro() {
        introSurface(true);
        click(R.id.aht3_intro_video_button_container);
        TextView skip = activity.findViewById(R.id.aht3_intro_skip);
        // Each media source lasts 3 s, so after play the skip control turns into Next once the
        // video ends.
        waitFor(() -> skip.isShown() && skip.getText().toString().equals("Next"));
        click(R.id.aht3_intro_skip);
    }

    /** Clicks the row of the device list that shows the given name. */
    void clickDevice(String name) {
        RecyclerView list = activity.findViewById(R.id.devices_recycler_view);
        // Only laid-out rows are children, so a device outside the visible part of the list can't
        // be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.device_name)).getText().toString())) {
                row.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Another client of the backend makes a home theater of the given speakers (channel all). */
    String createGroup(String name, String... dsns) throws Exception {
        JsonArray members = new JsonArray();
        // The TV's own device is always the first member, with channel none.
        members.add(member(DeviceSignIn.DSN, DeviceSignIn.DEVICE_TYPE, "none"));
        for (String dsn : dsns) {
            // SUB gets the subwoofer type and channel; every other DSN gets the speaker type and
            // channel all.
            members.add(member(dsn, dsn.equals(SUB) ? SUB_TYPE : SPEAKER_TYPE, dsn.equals(SUB) ? "subwoofer" : "all"));
        }
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        group.add("members", members);
        call("POST", "api/wholeHomeAudio/v1/groups", group.toString());
        // The new group is taken to be the last one the backend lists.
        return groups().get(groups().size() - 1).getAsJsonObject().get("id").getAsString();
    }

    JsonArray groups() throws Exception {
        return JsonParser.parseString(call("GET", "api/wholeHomeAudio/v1/groups", null))
                .getAsJsonObject().getAsJsonArray("groups");
    }

    private static JsonObject member(String dsn, String type, String channel) {
        JsonObject member = new JsonObject();
        member.addProperty("dsn", dsn);
        member.addProperty("deviceType", type);
        member.addProperty("speakerChannel", channel);
        return member;
    }

    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/" + path).openConnection();
        connection.setRequestMethod(method);
        // setDoOutput must be set before getOutputStream, and only when there is a body.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails with the path as the message, before the body is read.
        assertTrue(path, connection.getResponseCode() == 200);
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // The reply is parsed and written back out as compact JSON.
            return JsonParser.parseReader(in).toString();
        }
    }
}
