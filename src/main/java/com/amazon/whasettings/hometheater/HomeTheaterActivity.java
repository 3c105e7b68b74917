/*
 * Builds and drives a settings screen for a home theater setup that is controlled through a bound
 * WHAD service. createLayout makes one header whose only child, HomeTheaterLayoutGetter, creates
 * seven section getters (setup, gaming mode, ARC setup, quality, AVLS tuning, edit, troubleshoot)
 * and stores each in an activity field. Every section reads the shared HomeAudioManager to decide
 * whether it appears and which option starts selected; a missing service connection or a
 * RemoteException falls back to fixed defaults. Option clicks go through onSelectionItemClicked to
 * the manager's setters, record a counter metric, then go back and call refreshView. Listener
 * callbacks, a finish-pairing broadcast and onResume also call refreshView, and the quality and
 * ARC readers prefer the manager's last-set state over the service for a limited number of
 * refreshes.
 */
package com.amazon.whasettings.hometheater;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.settingslib.details.TextDetailsFragment;
import com.amazon.whad.api.ClusterData;
import com.amazon.whad.api.IWholeHomeAudioServiceAPI;
import com.amazon.whasettings.R;
import com.amazon.whasettings.hometheater.view.SettingSidePaneFragment;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.HashMap;

/**
 * Displays and captures user input for Home Theater settings.
 */
public class HomeTheaterActivity extends SettingsLayoutActivity {
    /**
     * Built from the class by LogUtil; the static nested getters also log under this tag, while
     * WHAD reads log under HomeAudioManager.TAG instead.
     */
    public static final String TAG = LogUtil.getTag(HomeTheaterActivity.class);

    /**
     * Each count is the number of enum constants and is passed to SelectionGroup.Builder. The
     * quality count stays 4 even on Config_B (three options) or Config_C (two options).
     */
    public static final int GAMING_MODE_OPTION_COUNT = GamingModeOption.values().length;
    public static final int QUALITY_OPTION_COUNT = QualityOption.values().length;
    public static final int ARC_SETUP_OPTION_COUNT = ArcSetupOption.values().length;

    /**
     * Used by qualityValue when a reading falls in none of its bands, such as 0.0, a negative
     * value or anything above 1.0.
     */
    public static final QualityOption QUALITY_OPTION_DEFAULT = QualityOption.Multichannel_High;
    /**
     * A 1-based position in HardwareConfigOption, not an option id: hardwareConfig returns
     * values()[3 - 1], which is Config_C (1007 + 1 = 1008), whenever there is no HomeAudioManager.
     */
    public static final int HARDWARE_CONFIG_DEFAULT = 3;

    //Broadcast Action
    private static final String FINISH_HOME_THEATER_PAIRING_ACTIVITY = "finish_home_theater_pairing_activity";

    /**
     * Assigned in createLayout; refreshView dereferences it first, so it must exist before the
     * first refresh.
     */
    public HomeTheaterLayoutGetter mHomeTheaterLayoutGetter;

    /** Listener handles AHT state change. */
    public final IHomeTheaterModeChangeListener mHomeTheaterModeChangeListener =
            new IHomeTheaterModeChangeListener() {
                @Override
                public void onHomeTheaterModeChange(final boolean isHomeTheaterRole) {
                    // The tuple role decides which sections exist (pairing setup versus gaming,
                    // ARC, quality, edit and so on), so a full refreshView is needed rather than
                    // updating a single item.
                    Log.i(TAG, String.format("Home Theater changed: %s.",
                            (isHomeTheaterRole ? "Home Theater Tuple" : "NOT a Home Theater Tuple")));
                    refreshView();
                }
            };

    /** Listener handles AHT config change. */
    public final IHomeTheaterAudioConfigChangeListener mHomeTheaterAudioConfigChangeListener =
            new IHomeTheaterAudioConfigChangeListener() {
                @Override
                public void onHomeTheaterAudioConfigChange(final int config) {
                    // A changed config can change which quality options apply, since
                    // QualityLayoutGetter and mQualityDetailsProvider both branch on
                    // hardwareConfig.
                    Log.i(TAG, String.format("Home Theater config changed: %d.", config));
                    refreshView();
                }
            };

    /* Manages access to WHAD service.*/
    public HomeAudioManager mHomeAudioManager;

    /** Receiver for broadCast on finishing setup activity. */
    public final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Registered in onCreate with a filter for this action alone; the check keeps the
            // refresh tied to the end of the pairing flow that HomeTheaterSetupLayoutGetter and
            // HomeTheaterEditLayoutGetter launch.
            if(FINISH_HOME_THEATER_PAIRING_ACTIVITY.equals(intent.getAction())) {
                refreshView();
            }
        }
    };

    /** Custom details provider for Gaming Mode options. */
    public final Layout.DetailsProvider mGamingModeDetailsProvider = new Layout.DetailsProvider() {
        @Override
        public Fragment createFragment(final Layout.LayoutTreeNode node,
                                       final int optionId) {

            // Stays in effect only for an option id that neither case matches.
            int descriptionId = R.string.home_theater_error_description;

            // optionId is the hovered option's ID, so these cases must follow the
            // GamingModeOption values. Any other ID shows the error description and is logged.
            switch (optionId) {
                // 1000 is GamingModeOption.Off.value and 1001 is On.value; the strings describe
                // the hovered choice, not the current state.
                case 1000:
                    descriptionId = R.string.home_theater_gaming_mode_off_hovered;
                    break;
                case 1001:
                    descriptionId = R.string.home_theater_gaming_mode_on_hovered;
                    break;
                default:
                    Log.e(TAG, (new StringBuilder())
                            .append("createFragment - unsupported option: ")
                            .append(optionId)
                            .append("\n")
                            .toString());
                    break;
            }
            // getString resolves against the enclosing activity, so the text follows the
            // activity's current locale.
            return TextDetailsFragment
                    .newInstance(getString(descriptionId));
        }
    };

    /** Custom details provider for Quality options. */
    public final Layout.DetailsProvider mQualityDetailsProvider = new Layout.DetailsProvider() {
        @Override
        public Fragment createFragment(final Layout.LayoutTreeNode node,
                                       final int optionId) {

            int descriptionId = R.string.home_theater_error_description;
            // Read once per hover, so each description can trigger a WHAD getHardwareConfiguration
            // call.
            final int hardwareConfig = HomeTheaterActivity.this.hardwareConfig();

            // Ids 1002 to 1005 are the QualityOption values. Each picks its text by hardware
            // config: Config_C and Config_B get their own strings, and everything else, including
            // Config_A, gets the config A text.
            switch (optionId) {
                case 1002:
                    if(hardwareConfig == HardwareConfigOption.Config_C.value) {
                        descriptionId = R.string.home_theater_quality_multichannel_high_description_config_C;
                    }
                    else if(hardwareConfig == HardwareConfigOption.Config_B.value) {
                        descriptionId = R.string.home_theater_quality_multichannel_high_description_config_B;
                    }
                    else { // default Config A
                        descriptionId = R.string.home_theater_quality_multichannel_high_description_config_A;
                    }
                    break;
                case 1003:
                    if(hardwareConfig == HardwareConfigOption.Config_C.value) {
                        descriptionId = R.string.home_theater_quality_multichannel_low_description_config_C;
                    }
                    else if(hardwareConfig == HardwareConfigOption.Config_B.value) {
                        descriptionId = R.string.home_theater_quality_multichannel_low_description_config_B;
                    }
                    else { // default Config A
                        descriptionId = R.string.home_theater_quality_multichannel_low_description_config_A;
                    }
                    break;
                case 1004:
                    if(hardwareConfig == HardwareConfigOption.Config_C.value) {
                        descriptionId = R.string.home_theater_quality_stereo_high_description_config_C;
                    } 
                    else if(hardwareConfig == HardwareConfigOption.Config_B.value) {
                        descriptionId = R.string.home_theater_quality_stereo_high_description_config_B;
                    }
                    else { // default Config A
                        descriptionId = R.string.home_theater_quality_stereo_high_description_config_A;
                    }
                    break;
                case 1005:
                    if(hardwareConfig == HardwareConfigOption.Config_C.value) {
                        descriptionId = R.string.home_theater_quality_stereo_low_description_config_C;
                    }
                    else if(hardwareConfig == HardwareConfigOption.Config_B.value) {
                        descriptionId = R.string.home_theater_quality_stereo_low_description_config_B;
                    }
                    else { // default Config A
                        descriptionId = R.string.home_theater_quality_stereo_low_description_config_A;
                    }
                    break;
                // Reached for ids outside 1002 to 1005, for example an ARC id if this provider
                // were attached to the wrong group.
                default:
                    Log.e(TAG, (new StringBuilder())
                            .append("createFragment - unsupported option: ")
                            .append(optionId)
                            .append("\n")
                            .toString());
                    break;
            }
            return TextDetailsFragment
                    .newInstance(getString(descriptionId));
        }
    };

    /** Custom details provider for Avls Tuning option. */
    public final Layout.DetailsProvider mAvlsTuningDetailsProvider = new Layout.DetailsProvider() {
      @Override
      public Fragment createFragment(final Layout.LayoutTreeNode node,
                                     final int id){

          // The node and id are ignored, so every item using this provider shows the same text.
          return TextDetailsFragment
                  .newInstance(getString(R.string.home_theater_avls_tuning_description));
      }
    };

    /** Custom details provider for ARC Setup. */
    public final ArcSetupDetailsProvider mArcSetupDetailsProvider = new ArcSetupDetailsProvider();

    /** Custom details provider for ARC Setup selection group. */
    public final Layout.DetailsProvider mArcSetupSelectionGroupDetailsProvider = new Layout.DetailsProvider() {
        @Override
        public Fragment createFragment(final Layout.LayoutTreeNode node,
                                       final int optionId) {
            // Zero marks "no suffix", since the suffix string is only looked up when gaming mode
            // is on.
            int descriptionId = 0;
            if (HomeTheaterActivity.this.mHomeAudioManager.getGamingMode()) {
                descriptionId = R.string.home_theater_arc_setup_description_gaming_enabled;
            }
            // The two strings are joined with no separator. With gaming mode off the result is
            // just the base ARC description; with it on, the gaming-enabled text follows directly.
            return TextDetailsFragment.newInstance(String.format("%s%s",
                    getString(R.string.home_theater_arc_setup_description),
                    (descriptionId == 0) ?
                        "" : getString(descriptionId)
                    ));
        }
    };

    /** Custom details provider for Repair AHT option. */
    public final RepairAhtDetailsProvider mRepairAhtDetailsProvider = new RepairAhtDetailsProvider();


    /** Child layout getters. */
    public Layout.LayoutGetter mHomeTheaterSetupLayoutGetter;
    /**
     * These six are assigned only in HomeTheaterLayoutGetter.get and replaced with new instances
     * each time it runs.
     */
    public Layout.LayoutGetter mGamingModeLayoutGetter;
    public Layout.LayoutGetter mQualityLayoutGetter;
    public Layout.LayoutGetter mAvlsTuningLayoutGetter;
    public Layout.LayoutGetter mArcSetupLayoutGetter;
    public Layout.LayoutGetter mHomeTheaterEditLayoutGetter;
    public Layout.LayoutGetter mTroubleshootHomeTheaterLayoutGetter;

    /**
     * Steps run in order: create the manager, bind it, attach both listeners, register the
     * receiver, then refresh. The listeners are added straight into the manager's public lists,
     * and onDestroy removes exactly these instances.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Setting up connection to the WHA daemon. */
        mHomeAudioManager = new HomeAudioManager(getApplicationContext());
        Log.i(TAG, "HomeAudioManager created.");

        // Until the connection completes, mWholeHomeAudioServiceAPI is null and every section
        // getter uses its logged default (no ARC section, quality 1.0, raw hardware config 2, and
        // so on).
        mHomeAudioManager.bindService();
        mHomeAudioManager.mHTTModeChangeListeners.add(mHomeTheaterModeChangeListener);
        mHomeAudioManager.mConfigChangeListeners.add(mHomeTheaterAudioConfigChangeListener);

        final IntentFilter intentFilter = new IntentFilter(FINISH_HOME_THEATER_PAIRING_ACTIVITY);
        // Paired with unregisterReceiver in onDestroy; registering again without unregistering
        // would leak the receiver.
        registerReceiver(broadcastReceiver, intentFilter);

        refreshView();
    }

    @Override
    public final void onDestroy() {
        // Teardown mirrors onCreate: listeners come off before the unbind, then the receiver is
        // unregistered, and super.onDestroy runs last.
        mHomeAudioManager.mHTTModeChangeListeners.remove(mHomeTheaterModeChangeListener);
        mHomeAudioManager.mConfigChangeListeners.remove(mHomeTheaterAudioConfigChangeListener);
        mHomeAudioManager.unbindService();
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        Log.i(TAG, "onResume called");
        // Refreshing before super.onResume picks up changes made elsewhere, for example in the
        // pairing, edit or troubleshoot activities started from this screen.
        refreshView();
        super.onResume();
    }

    @Override
    public final Layout createLayout() {
        Resources resources = getResources();

        // The header key, icon, titles and intent action identify this screen's top entry. The
        // builder's title and the appearance's mHeaderTitle are set from two different strings.
        Layout.Header.Builder headerBuilder = new Layout.Header.Builder(resources, "home_theater_tuple_key");
        Layout.Header header = headerBuilder.mHeader;
        header.mAppearance.mIcon = resources.getDrawable(R.drawable.icon_display_and_sound);
        headerBuilder.title(R.string.display_and_sounds_card);
        header.mAppearance.mHeaderTitle = resources.getString(R.string.home_theater_setting);
        headerBuilder.intentAction("com.amazon.device.settings.action.HOME_THEATER_TUPLE");

        // The only child. Its get() builds the section getters, so those fields stay null until
        // the settings library asks this getter for its layout.
        mHomeTheaterLayoutGetter = new HomeTheaterLayoutGetter(HomeTheaterActivity.this);
        mHomeTheaterLayoutGetter.mParent = header;
        header.mChildren.add(mHomeTheaterLayoutGetter);

        Layout layout = new Layout();
        // The header is the top node of the tree, so it has no parent; the section getters do the
        // same with their own headers.
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
    }

    @Override
    public final void onActionClicked(Layout.Action clickedAction) {
        super.onActionClicked(clickedAction);

        // Filled with up to two entries, "Action" and "Component", and sent as the metric's
        // attributes; a missing action is simply left out.
        final HashMap<String, String> mapActions = new HashMap<String, String>();

        int actionId = clickedAction.mActionId;
        switch (actionId) {
            case Layout.Action.ACTION_INTENT:
                Layout.Appearance appearance = clickedAction.mAppearance;
                Intent intent = clickedAction.mIntent;

                if(intent != null) {
                    try {
                        Log.i(TAG, String.format(
                                "onActionClicked - action with actionId:%d intent:%s received, starting activity\n",
                                actionId, intent));

                        String action = intent.getAction();
                        String componentShortString = intent.getComponent().flattenToShortString();
                        if(action != null) {
                            mapActions.put("Action", action);
                        }
                        if(componentShortString!= null) {
                            mapActions.put("Component", componentShortString);
                        }

                        // Recorded before startActivity, so a click is counted even when the start
                        // then fails with ActivityNotFoundException.
                        MetricsUtil.recordCounterMetric(getApplicationContext(),
                                "aht_settings",
                                "ihpw/2/02330403",
                                "SettingActionClicked",
                                mapActions);

                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Only ActivityNotFoundException is caught; the item's title identifies
                        // which entry's intent could not be resolved.
                        Log.e(TAG, "intent for (" + appearance.mTitle + ") not found:", e);
                    }
                } else {
                    Log.e(TAG, "null intent for: " + appearance.mTitle);
                }
                break;
            default:
                // Any other action id is only logged; the base class already saw it in
                // super.onActionClicked.
                Log.i(TAG, String.format("onActionClicked - unhandled action: actionId:%d\n", actionId));
        }
    }

    @Override
    public final void onSelectionItemClicked(final Layout.SelectionGroup selectionGroup,
                                             final int selectedOptionId) {
        // The raw id alone picks the branch, so ids must stay unique across the enums: gaming 1000
        // to 1001, quality 1002 to 1005, ARC 1009 to 1010. An unmatched id skips the switch but
        // still goes back and refreshes.
        final Context context = getApplicationContext();

        switch (selectedOptionId) {
            case 1000:
                Log.i(TAG, String.format("Setting Gaming Mode to %s.",
                        GamingModeOption.Off));
                try {
                    // The metric below sits outside the try, so it is recorded even when the
                    // service call fails.
                    mHomeAudioManager.setGamingMode(false);
                } catch (RemoteException e) {
                    Log.e(TAG, "Could not contact WHAD to set Gaming Audio mode.", e);
                }
                MetricsUtil.recordCounterMetric(context,
                                                "aht_settings",
                                                "o815/2/03330403",
                                                "GamingModeDisabledOptionClicked",
                                                null);
                break;
            case 1001:
                Log.i(TAG, String.format("Setting Gaming Mode to %s.",
                        GamingModeOption.On));
                try {
                    mHomeAudioManager.setGamingMode(true);
                } catch (RemoteException e) {
                    Log.e(TAG, "Could not contact WHAD to set Gaming Audio mode.", e);
                }
                MetricsUtil.recordCounterMetric(context,
                                                "aht_settings",
                                                "zp89/2/02330403",
                                                "GamingModeEnabledOptionClicked",
                                                null);
                break;
            case 1002:
                Log.i(TAG, String.format("Setting Quality to %s.",
                        QualityOption.Multichannel_High));
                // setQuality turns the option into a level, for example Multichannel_High into 1.0
                // and Stereo_Low into 0.25, and swallows RemoteException itself.
                setQuality(QualityOption.Multichannel_High);
                MetricsUtil.recordCounterMetric(context,
                                                "aht_settings",
                                                "sgz0/2/02330403",
                                                "QualityMultichannelHighOptionClicked",
                                                null);
                break;
            case 1003:
                Log.i(TAG, String.format("Setting Quality to %s.",
                        QualityOption.Multichannel_Low));
                setQuality(QualityOption.Multichannel_Low);
                MetricsUtil.recordCounterMetric(context,
                                                "aht_settings",
                                                "if8y/2/02330403",
                                                "QualityMultichannelLowOptionClicked",
                                                null);
                break;
            case 1004:
                Log.i(TAG, String.format("Setting Quality to %s.",
                        QualityOption.Stereo_High));
                setQuality(QualityOption.Stereo_High);
                MetricsUtil.recordCounterMetric(context,
                                                "aht_settings",
                                                "4b7x/2/02330403",
                                                "QualityStereoHighOptionClicked",
                                                null);
                break;
            case 1005:
                Log.i(TAG, String.format("Setting Quality to %s.",
                        QualityOption.Stereo_Low));
                setQuality(QualityOption.Stereo_Low);
                MetricsUtil.recordCounterMetric(context,
                                                "aht_settings",
                                                "l7fw/2/02330403",
                                                "QualityStereoLowOptionClicked",
                                                null);
                break;
            case 1009:
                Log.i(TAG, String.format("Setting ARC Setup to %s.",
                        ArcSetupOption.Enabled));
                // setArcSetup calls the service directly and caches the new state only if that
                // call returns.
                setArcSetup(ArcSetupOption.Enabled);
                MetricsUtil.recordCounterMetric(context,
                        "aht_settings",
                        "20dh/2/03330403",
                        "ArcSetupEnabledOptionClicked",
                        null);
                break;
            case 1010:
                Log.i(TAG, String.format("Setting ARC Setup to %s.",
                        ArcSetupOption.Disabled));
                setArcSetup(ArcSetupOption.Disabled);
                MetricsUtil.recordCounterMetric(context,
                        "aht_settings",
                        "qyza/2/02330403",
                        "ArcSetupDisabledOptionClicked",
                        null);
                break;
        }

        // Going back leaves the option list, and refreshView then rebuilds the sections so the new
        // choice shows. This runs the overridden onBackPressed, so an activity opened with Ingress
        // "deleteFragment" also launches the display and sounds screen and finishes.
        onBackPressed();
        refreshView();
    }

    /**
     * Refreshes Home Theater Layout View
     * */
    public final void refreshView() {
        // Every getter field must already be assigned, because each refreshView call here
        // dereferences it directly.
        mHomeTheaterLayoutGetter.refreshView();

        mHomeTheaterSetupLayoutGetter.refreshView();

        mGamingModeLayoutGetter.refreshView();

        mQualityLayoutGetter.refreshView();

        mAvlsTuningLayoutGetter.refreshView();

        mArcSetupLayoutGetter.refreshView();

        mHomeTheaterEditLayoutGetter.refreshView();

        mTroubleshootHomeTheaterLayoutGetter.refreshView();

        Log.i(TAG, "Home Theater Layout view refreshed.");
    }

    @Override
    public final void onBackPressed() {
        // The "Ingress" extra says how this activity was opened; it is null when the launching
        // intent did not set it.
        final Intent intent = getIntent();
        final String ingress = intent.getStringExtra("Ingress");
        final String message = "Hometheater activity ingress is " + ingress;
        Log.i(TAG,message);
        // Only "deleteFragment" changes the back behaviour: the display and sounds screen is
        // brought forward with REORDER_TO_FRONT and CLEAR_TOP, and this activity finishes.
        // super.onBackPressed still runs in both cases.
        if(ingress!= null && ingress.equals("deleteFragment") ) {
            Intent displayAndSoundsIntent = new Intent("com.amazon.device.settings.action.DISPLAY_AND_SOUNDS");
            displayAndSoundsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            displayAndSoundsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(displayAndSoundsIntent);
            finish();
            Log.i(TAG, "launching display and sounds settings");
        }
        super.onBackPressed();

    }

    /**
     * Returns Hardware Configuration Option.
     *
     * @return hardware config option ID; falls back to HARDWARE_CONFIG_DEFAULT without a manager
     */
    private int hardwareConfig() {
        // Two steps map the service value to an option id. A raw 0 becomes position 1, a raw 1
        // becomes 2, and anything else becomes 3; the position then indexes HardwareConfigOption
        // from 1. For example, a raw 1 gives values()[1], which is Config_B, so the method returns
        // 1007.
        int config;
        if (mHomeAudioManager != null) {
            final IWholeHomeAudioServiceAPI whadService = mHomeAudioManager.mWholeHomeAudioServiceAPI;
            int hardwareConfiguration;
            if (whadService == null) {
                Log.i(HomeAudioManager.TAG, String.format(
                        "Connection to WHAD not yet established, defaulting hardware config to %d", 2));
                // A raw 2 falls to the last branch below, so with no connection the result is
                // position 3, which is Config_C (1008).
                hardwareConfiguration = 2;
            } else {
                try {
                    hardwareConfiguration = whadService.getHardwareConfiguration();
                } catch (RemoteException e) {
                    Log.e(HomeAudioManager.TAG, String.format(
                            "Unable to acquire hardware configuration, defaulting to %d", 2), e);
                    // A failed call takes the same default as a missing connection, so both end as
                    // Config_C.
                    hardwareConfiguration = 2;
                }
                Log.i(HomeAudioManager.TAG, String.format(
                        "Acquiring Hardware Configuration - config:%d.", hardwareConfiguration));
            }
            // Any raw value other than 0 or 1 ends as position 3, so negative or unknown values
            // also map to Config_C.
            if (hardwareConfiguration == 0) {
                config = 1;
            } else if (hardwareConfiguration == 1) {
                config = 2;
            } else {
                config = 3;
            }
        } else {
            config = HARDWARE_CONFIG_DEFAULT;
        }
        // The index stays in 0 to 2 because config is only ever 1, 2 or 3, so the array access
        // cannot go out of bounds.
        return HardwareConfigOption.values()[config - 1].value;
    }

    /**
     * Returns Quality Option.
     * @return Quality Option ID
     */
    private int qualityValue() {
        // Returns a QualityOption id for the quality selection group's initial item. A recently
        // set level from HomeAudioManager wins over a fresh service read.
        final QualityOption option;
        if (mHomeAudioManager != null) {
            float quality;
            // The cache is used only while lastSetQualityState holds a stored state; NO_STATE
            // means nothing is cached and the service is asked.
            if (mHomeAudioManager.lastSetQualityState != HomeAudioManager.NO_STATE) {
                // A quality was set recently; use it until the refresh limit is reached.
                quality = cachedQuality(mHomeAudioManager.lastSetQualityState);
                // The counter is pre-incremented on each read. Once it reaches
                // MAXIMUM_REFRESH_COUNTER, the state returns to NO_STATE and the counter to 0, so
                // the cached level is served for that many reads and the next one goes to the
                // service.
                if (++mHomeAudioManager.lastSetQualityCounter >= mHomeAudioManager.MAXIMUM_REFRESH_COUNTER) {
                    mHomeAudioManager.lastSetQualityState = HomeAudioManager.NO_STATE;
                    mHomeAudioManager.lastSetQualityCounter = 0;
                }
            } else {
                final IWholeHomeAudioServiceAPI whadService = mHomeAudioManager.mWholeHomeAudioServiceAPI;
                if (whadService == null) {
                    Log.i(HomeAudioManager.TAG, String.format(
                            "Connection to WHAD not yet established, defaulting quality setting to %s", 1.0f));
                    quality = 1.0f;
                } else {
                    try {
                        quality = whadService.getQuality();
                    } catch (RemoteException e) {
                        Log.e(HomeAudioManager.TAG, String.format(
                                "Unable to acquire quality setting, defaulting to %s", 1.0f), e);
                        quality = 1.0f;
                    }
                    Log.i(HomeAudioManager.TAG, String.format("Acquiring Quality Setting - setting:%f.", quality));
                }
            }
            // Bands: exactly 1.0 gives Multichannel_High (1002), [0.66, 1.0) gives
            // Multichannel_Low (1003), [0.33, 0.66) gives Stereo_High (1004), and (0, 0.33) gives
            // Stereo_Low (1005). A cached 0.75 therefore gives 1003, and 0.0 falls to the default.
            if (Float.compare(1.0f, quality) == 0) {
                option = QualityOption.Multichannel_High;
            } else if (quality >= 0.66f && quality < 1.0f) {
                option = QualityOption.Multichannel_Low;
            } else if (quality >= 0.33f && quality < 0.66f) {
                option = QualityOption.Stereo_High;
            } else if (quality > 0.0f && quality < 0.33f) {
                option = QualityOption.Stereo_Low;
            } else {
                option = QUALITY_OPTION_DEFAULT;
            }
        } else {
            // Without a manager nothing is read or cached, and the top option id is returned
            // directly.
            option = QualityOption.Multichannel_High;
        }
        return option.value;
    }

    /**
     * The level a cached quality state stands for: HomeAudioManager.setQuality stores 2, 3, 4 and
     * 5 for 1.0, 0.75, 0.5 and 0.25.
     */
    private static float cachedQuality(final int qualityState) {
        switch (qualityState) {
            case HomeAudioManager._75_PERCENT:
                return 0.75f;
            case HomeAudioManager._50_PERCENT:
                return 0.5f;
            case HomeAudioManager._25_PERCENT:
                return 0.25f;
            default:
                // Covers the stored 100-percent state as well as NO_STATE and any unknown value,
                // so an unexpected state reads as full quality.
                return 1.0f;
        }
    }

    /**
     * Sets the audio quality to the option provided.
     *
     * @param qualityOption One of {@link QualityOption}
     */
    public final void setQuality(final QualityOption qualityOption) {
        // Each level falls inside the band qualityValue maps back to the same option: 0.75 is in
        // [0.66, 1.0), 0.5 in [0.33, 0.66), and 0.25 in (0, 0.33). The four branches cover every
        // constant, so 0.0 is sent only for a null option, and it reads back as
        // QUALITY_OPTION_DEFAULT.
        try {
            if (qualityOption == QualityOption.Multichannel_High) {
                mHomeAudioManager.setQuality(1.0f);
            } else if (qualityOption == QualityOption.Multichannel_Low) {
                mHomeAudioManager.setQuality(0.75f);
            } else if (qualityOption == QualityOption.Stereo_High) {
                mHomeAudioManager.setQuality(0.5f);
            } else if (qualityOption == QualityOption.Stereo_Low) {
                mHomeAudioManager.setQuality(0.25f);
            } else {
                mHomeAudioManager.setQuality(0.0f);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Could not contact WHAD to set Quality.", e);
        }
    }

    /**
     * Sets the audio ARC Setting to the option provided.
     *
     * @param arcSetupOption One of {@link ArcSetupOption}
     */
    public final void setArcSetup(final ArcSetupOption arcSetupOption) {
        try {
            // True only for Enabled; Disabled and null both send false.
            final boolean enable = ArcSetupOption.Enabled == arcSetupOption;
            Log.i(HomeAudioManager.TAG, String.format("Setting ARC Setting - enable:%s.",
                    enable ? "ENABLED" : "DISABLED"));
            mHomeAudioManager.mWholeHomeAudioServiceAPI.setArcSetting(enable);
            // Set after the service call returns, so a RemoteException leaves the previous cached
            // ARC state untouched. ArcSetupLayoutGetter reads this cache before asking the
            // service.
            mHomeAudioManager.lastSetArcState = enable ? HomeAudioManager.ENABLED : HomeAudioManager.DISABLED;
        } catch (RemoteException e) {
            Log.e(TAG, "Could not contact WHAD to set ARC Setting mode.", e);
        }
    }

    /**
     * The HomeTheaterLayoutGetter, composed by Home Theater Settings.
     * */
    private final class HomeTheaterLayoutGetter extends Layout.LayoutGetter {
        /**
         * An inner class, so it can assign the activity's getter fields. The order of add calls
         * sets the on-screen order (setup, gaming, ARC, quality, AVLS, edit, troubleshoot), which
         * differs from the order refreshView uses. Each get() replaces all seven fields with new
         * instances.
         */
        private final HomeTheaterActivity activity;

        public HomeTheaterLayoutGetter(final HomeTheaterActivity activity) {
            this.activity = activity;
        }

        @Override
        public Layout get() {
            Layout layout = new Layout();

            mHomeTheaterSetupLayoutGetter = new HomeTheaterSetupLayoutGetter(activity);
            layout.add(mHomeTheaterSetupLayoutGetter);

            mGamingModeLayoutGetter = new GamingModeLayoutGetter(activity);
            layout.add(mGamingModeLayoutGetter);

            mArcSetupLayoutGetter = new ArcSetupLayoutGetter(activity);
            layout.add(mArcSetupLayoutGetter);

            mQualityLayoutGetter = new QualityLayoutGetter(activity);
            layout.add(mQualityLayoutGetter);

            mAvlsTuningLayoutGetter = new AvlsTuningLayoutGetter(activity);
            layout.add(mAvlsTuningLayoutGetter);

            mHomeTheaterEditLayoutGetter = new HomeTheaterEditLayoutGetter(activity);
            layout.add(mHomeTheaterEditLayoutGetter);

            mTroubleshootHomeTheaterLayoutGetter = new TroubleshootHomeTheaterLayoutGetter(activity);
            layout.add(mTroubleshootHomeTheaterLayoutGetter);

            return layout;
        }
    }
    /**
     * The HomeTheaterSetupLayoutGetter, introduces the process of
     * setting up AHT
     * */
    private final static class HomeTheaterSetupLayoutGetter extends Layout.LayoutGetter {
        /**
         * Held so the static getter can reach the activity's resources and HomeAudioManager.
         */
        private final HomeTheaterActivity activity;

        public HomeTheaterSetupLayoutGetter(final HomeTheaterActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns an empty layout when there is no manager or the device is already a home theater
         * tuple. Otherwise it shows one action that opens the pairing activity with the PAIRING
         * action and Ingress "manual".
         */
        @Override
        public Layout get() {
            Resources resources = activity.getResources();
            Layout layout = new Layout();

            final HomeAudioManager homeAudioManager = activity.mHomeAudioManager;

            if (homeAudioManager != null) {
                if (!(homeAudioManager.isHomeTheaterTuple())) {
                    final Intent intent = new Intent();
                    intent.setClassName("com.amazon.whasettings",
                            "com.amazon.whasettings.pairing.HomeTheaterPairingActivity");
                    intent.setAction("com.amazon.whasettings.pairing.action.PAIRING");
                    intent.putExtra("Ingress","manual");
                    Layout.Action.Builder actionBuilder =
                            new Layout.Action.Builder(resources, intent, "home_theater_pairing_flow_intiated_key");
                    actionBuilder.title(R.string.home_theater_pairing_setup_title);
                    layout.add(((Layout.Action.Builder) actionBuilder
                            .detailsPane(R.string.home_theater_pairing_setup_description)).mAction);
                }
            }
            return layout;
        }
    }

    /**
     * Gaming Mode Layout.
     */
    private static final class GamingModeLayoutGetter extends Layout.LayoutGetter {
        private final HomeTheaterActivity activity;

        GamingModeLayoutGetter(final HomeTheaterActivity activity) {
            this.activity = activity;
        }

        /**
         * Shown only for a home theater tuple. The header has Off (1000) then On (1001), both
         * described by mGamingModeDetailsProvider, and the initial id comes from the manager's
         * current gaming mode.
         */
        @Override
        public Layout get() {
            Resources resources = activity.getResources();
            Layout layout = new Layout();
            final HomeAudioManager homeAudioManager = activity.mHomeAudioManager;

            if (homeAudioManager != null) {
                if (homeAudioManager.isHomeTheaterTuple()) {
                    Layout.Header.Builder headerBuilder =
                            new Layout.Header.Builder(resources, "home_theater_gaming_mode_key");
                    headerBuilder.title(R.string.home_theater_gaming_mode_title);
                    headerBuilder.detailsPane(R.string.home_theater_gaming_mode_description);
                    headerBuilder.intentAction("com.amazon.device.settings.action.GAMING_MODE");

                    Layout.SelectionGroup.Builder selectionGroupBuilder =
                            new Layout.SelectionGroup.Builder(GAMING_MODE_OPTION_COUNT);
                    selectionGroupBuilder.add(resources.getString(R.string.home_theater_gaming_mode_off),
                            GamingModeOption.Off.value,
                            activity.mGamingModeDetailsProvider,
                            "home_theater_gaming_mode_off_key");
                    selectionGroupBuilder.add(resources.getString(R.string.home_theater_gaming_mode_on),
                            GamingModeOption.On.value,
                            activity.mGamingModeDetailsProvider,
                            "home_theater_gaming_mode_on_key");
                    selectionGroupBuilder.mSetInitialId = true;
                    // A true gaming mode selects On's id; anything else, including a missing
                    // manager, selects Off's.
                    selectionGroupBuilder.mInitialId =
                            (activity.mHomeAudioManager != null) && activity.mHomeAudioManager.getGamingMode()
                            ? GamingModeOption.On.value : GamingModeOption.Off.value;

                    final Layout.Header header = headerBuilder.mHeader;
                    header.setSelectionGroup(selectionGroupBuilder.build());
                    header.mParent = null;
                    layout.mChildren.add(header);
                }
            }
            return layout;
        }
    }

    /**
     * ARC Setup Layout.
     */
    private static final class ArcSetupLayoutGetter extends Layout.LayoutGetter {
        private final HomeTheaterActivity activity;

        ArcSetupLayoutGetter(final HomeTheaterActivity activity) {
            this.activity = activity;
        }

        /**
         * The section needs a tuple and an ARC-capable device. A missing connection or a failed
         * capability call counts as not capable, which leaves the layout empty.
         */
        @Override
        public Layout get() {
            Resources resources = activity.getResources();
            Layout layout = new Layout();

            final HomeAudioManager homeAudioManager = activity.mHomeAudioManager;
            if (homeAudioManager != null) {
                if (homeAudioManager.isHomeTheaterTuple()) {
                    final IWholeHomeAudioServiceAPI whadService = activity.mHomeAudioManager.mWholeHomeAudioServiceAPI;
                    boolean arcCapability;
                    if (whadService == null) {
                        Log.i(HomeAudioManager.TAG, String.format(
                                "Connection to WHAD not yet established, defaulting ARC Capability to %s", "false"));
                        arcCapability = false;
                    } else {
                        try {
                            arcCapability = whadService.isDeviceArcCapable();
                        } catch (RemoteException e) {
                            Log.e(HomeAudioManager.TAG, String.format(
                                    "Unable to acquire WHA ARC Capability to %s", "false"), e);
                            arcCapability = false;
                        }
                        Log.i(HomeAudioManager.TAG, String.format("Acquiring WHA ARC Capability to %s",
                                arcCapability ? "true" : "false"));
                    }
                    if(arcCapability) {
                        // Read once and passed, inverted, as the last argument for both options.
                        // When gaming mode is on, both get false, and the selection group's
                        // description adds its gaming-enabled text.
                        final boolean gamingModeState = activity
                                .mHomeAudioManager.getGamingMode();

                        Layout.Header.Builder headerBuilder =
                                new Layout.Header.Builder(resources, "home_theater_arc_setup_key");
                        headerBuilder.title(R.string.home_theater_arc_setup_title);
                        headerBuilder.detailsPane(activity.mArcSetupDetailsProvider);
                        headerBuilder.intentAction("com.amazon.device.settings.action.ARC_SETUP");

                        Layout.SelectionGroup.Builder selectionGroupBuilder =
                                new Layout.SelectionGroup.Builder(ARC_SETUP_OPTION_COUNT);
                        selectionGroupBuilder.add(resources.getString(R.string.home_theater_arc_setup_enabled),
                                ArcSetupOption.Enabled.value,
                                activity.mArcSetupSelectionGroupDetailsProvider,
                                "home_theater_arc_setup_enabled_key",
                                !gamingModeState);
                        selectionGroupBuilder.add(resources.getString(R.string.home_theater_arc_setup_disabled),
                                ArcSetupOption.Disabled.value,
                                activity.mArcSetupSelectionGroupDetailsProvider,
                                "home_theater_arc_setup_disabled_key",
                                !gamingModeState);

                        final HomeAudioManager arcManager = activity.mHomeAudioManager;
                        final ArcSetupOption arcSetupOption;
                        if (arcManager != null) {
                            boolean arcEnabled = false;
                            // Uses the same refresh-limited cache as qualityValue, but with its
                            // own lastSetArcCounter. The cached value is used until the counter
                            // reaches MAXIMUM_REFRESH_COUNTER, and then both are reset.
                            if (arcManager.lastSetArcState != HomeAudioManager.NO_STATE) {
                                // An ARC setting was set recently; use it until the refresh limit is reached.
                                arcEnabled = arcManager.lastSetArcState == HomeAudioManager.ENABLED;
                                if (++arcManager.lastSetArcCounter >= arcManager.MAXIMUM_REFRESH_COUNTER) {
                                    arcManager.lastSetArcState = HomeAudioManager.NO_STATE;
                                    arcManager.lastSetArcCounter = 0;
                                }
                            } else {
                                final IWholeHomeAudioServiceAPI arcService = arcManager.mWholeHomeAudioServiceAPI;
                                // arcEnabled keeps its false start here, so with no connection
                                // Disabled (1010) is selected.
                                if (arcService == null) {
                                    Log.i(HomeAudioManager.TAG, String.format(
                                            "Connection to WHAD not yet established, defaulting ARC to %s",
                                            Boolean.FALSE));
                                } else {
                                    try {
                                        arcEnabled = arcService.getArcSetting();
                                    } catch (RemoteException e) {
                                        Log.e(HomeAudioManager.TAG, String.format(
                                                "Unable to acquire ARC mode, defaulting to %s", Boolean.FALSE), e);
                                        arcEnabled = false;
                                    }
                                    Log.i(HomeAudioManager.TAG, String.format("Acquiring ARC Setting - enable:%s.",
                                            arcEnabled ? "ENABLED" : "DISABLED"));
                                }
                            }
                            // The chosen option's value (1009 or 1010) becomes the group's initial
                            // id.
                            arcSetupOption = arcEnabled ? ArcSetupOption.Enabled : ArcSetupOption.Disabled;
                        } else {
                            arcSetupOption = ArcSetupOption.Disabled;
                        }
                        selectionGroupBuilder.mSetInitialId = true;
                        selectionGroupBuilder.mInitialId = arcSetupOption.value;

                        final Layout.Header header = headerBuilder.mHeader;
                        header.setSelectionGroup(selectionGroupBuilder.build());
                        header.mParent = null;
                        layout.mChildren.add(header);
                    }
                }
            }
            return layout;
        }
    }

    /**
     * The ArcSetupDetailsProvider, introduces the Arc Setup feature.
     */
    private static final class ArcSetupDetailsProvider implements Layout.DetailsProvider {

        @Override
        public Fragment createFragment(
                final Layout.LayoutTreeNode node, final int id) {
            // Ignores the node and id and always shows the fixed arc_setup_fragment layout in the
            // side pane.
            return new SettingSidePaneFragment(R.layout.arc_setup_fragment);
        }
    }

    /**
     * The RepairAhtDetailsProvider, introduces the process of re-pairing AHT.
     * */
    private static final class RepairAhtDetailsProvider implements Layout.DetailsProvider {

        @Override
        public Fragment createFragment(final Layout.LayoutTreeNode node,
                final int id) {

            // Same pattern as ArcSetupDetailsProvider, but with the repair_aht_fragment layout;
            // HomeTheaterEditLayoutGetter attaches it only to the repair variant of its action.
            return new SettingSidePaneFragment(R.layout.repair_aht_fragment);
        }
    }

    /**
     * Quality Layout.
     */
    private static final class QualityLayoutGetter extends Layout.LayoutGetter {
        private final HomeTheaterActivity activity;

        QualityLayoutGetter(final HomeTheaterActivity activity) {
            this.activity = activity;
        }

        @Override
        public Layout get() {
            final Resources resources = activity.getResources();
            final Layout layout = new Layout();
            final HomeAudioManager homeAudioManager = activity.mHomeAudioManager;

            // Shown only for a tuple. The option list depends on hardware config: Config_B offers
            // a config-B multichannel high plus stereo high and low, Config_C offers only the two
            // stereo options, and any other config offers all four.
            if (homeAudioManager != null && homeAudioManager.isHomeTheaterTuple()) {
                // Read once per get() and shared by the branches below; it may call the service.
                final int hardwareConfig = activity.hardwareConfig();

                // Hardware_config_b
                if(hardwareConfig == HardwareConfigOption.Config_B.value) {
                    Layout.Header.Builder headerBuilder =
                            new Layout.Header.Builder(resources, "home_theater_quality_key");
                    headerBuilder.title(R.string.home_theater_quality_title);
                    headerBuilder.detailsPane(R.string.home_theater_quality_description);
                    headerBuilder.intentAction("com.amazon.device.settings.action.QUALITY");
                    Layout.SelectionGroup.Builder selectionGroupBuilder =
                            new Layout.SelectionGroup.Builder(QUALITY_OPTION_COUNT);
                    selectionGroupBuilder.add(resources.getString(R.string.home_theater_quality_multichannel_high_config_B),
                            QualityOption.Multichannel_High.value,
                            activity.mQualityDetailsProvider,
                            "home_theater_quality_multichannel_high_key");
                    selectionGroupBuilder.add(resources.getString(R.string.home_theater_quality_stereo_high),
                            QualityOption.Stereo_High.value,
                            activity.mQualityDetailsProvider,
                            "home_theater_quality_stereo_high_key");
                    selectionGroupBuilder.add(resources.getString(R.string.home_theater_quality_stereo_low),
                            QualityOption.Stereo_Low.value,
                            activity.mQualityDetailsProvider,
                            "home_theater_quality_stereo_low_key");
                    selectionGroupBuilder.mSetInitialId = true;
                    // Each build calls qualityValue once, so every rebuild of this section counts
                    // as one read toward the cached quality's refresh limit.
                    selectionGroupBuilder.mInitialId = activity.qualityValue();
                    final Layout.Header header = headerBuilder.mHeader;
                    header.setSelectionGroup(selectionGroupBuilder.build());
                    header.mParent = null;
                    layout.mChildren.add(header);
                }
                else if(hardwareConfig == HardwareConfigOption.Config_C.value) {
                    Layout.Header.Builder headerBuilder =
                            new Layout.Header.Builder(resources, "home_theater_quality_key");
                    headerBuilder.title(R.string.home_theater_quality_title);
                    headerBuilder.detailsPane(R.string.home_theater_quality_description);
                    headerBuilder.intentAction("com.amazon.device.settings.action.QUALITY");
                    Layout.SelectionGroup.Builder selectionGroupBuilder =
                            new Layout.SelectionGroup.Builder(QUALITY_OPTION_COUNT);
                    selectionGroupBuilder.add(resources.getString(R.string.home_theater_quality_stereo_high),
                            QualityOption.Stereo_High.value,
                            activity.mQualityDetailsProvider,
                            "home_theater_quality_stereo_high_key");
                    selectionGroupBuilder.add(resources.getString(R.string.home_theater_quality_stereo_low),
                            QualityOption.Stereo_Low.value,
                            activity.mQualityDetailsProvider,
                            "home_theater_quality_stereo_low_key");
                    selectionGroupBuilder.mSetInitialId = true;
                    selectionGroupBuilder.mInitialId = activity.qualityValue();
                    final Layout.Header header = headerBuilder.mHeader;
                    header.setSelectionGroup(selectionGroupBuilder.build());
                    header.mParent = null;
                    layout.mChildren.add(header);
                }
                else {
                    Layout.Header.Builder headerBuilder =
                            new Layout.Header.Builder(resources, "home_theater_quality_key");
                    headerBuilder.title(R.string.home_theater_quality_title);
                    headerBuilder.detailsPane(R.string.home_theater_quality_description);
                    headerBuilder.intentAction("com.amazon.device.settings.action.QUALITY");
                    Layout.SelectionGroup.Builder selectionGroupBuilder =
                            new Layout.SelectionGroup.Builder(QUALITY_OPTION_COUNT);
                    selectionGroupBuilder.add(resources.getString(R.string.home_theater_quality_multichannel_high),
                            QualityOption.Multichannel_High.value,
                            activity.mQualityDetailsProvider,
                            "home_theater_quality_multichannel_high_key");
                    selectionGroupBuilder.add(resources.getString(R.string.home_theater_quality_multichannel_low),
                            QualityOption.Multichannel_Low.value,
                            activity.mQualityDetailsProvider,
                            "home_theater_quality_multichannel_low_key");
                    selectionGroupBuilder.add(resources.getString(R.string.home_theater_quality_stereo_high),
                            QualityOption.Stereo_High.value,
                            activity.mQualityDetailsProvider,
                            "home_theater_quality_stereo_high_key");
                    selectionGroupBuilder.add(resources.getString(R.string.home_theater_quality_stereo_low),
                            QualityOption.Stereo_Low.value,
                            activity.mQualityDetailsProvider,
                            "home_theater_quality_stereo_low_key");
                    selectionGroupBuilder.mSetInitialId = true;
                    selectionGroupBuilder.mInitialId = activity.qualityValue();
                    final Layout.Header header = headerBuilder.mHeader;
                    header.setSelectionGroup(selectionGroupBuilder.build());
                    header.mParent = null;
                    layout.mChildren.add(header);
                }
            }
            return layout;
        }
    }

    /**
     * Adds one action that opens the AVLS SyncActivity. It appears only for a tuple on a device
     * that is not reported as FTVE; with no connection or a failed call, isFtveDevice stays false,
     * so the item is shown.
     */
    private static final class AvlsTuningLayoutGetter extends Layout.LayoutGetter{
        private final HomeTheaterActivity activity;
        /**
         * Built once per getter instance, with an explicit class and no action; the constructor
         * sets its target.
         */
        private final Intent intent = new Intent();

        AvlsTuningLayoutGetter(final HomeTheaterActivity activity) {
            this.activity = activity;
              intent.setClassName("com.amazon.avls.experience","com.amazon.avls.experience.SyncActivity");
        }

        @Override
        public Layout get() {
            final Resources resources = activity.getResources();
            final Layout layout = new Layout();
            final HomeAudioManager homeAudioManager = activity.mHomeAudioManager;
            boolean isFtveDevice = false;

            if (homeAudioManager != null) {
                if (homeAudioManager.isHomeTheaterTuple()) {
                    final IWholeHomeAudioServiceAPI whadService = homeAudioManager.mWholeHomeAudioServiceAPI;
                     if (whadService == null) {
                        Log.i(HomeAudioManager.TAG, String
                                .format("Connection to WHAD not yet established, defaulting FTVE to %s",
                                        Boolean.FALSE));
                    } else {
                        try {
                           isFtveDevice = (whadService.isFtveDevice());
                        } catch (RemoteException e) {
                            Log.e(HomeAudioManager.TAG, String
                                    .format("Unable to acquire WHA FTVE check, defaulting to %s",
                                            Boolean.FALSE));
                            isFtveDevice = false;
                        }
                        Log.i(HomeAudioManager.TAG, String.format("Acquiring FTVE status to %s",
                                isFtveDevice ? Boolean.TRUE : Boolean.FALSE));
                      }
                    // Inverted check: the tuning entry is hidden exactly when the service reports
                    // an FTVE device.
                    if(!isFtveDevice) {
                        Layout.Action.Builder actionBuilder =
                                new Layout.Action.Builder(resources, intent, "home_theater_avls_tuning_key");
                        actionBuilder.title(R.string.home_theater_avls_tuning_title);
                        layout.add(((Layout.Action.Builder) actionBuilder
                                .detailsPane(activity.mAvlsTuningDetailsProvider)).mAction);
                    }
                }
            }
            return layout;
        }
    }

    /**
     * The HomeTheaterEditLayoutGetter, offers editing or re-pairing of the Home Theater.
     * */
    private final static class HomeTheaterEditLayoutGetter extends Layout.LayoutGetter {
        private final HomeTheaterActivity activity;

        public HomeTheaterEditLayoutGetter(final HomeTheaterActivity activity) {
            this.activity = activity;
        }

        /**
         * Needs both a tuple and the htt_creation system feature. It reads the mono state and the
         * cluster data, then offers a repair action or an edit action that both open the pairing
         * activity with the EDIT action.
         */
        @Override
        public Layout get() {
            Resources resources = activity.getResources();
            Layout layout = new Layout();

            final HomeAudioManager homeAudioManager = activity.mHomeAudioManager;
            final Context context = activity.getApplicationContext();

            if (homeAudioManager != null) {
                if((homeAudioManager.isHomeTheaterTuple()) && (context.getPackageManager().hasSystemFeature("com.amazon.feature.avls.htt_creation"))) {
                    final IWholeHomeAudioServiceAPI whadService = homeAudioManager.mWholeHomeAudioServiceAPI;
                    // Stays false when there is no connection or the call throws, which leads to
                    // the edit variant below.
                    boolean isMonoModeEnabled = false;
                    if (whadService == null) {
                        Log.i(HomeAudioManager.TAG, "Connection to WHAD not yet established.");
                    } else {
                        try {
                            isMonoModeEnabled = whadService.getHomeTheaterMonoState();
                        } catch (RemoteException e) {
                            Log.i(HomeAudioManager.TAG, "Failed to set activate TSS for WHAD.");
                        }
                    }
                    final ClusterData clusterData = homeAudioManager.getHomeTheater();
                    Log.i(TAG, "getHomeTheaterEditLayoutGetter: isMonoMode = " +isMonoModeEnabled);
                    if(clusterData != null){
                        Log.i(TAG, "getHomeTheaterEditLayoutGetter: clusterType = " +clusterData.clusterType);
                    }
                    final Intent intent = new Intent();
                    intent.setClassName("com.amazon.whasettings",
                            "com.amazon.whasettings.pairing.HomeTheaterPairingActivity");
                    intent.setAction("com.amazon.whasettings.pairing.action.EDIT");
                    intent.putExtra("Ingress","manual");
                    // The repair variant needs all three: mono mode enabled, cluster data present,
                    // and a cluster type of "ADAPTIVE_HOME_THEATER_CLUSTER". Otherwise the edit
                    // title and description are used, with the same intent and key.
                    if(isMonoModeEnabled && clusterData != null && "ADAPTIVE_HOME_THEATER_CLUSTER".equals(clusterData.clusterType)){
                        Layout.Action.Builder actionBuilder =
                                new Layout.Action.Builder(resources, intent, "home_theater_edit_pairing_flow_initiated_key");
                        actionBuilder.title(R.string.home_theater_repair_title);
                        layout.add(((Layout.Action.Builder) actionBuilder
                                .detailsPane(activity.mRepairAhtDetailsProvider)).mAction);
                    } else {
                        Layout.Action.Builder actionBuilder =
                                new Layout.Action.Builder(resources, intent, "home_theater_edit_pairing_flow_initiated_key");
                        actionBuilder.title(R.string.home_theater_edit_title);
                        layout.add(((Layout.Action.Builder) actionBuilder
                                .detailsPane(R.string.home_theater_edit_description)).mAction);
                    }
                }
            }
            return layout;
        }
    }
    /**
     * The TroubleshootHomeTheaterLayoutGetter, offers troubleshooting
     * of the Home Theater
     * */
    private final static class TroubleshootHomeTheaterLayoutGetter extends Layout.LayoutGetter {
        private final HomeTheaterActivity activity;

        public TroubleshootHomeTheaterLayoutGetter(final HomeTheaterActivity activity) {
            this.activity = activity;
        }

        /**
         * Shown only for a tuple. It opens TroubleshootSettingsActivity with Ingress
         * "troubleshooting", unlike the "manual" used by the pairing and edit entries.
         */
        @Override
        public Layout get() {
            Resources resources = activity.getResources();
            Layout layout = new Layout();

            final HomeAudioManager homeAudioManager = activity.mHomeAudioManager;

            if (homeAudioManager != null) {
                if (homeAudioManager.isHomeTheaterTuple()) {
                    final Intent intent = new Intent();
                    intent.setClassName("com.amazon.whasettings",
                            "com.amazon.whasettings.hometheater.TroubleshootSettingsActivity");
                    intent.putExtra("Ingress","troubleshooting");
                    Layout.Action.Builder actionBuilder =
                            new Layout.Action.Builder(resources, intent, "home_theater_troubleshooting_key");
                    actionBuilder.title(R.string.home_theater_troubleshoot_title);
                    layout.add(((Layout.Action.Builder) actionBuilder
                            .detailsPane(R.string.home_theater_troubleshoot_description)).mAction);
                }
            }
            return layout;
        }
    }

    /**
     * Values are the raw option ids used by the selection groups, details providers and
     * onSelectionItemClicked; the shown code never uses the declaration order.
     */
    public enum GamingModeOption {
        On(1001), Off(1000);

        public final int value;

        GamingModeOption(int value) {
            this.value = value;
        }
    }

    /**
     * These ids must match the cases in mQualityDetailsProvider and onSelectionItemClicked, and
     * the bands in qualityValue map back onto them.
     */
    public enum QualityOption {
        Multichannel_High(1002), Multichannel_Low(1003), Stereo_High(1004),
        Stereo_Low(1005);

        public final int value;

        QualityOption(int value) {
            this.value = value;
        }
    }

    /**
     * Declaration order matters: hardwareConfig picks a constant by position, with raw 0, raw 1
     * and any other raw value mapping to A, B and C in that order. The ids are only compared,
     * never selected.
     */
    public enum HardwareConfigOption {
        Config_A(1006), Config_B(1007), Config_C(1008);

        public final int value;

        HardwareConfigOption(int value) {
            this.value = value;
        }
    }

    /**
     * 1009 and 1010 continue after the hardware config ids, so every option id from 1000 to 1010
     * is distinct.
     */
    public enum ArcSetupOption {
        Enabled(1009), Disabled(1010);

        public final int value;

        ArcSetupOption(int value) {
            this.value = value;
        }
    }
}
