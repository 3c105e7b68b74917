/*
 * Runs one app component under Robolectric as a single JUnit test, playing both the device and the
 * user from system properties. start() first prepares what the component will find: the backend,
 * media, system features, settings, preferences, the network, and the home-audio binder registered
 * for its component name. It then builds the start intent and acts by the component's kind: it
 * starts an activity and presses keys, starts a service, or broadcasts to a receiver. After every
 * step report() lets the main looper and worker threads run, then prints the screen, focus,
 * notifications, alarms, metrics events and intents that left the app, draining the metrics lists
 * and the started and broadcast intents so that each step shows only their new entries. The field
 * step numbers these reports and their screenshots, and value(), putExtra() and list() turn the
 * property text into typed values.
 */
package com.amazon.whasettings.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amazon.tv.sceneflow.scene.SceneNode;
import com.amazon.tv.sceneflow.scene.SceneRegistry;
import com.amazon.whasettings.R;
import com.amazon.whad.WhadService;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.whasettings.backend.SpeakerGroupBackend;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's start. Android is this app's host and here Robolectric is Android: this class does
 * Android's part and no more. It sets the system features and settings it is given, hands the
 * stand-ins to Robolectric, starts the activity, service or receiver named by -Dcomponent with
 * -Daction and -Dextras, presses the remote-control keys of -Dkeys and prints what shows after
 * each step (visible texts, notifications, intents that leave the component), with a PNG
 * screenshot of each activity screen under target/start.
 *
 * <pre>
 * mvn -q test -Pstart -Dcomponent=.bundle.BundleLaunchService \
 *     -Daction=com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH_EFD \
 *     -Dextras=bundle_pending_intent=pending:com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH
 * </pre>
 * Extras are comma-separated name=value pairs: true/false become booleans, int:N an int,
 * pending:ACTION a PendingIntent for that action in this package (broadcast:ACTION one that
 * broadcasts it), ints:1|2 and strings:a|b array lists, str:TEXT the string TEXT (such as
 * str:true), anything else a string.
 * Options:
 * -Dfeatures system features;
 * -Dglobal, -Dsecure name=value pairs of Settings.Global and Settings.Secure;
 * -Dprefs file/name=value pairs of shared preferences;
 * -Daction may name several actions, comma-separated, for a receiver: each is broadcast in turn;
 * -Dkeys key names such as DPAD_DOWN,DPAD_CENTER (intent:ACTION among them hands the activity a
 *   new intent with that action and the extras);
 * -Dscene a tag: a scene of one node with that tag is registered and named in scene_key;
 * -Dwhad name=value pairs of the home-audio service stand-in (WhadService.WhadBinder.set);
 * -Dwifi the name of the Wi-Fi network the device is on (HomeNetwork; empty for no network);
 * -DhomeTheaters id=name pairs of home theaters that the speaker-group backend holds at the
 * start (not -Dgroups, which surefire takes for its test groups).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A TV screen: 1920x1080 at xhdpi
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class Start {
    /**
     * Set first thing in start(); network(), value() and report() all read it, so none of them may
     * run before that line.
     */
    private Application app;
    /**
     * Grows by one in every report(), before the screen header, so the first report is screen 1
     * with screen-1.png. Reports without an activity (services, receivers, after destroy) still
     * take a number, so screen numbers can skip.
     */
    private int step;
    /**
     * Holders already told that their surface exists; add() returning false is what keeps a
     * SurfaceView that stays visible over several reports from hearing surfaceCreated again.
     */
    private final Set<SurfaceHolder> shownSurfaces = new HashSet<>();

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A TV has no touch screen: its windows are never in touch mode, so lists show and move
        // their selection with the remote's keys
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The speaker-group backend and flag service replacement; the settings point at it
        SpeakerGroupBackend backend = SpeakerGroupBackend.start(app);
        // Each pair must contain '='; the split keeps everything after the first '=' as the name,
        // so 7=TV=Room adds id 7 named TV=Room.
        for (String pair : list("homeTheaters")) {
            String[] kv = pair.split("=", 2);
            backend.addHomeTheater(kv[0], kv[1]);
        }
        System.out.println("== backend " + backend.url());
        // Media stand-in: every video the app plays lasts 3 s and is ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        for (String feature : list("features")) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        // Values are stored as text; Settings.Global.getInt parses that text, so global=foo=1
        // reads back as the int 1.
        for (String pair : list("global")) {
            String[] kv = pair.split("=", 2);
            Settings.Global.putString(app.getContentResolver(), kv[0], kv[1]);
        }
        for (String pair : list("secure")) {
            String[] kv = pair.split("=", 2);
            Settings.Secure.putString(app.getContentResolver(), kv[0], kv[1]);
        }
        // Each item is file/name=value, split first at '=' and then at the first '/' of the left
        // part. Only booleans are stored as booleans; every other result of value() is stored as
        // its String.valueOf text, so prefs=ui/count=int:3 stores the string "3" and ints:1|2
        // stores "[1, 2]".
        for (String pair : list("prefs")) {
            String[] kv = pair.split("=", 2);
            String[] fileKey = kv[0].split("/", 2);
            Object value = value(kv[1]);
            if (value instanceof Boolean) {
                // Mode 0 is MODE_PRIVATE; commit() writes synchronously, so the values are in
                // place before the component starts.
                app.getSharedPreferences(fileKey[0], 0).edit()
                        .putBoolean(fileKey[1], (Boolean) value).commit();
            } else {
                app.getSharedPreferences(fileKey[0], 0).edit()
                        .putString(fileKey[1], String.valueOf(value)).commit();
            }
        }
        // The default applies only when -Dwifi is absent; -Dwifi= with nothing after it gives the
        // empty name and so no network at all.
        network(System.getProperty("wifi", "HomeNetwork"));
        // The home-audio service stand-in answers the app's bind to com.amazon.whad/.WhadService
        WhadService.WhadBinder whad = (WhadService.WhadBinder)
                Robolectric.setupService(WhadService.class).onBind(new Intent());
        // Registered before the component starts, so when the component binds to that name
        // Robolectric hands over this same binder, and the component shares one state with the
        // whad settings applied below.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.amazon.whad", "com.amazon.whad.WhadService"), whad);
        for (String pair : list("whad")) {
            String[] kv = pair.split("=", 2);
            whad.set(kv[0], kv[1]);
        }

        // A missing or empty -Dcomponent makes Class.forName fail, so the property is required. A
        // leading '.' is relative to the app's package, as in the manifest:
        // .bundle.BundleLaunchService becomes the package name followed by
        // .bundle.BundleLaunchService.
        String name = System.getProperty("component", "");
        if (name.startsWith(".")) {
            name = app.getPackageName() + name;
        }
        Class<?> type = Class.forName(name);
        Intent intent = new Intent(app, type);
        // Kept whole here: an activity or service gets the full text, commas and all, as one
        // action; only the receiver branch splits it.
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        // Extras go in before the scene keys, so a scene_key or presentation_resource_key given in
        // -Dextras is replaced when -Dscene is set.
        for (String pair : list("extras")) {
            String[] kv = pair.split("=", 2);
            putExtra(intent, kv[0], value(kv[1]));
        }
        String sceneTag = System.getProperty("scene", "");
        if (!sceneTag.isEmpty()) {
            // the README's scene flow example: a one-node scene shown by raw/scene_presenter.json
            SceneNode node = new SceneNode();
            node.mTag = sceneTag;
            intent.putExtra("scene_key", SceneRegistry.getInstance().registerSceneNode(node));
            intent.putExtra("presentation_resource_key", R.raw.scene_presenter);
        }
        System.out.println("== start " + type.getSimpleName() + " " + intent);

        // The three kinds are tried in this order; a class that is none of them ends in the
        // exception below.
        if (Activity.class.isAssignableFrom(type)) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
            report(controller.get());
            for (String key : list("keys")) {
                // Once the activity is finishing, the remaining keys are skipped.
                if (controller.get().isFinishing()) {
                    break;
                }
                if (key.startsWith("intent:")) {
                    System.out.println("== " + key);
                    // The copy keeps the start intent's component, extras and scene keys and
                    // replaces only the action, so intent:ACTION delivers the same extras again.
                    controller.newIntent(new Intent(intent).setAction(key.substring(7)));
                } else {
                    press(controller.get(), key);
                }
                report(controller.get());
            }
            if (controller.get().isFinishing()) {
                // As Android does, a finishing activity is stopped and destroyed
                System.out.println("== finished: stop, destroy");
                controller.pause().stop().destroy();
                // Prints, without a screen, what stopping and destroying left behind:
                // notifications, alarms, metrics and intents that left the app.
                report(null);
            }
        } else if (Service.class.isAssignableFrom(type)) {
            @SuppressWarnings("unchecked")
            ServiceController<? extends Service> controller =
                    Robolectric.buildService((Class<? extends Service>) type, intent)
                            .create().startCommand(0, 1);
            // Lets worker threads finish and post back before the foreground notification and the
            // self-stop are read.
            idle();
            ShadowService shadow = shadowOf(controller.get());
            Notification foreground = shadow.getLastForegroundNotification();
            System.out.println("foreground: " + (foreground == null ? "no"
                    : "yes, " + foreground.extras.getCharSequence(Notification.EXTRA_TITLE)));
            System.out.println("stopped itself: " + shadow.isStoppedBySelf());
            report(null);
        } else if (BroadcastReceiver.class.isAssignableFrom(type)) {
            // A receiver gets each of the comma-separated actions in turn
            for (String each : action.split(",")) {
                // The same intent is reused and only its action changes; its extras stay, and its
                // explicit component keeps addressing this receiver.
                intent.setAction(each.isEmpty() ? null : each);
                System.out.println("== broadcast " + each);
                app.sendBroadcast(intent);
                idle();
                report(null);
            }
        } else {
            throw new IllegalArgumentException(name + " is no activity, service or receiver");
        }
    }

    /**
     * The device's network: Wi-Fi with the given name at 192.168.1.20 on this machine's first
     * interface that has a MAC address; none when the name is empty.
     */
    private void network(String ssid) throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Cleared first, so that only the network set here, or none, is left.
        shadowOf(cm).clearAllNetworks();
        if (ssid.isEmpty()) {
            // With no name there is no active network, as on a device without a connection, and no
            // Wi-Fi info is set.
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LinkProperties link = new LinkProperties();
        // Interfaces without a hardware address, loopback among them, are passed over. Only the
        // first one with a MAC is kept, because the name is set only while it is still null; with
        // no such interface the link has no interface name.
        for (NetworkInterface netif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (link.getInterfaceName() == null && netif.getHardwareAddress() != null) {
                link.setInterfaceName(netif.getName());
            }
        }
        shadowOf(cm).setLinkProperties(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI), link);
        WifiManager wm = app.getSystemService(WifiManager.class);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps a plain-text SSID inside double quotes.
        config.SSID = "\"" + ssid + "\"";
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The id that addNetwork gives the configuration becomes the current connection's network
        // id, tying the two together.
        shadowOf(info).setNetworkId(wm.addNetwork(config));
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(wm).setConnectionInfo(info);
    }

    private void press(Activity activity, String key) {
        // Key names are keycode names without the KEYCODE_ prefix, so DPAD_CENTER becomes
        // KEYCODE_DPAD_CENTER.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        System.out.println("== key " + key);
        // Only the down event's result decides whether the focus fallback below runs; the up event
        // always follows, so views see a full press.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // An arrow key that no view took moves the focus, as Android's window does
        int direction = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // Read after the key is dispatched, so it reflects any focus change the key already made.
        View focused = activity.getWindow().getDecorView().findFocus();
        // With nothing focused, the window first gives the focus to its default view
        if (!handled && direction != 0 && focused == null) {
            activity.getWindow().getDecorView().restoreDefaultFocus();
        } else if (!handled && direction != 0) {
            // With no view in that direction, focusSearch gives null and the focus stays where it
            // is.
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        // Half a second passes after each key, so that short debounces (a details pane) settle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void report(Activity activity) throws Exception {
        // Idles first, so posted work and worker results land before the screen is read.
        idle();
        step++;
        if (activity != null) {
            // Runs before the texts are read, since surfaceCreated callbacks and the idle after
            // them can change what the screen shows.
            showSurfaces(activity.getWindow().getDecorView());
            System.out.println("-- screen " + step + (activity.isFinishing() ? " (finishing)" : ""));
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            for (String text : texts) {
                System.out.println("   " + text);
            }
            // Only a focused TextView's text or an AdapterView's selected item, by its toString,
            // is printed; focus on any other view prints no line.
            View focused = root.findFocus();
            if (focused instanceof TextView) {
                System.out.println("   [focus] " + ((TextView) focused).getText());
            } else if (focused instanceof AdapterView
                    && ((AdapterView<?>) focused).getSelectedItem() != null) {
                System.out.println("   [focus] " + ((AdapterView<?>) focused).getSelectedItem());
            }
            screenshot(root);
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Active notifications are not cleared here, so one that stays posted is printed again at
        // every step.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("   notification " + posted.getId() + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            // The intent that a tap would send, read out of the PendingIntent, with its extras.
            if (n.contentIntent != null) {
                System.out.println("     tap: " + shadowOf(n.contentIntent).getSavedIntent()
                        + " " + shadowOf(n.contentIntent).getSavedIntent().getExtras());
            }
        }
        // Each alarm's delay is shown in whole seconds, rounded toward zero by integer division:
        // 90 500 ms ahead prints 90 s. Alarms are not cleared, so a scheduled alarm is listed at
        // every later step.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            System.out.println("   alarm in " + (alarm.getTriggerAtMs() - System.currentTimeMillis())
                    / 1000 + " s: " + shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        // What the metrics clients' stand-ins took in since the last step
        for (com.amazon.minerva.client.api.MetricEvent event : AmazonMinerva.UPLOADED) {
            System.out.println("   minerva " + event.programId + " " + event.schemaId + " "
                    + event.longs + " " + event.strings);
        }
        AmazonMinerva.UPLOADED.clear();
        for (com.amazon.client.metrics.MetricEvent event : AndroidMetricsFactoryImpl.RECORDED) {
            System.out.println("   dcm " + event.program + "/" + event.source + " "
                    + event.counters + " " + event.strings);
        }
        AndroidMetricsFactoryImpl.RECORDED.clear();
        Intent started;
        // getNextStartedActivity and getNextStartedService remove what they return, so each
        // started intent is printed once; the broadcast list is cleared after printing for the
        // same reason.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("   started activity: " + started);
        }
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("   started service: " + started);
        }
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("   broadcast: " + sent);
        }
        shadowOf(app).clearBroadcastIntents();
    }

    // A surface view's surface exists once it shows: its holder's callbacks hear of it
    private void showSurfaces(View view) {
        // Only visible SurfaceViews count; a hidden one is reached again in a later report and is
        // called back once it shows.
        if (view instanceof SurfaceView && view.isShown()) {
            ShadowSurfaceView shadow = Shadow.extract(view);
            SurfaceHolder holder = shadow.getFakeSurfaceHolder();
            if (shownSurfaces.add(holder)) {
                for (SurfaceHolder.Callback callback : shadow.getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
                // Idles only after a new surface, so the work its callbacks post runs before the
                // rest of the report.
                idle();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Collects depth-first in child order. A view that is not shown is skipped along with its
     * whole subtree, and empty texts are left out; buttons and edit fields are TextViews, so their
     * labels and contents appear too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private void screenshot(View root) throws Exception {
        // A window not yet laid out has size 0 and gives no screenshot; the screen's texts are
        // still printed.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The native graphics mode set on the class is what makes this draw real pixels into the
        // bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        // Files are named by step, so a later run overwrites the same names, while files from an
        // earlier, longer run stay in the folder.
        File file = new File(dir, "screen-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    /**
     * Checks run in this order and compare case-sensitively. Only exact true and false become
     * booleans ("True" stays a string), so the string "true" needs str:true; int:12 gives 12, and
     * int:x fails with NumberFormatException.
     */
    private Object value(String text) {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        if (text.startsWith("int:")) {
            return Integer.valueOf(text.substring(4));
        }
        if (text.startsWith("str:")) {
            return text.substring(4);
        }
        if (text.startsWith("ints:") || text.startsWith("strings:")) {
            ArrayList<Object> items = new ArrayList<>();
            // Items follow the first ':' and are split at '|', escaped because split takes a
            // regular expression. ints:1|2 gives the Integer list [1, 2] and strings:a|b gives [a,
            // b]; ints: with nothing after it fails on the empty item, while strings: gives one
            // empty string.
            for (String item : text.substring(text.indexOf(':') + 1).split("\\|")) {
                items.add(text.startsWith("ints:") ? Integer.valueOf(item) : item);
            }
            return items;
        }
        if (text.startsWith("broadcast:")) {
            // Both kinds use request code 0 and no flags, and the target is limited to the app's
            // package. Two broadcast: extras with the same action therefore yield equal
            // PendingIntents.
            Intent target = new Intent(text.substring(10)).setPackage(app.getPackageName());
            return PendingIntent.getBroadcast(app, 0, target, 0);
        }
        if (text.startsWith("pending:")) {
            Intent target = new Intent(text.substring(8)).setPackage(app.getPackageName());
            return PendingIntent.getActivity(app, 0, target, 0);
        }
        return text;
    }

    private static void putExtra(Intent intent, String name, Object value) {
        // Picks the typed overload for each value: the ArrayList goes in as a Serializable extra,
        // and the last branch's cast holds because value() returns a String in every other case.
        if (value instanceof Boolean) {
            intent.putExtra(name, (Boolean) value);
        } else if (value instanceof Integer) {
            intent.putExtra(name, (Integer) value);
        } else if (value instanceof PendingIntent) {
            intent.putExtra(name, (PendingIntent) value);
        } else if (value instanceof ArrayList) {
            intent.putExtra(name, (ArrayList<?>) value);
        } else {
            intent.putExtra(name, (String) value);
        }
    }

    /**
     * Trims each item and drops empty ones, so " a, ,b " gives [a, b], and a missing property
     * gives an empty list, over which every loop does nothing.
     */
    private static List<String> list(String property) {
        List<String> items = new ArrayList<>();
        for (String item : System.getProperty(property, "").split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    // Lets about 2 s pass on the main looper's clock while the app's worker threads (backend
    // calls) run and post back
    private static void idle() {
        // Twenty rounds of 100 ms of looper time, each followed by 25 ms of real sleep, give
        // worker threads about half a second of wall time in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
