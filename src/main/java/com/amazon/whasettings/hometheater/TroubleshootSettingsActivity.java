/*
 * Builds a settings screen that lists four troubleshooting topics plus an entry that reopens
 * home-theater pairing in edit mode, and launches the matching activity when one is chosen.
 * createLayout nests the five LayoutGetter fields under a single header. Each getter builds one
 * action whose intent names an explicit component and action string, and TroubleshootActivity maps
 * that action string to its page. onActionClicked starts the intent of any intent-type action and
 * records an extra metric only for the edit entry. onCreate records a launch metric carrying the
 * Ingress extra the screen was opened with.
 */
package com.amazon.whasettings.hometheater;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.whasettings.R;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.HashMap;

public class TroubleshootSettingsActivity extends SettingsLayoutActivity {
    public static final String TAG = LogUtil.getTag(TroubleshootSettingsActivity.class);

    /**
     * Each get() call builds a new intent and action. The action string is what
     * TroubleshootActivity switches on, and the third builder argument is the row's key.
     */
    public final Layout.LayoutGetter mNetworkErrorLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Resources resources = getResources();
            final String HOME_THEATER_PACKAGE_NAME = "com.amazon.whasettings";
            final String TROUBLESHOOT_ACTIVITY_NAME =
                    "com.amazon.whasettings.hometheater.TroubleshootActivity";
            Intent action_intent = (new Intent())
                    .setClassName(HOME_THEATER_PACKAGE_NAME, TROUBLESHOOT_ACTIVITY_NAME)
                    .setAction("com.amazon.whasettings.troubleshooting.action.NETWORK_ERROR");
            return (new Layout()).add((new Layout.Action.Builder(resources, action_intent,
                    "home_theater_troubleshooting_network_error_key"))
                    .title(R.string.home_theater_troubleshoot_network_error_title)
                    .detailsPane(R.string.home_theater_troubleshoot_network_error_description)
                    .build());
        }
    };

    /**
     * Follows the network-error pattern but sends DEVICE_OFFLINE, with its own key and strings.
     */
    public final Layout.LayoutGetter mDeviceOfflineLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Resources resources = getResources();
            final String HOME_THEATER_PACKAGE_NAME = "com.amazon.whasettings";
            final String TROUBLESHOOT_ACTIVITY_NAME =
                    "com.amazon.whasettings.hometheater.TroubleshootActivity";
            Intent action_intent = (new Intent())
                    .setClassName(HOME_THEATER_PACKAGE_NAME, TROUBLESHOOT_ACTIVITY_NAME)
                    .setAction("com.amazon.whasettings.troubleshooting.action.DEVICE_OFFLINE");
            return (new Layout()).add((new Layout.Action.Builder(resources, action_intent,
                    "home_theater_troubleshooting_device_offline_key"))
                    .title(R.string.home_theater_troubleshoot_device_offline_title)
                    .detailsPane(R.string.home_theater_troubleshoot_device_offline_description)
                    .build());
        }
    };

    /**
     * Follows the same pattern for CONTENT_PLAYBACK_ISSUES.
     */
    public final Layout.LayoutGetter mContentPlaybackLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Resources resources = getResources();
            final String HOME_THEATER_PACKAGE_NAME = "com.amazon.whasettings";
            final String TROUBLESHOOT_ACTIVITY_NAME =
                    "com.amazon.whasettings.hometheater.TroubleshootActivity";
            Intent action_intent = (new Intent())
                    .setClassName(HOME_THEATER_PACKAGE_NAME, TROUBLESHOOT_ACTIVITY_NAME)
                    .setAction("com.amazon.whasettings.troubleshooting.action.CONTENT_PLAYBACK_ISSUES");
            return (new Layout()).add((new Layout.Action.Builder(resources, action_intent,
                    "home_theater_troubleshooting_content_playback_issues_key"))
                    .title(R.string.home_theater_troubleshoot_content_playback_title)
                    .detailsPane(R.string.home_theater_troubleshoot_content_playback_description)
                    .build());
        }
    };

    /**
     * Follows the same pattern for HDMI_ISSUES, reusing the HDMI ARC title and description
     * strings.
     */
    public final Layout.LayoutGetter mHdmiIssuesLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Resources resources = getResources();
            final String HOME_THEATER_PACKAGE_NAME = "com.amazon.whasettings";
            final String TROUBLESHOOT_ACTIVITY_NAME =
                    "com.amazon.whasettings.hometheater.TroubleshootActivity";
            Intent action_intent = (new Intent())
                    .setClassName(HOME_THEATER_PACKAGE_NAME, TROUBLESHOOT_ACTIVITY_NAME)
                    .setAction("com.amazon.whasettings.troubleshooting.action.HDMI_ISSUES");
            return (new Layout()).add((new Layout.Action.Builder(resources, action_intent,
                    "home_theater_troubleshooting_hdmi_issues_key"))
                    .title(R.string.home_theater_troubleshoot_hdmi_arc_title)
                    .detailsPane(R.string.home_theater_troubleshoot_hdmi_arc_description)
                    .build());
        }
    };

    /**
     * Unlike the other four entries, this one targets the pairing activity with the EDIT action
     * and an Ingress extra of "manual". onActionClicked recognises this entry by that action
     * string when it records the edit metric.
     */
    public final Layout.LayoutGetter mEditHomeTheaterLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Resources resources = getResources();
            final String HOME_THEATER_PAIRING_PACKAGE_NAME = "com.amazon.whasettings";
            final String HOME_THEATER_PAIRING_ACTIVITY_NAME =
                    "com.amazon.whasettings.pairing.HomeTheaterPairingActivity";
            Intent action_intent = (new Intent())
                    .setClassName(HOME_THEATER_PAIRING_PACKAGE_NAME, HOME_THEATER_PAIRING_ACTIVITY_NAME)
                    .setAction("com.amazon.whasettings.pairing.action.EDIT")
                    .putExtra("Ingress", "manual");
            return (new Layout()).add((new Layout.Action.Builder(resources, action_intent,
                    "home_theater_troubleshooting_edit_aht_key"))
                    .title(R.string.home_theater_troubleshoot_edit_aht_title)
                    .detailsPane(R.string.home_theater_edit_description)
                    .build());
        }
    };

    @Override
    public final Layout createLayout() {
        final Resources resources = getResources();
        final String HEADER_ID = "home_theater_tuple_key";
        final String HEADER_TITLE = resources.getString(R.string.home_theater_troubleshoot_title);
        return (new Layout()).add(
                (new Layout.Header.Builder(resources, HEADER_ID))
                        .icon(resources.getDrawable(R.drawable.icon_display_and_sound))
                        .title(R.string.display_and_sounds_card)
                        .headerTitle(HEADER_TITLE)
                        .addChild(new Layout.LayoutGetter() {
                            @Override
                            public Layout get() {
                                return (new Layout())
                                        .add(mNetworkErrorLayoutGetter)
                                        .add(mDeviceOfflineLayoutGetter)
                                        .add(mContentPlaybackLayoutGetter)
                                        .add(mHdmiIssuesLayoutGetter)
                                        .add(mEditHomeTheaterLayoutGetter);
                            }
                        })
                        .build()
        );
    }

    @Override
    public final void onActionClicked(Layout.Action action) {
        // The superclass handles the click first; this method then dispatches on the action id.
        super.onActionClicked(action);
        switch (action.getActionId()) {
            // Only actions whose id equals Layout.Action.ACTION_INTENT are launched; any other id
            // is only logged.
            case TROUBLESHOOT_ACTION_ID:
                Layout.Appearance appearance = action.getAppearance();
                Intent intent = action.getIntent();
                if (intent != null) {
                    try {
                        Log.i(TAG, String.format("onActionClicked - action with actionId:%d intent:%s " +
                                "received, starting activity\n", action.getActionId(), intent));
                        // The metric comes after startActivity, so when the target is missing the
                        // ActivityNotFoundException skips the metric and only the error is logged.
                        startActivity(intent);
                        // Only the edit entry records a click metric here, with Ingress "edit".
                        // The four topic entries are counted in TroubleshootActivity.onCreate, so
                        // each click is counted once.
                        if (intent.getAction().equals("com.amazon.whasettings.pairing.action.EDIT")) {
                            HashMap<String, String> edit_metadata = new HashMap<>();
                            edit_metadata.put("Ingress", "edit");
                            Log.i(TAG, "troubleshooting activity metadata " + edit_metadata.get("Ingress"));
                            MetricsUtil.recordCounterMetric(getApplicationContext(),
                                    "ffp_on_ftv",
                                    "uxme/2/03330403",
                                    "AhtStaticTroubleshootingOptionClicked",
                                    edit_metadata
                            );
                        }
                    } catch (ActivityNotFoundException exception) {
                        // The action's appearance title names the entry in the log, because the
                        // intent itself could not be resolved.
                        Log.e(TAG, "intent for (" + appearance.getTitle() + ") not found:",
                                exception);
                    }
                } else {
                    Log.e(TAG, "null intent for: " + appearance.getTitle());
                }
                break;
            default:
                Log.i(TAG, String.format("onActionClicked - unhandled action: actionId:%d\n",
                        action.getActionId()));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final HashMap<String, String> metadata = new HashMap<>();
        // Without extras the launch metric is still recorded, with empty metadata. If extras exist
        // but lack Ingress, getString returns null and the map stores Ingress mapped to null.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            metadata.put("Ingress", extras.getString("Ingress"));
            Log.i(TAG, "troubleshooting INGRESS " + metadata.get("Ingress"));
        }
        // Recorded on every onCreate, including recreation after a configuration change;
        // TroubleshootActivity, by contrast, guards its metric on savedInstanceState.
        MetricsUtil.recordCounterMetric(getApplicationContext(),
                "ffp_on_ftv",
                "41xe/2/03330403",
                "AhtStaticTroubleshootingLaunched",
                metadata
        );
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * This must be a compile-time constant, because it is used as a case label in onActionClicked.
     */
    private static final int TROUBLESHOOT_ACTION_ID = Layout.Action.ACTION_INTENT;
}
