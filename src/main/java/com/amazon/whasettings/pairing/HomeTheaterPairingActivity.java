/*
 * Runs the home theater setup flow in a single fragment container. onCreate reads the intent
 * action (unpairing, edit, bundle launch or update, or plain pairing), shows that action's first
 * screen or binds the home audio service through a new HomeAudioManager. When the connection
 * listener is registered, the connection loads the provisional cluster and its devices, decides
 * whether this is a bundled experience, and adds the intro screen. Back, menu and key events are
 * routed by looking at the first fragment the manager lists. Navigation away, exits and the jump
 * to home are recorded as flow metrics tagged with a session id that is renewed on each start,
 * plus the bundle and edit flags.
 */
package com.amazon.whasettings.pairing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.tv.jarvisuilibrary.CollectionUtils;
import com.amazon.whad.api.ClusterReadiness;
import com.amazon.whad.api.DeviceReadiness;
import com.amazon.whad.api.WholeHomeAudioServiceClient;
import com.amazon.whasettings.R;
import com.amazon.whasettings.featureflag.FeatureFlagManager;
import com.amazon.whasettings.hometheater.HomeAudioManager;
import com.amazon.whasettings.metrics.AhtUxFlowMetadataBuilder;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.di.AppContainer;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.notification.FFPNotificationManager;
import com.amazon.whasettings.pairing.util.CommonUtil;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.view.ClassicAhtReadyFragment;
import com.amazon.whasettings.pairing.view.DeviceSelectionFragment;
import com.amazon.whasettings.pairing.view.DevicesStateCheckFragment;
import com.amazon.whasettings.pairing.view.ErrorFragment;
import com.amazon.whasettings.pairing.view.IntroFragment;
import com.amazon.whasettings.pairing.view.SearchingFragment;
import com.amazon.whasettings.pairing.view.UnpairingConfirmationFragment;
import com.amazon.whasettings.metrics.AhtFragmentsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public class HomeTheaterPairingActivity extends FragmentActivity {

    public static final String TAG = LogUtil.getTag(HomeTheaterPairingActivity.class);

    public HomeAudioManager mHomeAudioManager;

    public Context mContext;

    /**
     * Starts empty but is overwritten with extras.getString("Ingress") whenever the intent has
     * extras, so it becomes null when extras exist without that key.
     */
    public String ingress = "";

    /**
     * Set true by the bundle actions in onCreate and by a connection that finds a usable
     * provisional cluster; a connection that finds none sets it back to false, even after a bundle
     * launch.
     */
    public boolean isBundledExperience = false;
    /**
     * Set only for the edit action, and passed to every flow metric this activity builds.
     */
    public boolean mIsInEdit = false;

    public AppContainer appContainer;

    /**
     * onKeyDown asks it first; when it returns true the activity's default key handling is
     * skipped.
     */
    public KeyEventListener keyEventListener;
    /**
     * A fresh random id on each onStart and null after onStop, so a metric recorded while stopped,
     * such as a late service connection, carries a null session id.
     */
    public String mCurrentSessionId;

    /**
     * Starts as an empty instance, not null; the connection replaces it with a candidate that has
     * devices, or sets it to null when no bundle is found.
     */
    public ClusterReadiness provisionalCluster = new ClusterReadiness();
    public final ArrayList<DeviceInfo> provisionalDevices = new ArrayList<>();

    /**
     * Registered only when initHomeAudioManager is called with true, so only the pairing and
     * non-test bundle launches get the provisional lookup and the intro screen.
     */
    public final WholeHomeAudioServiceClient.ServiceConnectionListener serviceConnectionListener = new WholeHomeAudioServiceClient.ServiceConnectionListener() {
        @Override
        public void onServiceConnected() {
            Log.d(TAG, "whad connected");

            if (mHomeAudioManager != null) {
                Log.d(TAG, "Fetching provisional cluster info");
                ClusterReadiness candidateCluster = mHomeAudioManager.getHomeTheaterCandidateCluster();
                Log.i(TAG, "provisional cluster = " + candidateCluster);

                // Only a candidate with at least one device replaces the current cluster;
                // otherwise the cluster and device list keep their previous contents.
                if ((candidateCluster != null) && (candidateCluster.devices != null) && !candidateCluster.devices.isEmpty()) {
                    provisionalCluster = candidateCluster;
                    for (Map.Entry<String, DeviceReadiness> entry : candidateCluster.devices.entrySet()) {
                        // Map keys are ignored; each DeviceReadiness value becomes a DeviceInfo
                        // built from its own device id and type.
                        provisionalDevices.add(CommonUtil.createDeviceInfoObj(entry.getValue().deviceId, entry.getValue().deviceType));
                    }
                }
            }

            // Checks run in order: null cluster, empty device list, then a non-blank cluster id.
            // For example, a candidate with two devices and clusterId "  " trims to empty, so the
            // bundle is not launched and the state is reset below.
            boolean shouldLaunchBundle = false;
            if (provisionalCluster == null) {
                Log.i(TAG, "shouldLaunchBundle: provisionalCluster is null");
            } else if (CollectionUtils.isEmpty(provisionalDevices)) {
                Log.i(TAG, "shouldLaunchBundle: provisionalDevices is null or empty");
            } else if ((provisionalCluster.clusterId != null) && !provisionalCluster.clusterId.trim().isEmpty()) {
                Log.i(TAG, "shouldLaunchBundle: returning true");
                shouldLaunchBundle = true;
            } else {
                Log.i(TAG, "shouldLaunchBundle: clusterId is null or empty");
            }

            if (shouldLaunchBundle) {
                Log.i(TAG, "Found provisional cluster");
                // Only a BUNDLE_LAUNCH intent stores the done flag in "aht_bundle_tracker";
                // pairing or bundle update launches that find a cluster become bundled without it.
                // apply writes the flag in the background.
                if ("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH".equals(getIntent().getAction())) {
                    getApplicationContext().getSharedPreferences("aht_bundle_tracker", Context.MODE_PRIVATE).edit().putBoolean("bundle_experience_done", true).apply();

                }
                isBundledExperience = true;
            } else {
                Log.i(TAG, "No provisional cluster found");
                isBundledExperience = false;
                // Clearing both means getProvisionalDeviceInfo finds nothing after a connection
                // without a bundle.
                provisionalCluster = null;
                provisionalDevices.clear();
            }

            // The metric records the move from setup start to the intro screen before that screen
            // is added.
            AhtUxFlowMetadataBuilder builder = new AhtUxFlowMetadataBuilder()
                    .setSessionId(mCurrentSessionId)
                    .setSourceState("setupStart")
                    .setDestState("qsg")
                    .setIsBundle(isBundledExperience)
                    .setIsEdit(mIsInEdit);

            HashMap<String, String> metadata = builder.build();
            recordAhtUxFlowMetric(metadata);

            // The connection can arrive after the activity has stopped and saved its state
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.htt_full_pane_fragment, IntroFragment.class, null)
                    .commitAllowingStateLoss();
        }

        @Override
        public void onServiceDisconnected() {

        }
    };

    /**
     * The source state comes from the first listed fragment; an ErrorFragment counts only with
     * error type 3 (no devices available), any other error type returns with no metric, and an
     * empty manager gives UNKNOWN_STATE.
     */
    public final void emitExitMetric(boolean isUserExiting) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Optional<Fragment> currentFragmentOptional = !fragments.isEmpty() ? Optional.of(fragments.get(0)) : Optional.empty();
        AhtFragmentsConstants sourceStateEnum;
        if (currentFragmentOptional.isPresent()) {
            Fragment currentFragment = currentFragmentOptional.get();
            if (currentFragment instanceof ErrorFragment) {
                int errorType = ((ErrorFragment) currentFragment).getErrorType();
                if (errorType == 3) {
                    sourceStateEnum = AhtFragmentsConstants.NO_DEVICES_AVAILABLE_STATE;
                    }
                else {
                    return;
                }
            } else {
                String fragmentName = currentFragment.getClass().getSimpleName();
                sourceStateEnum = AhtFragmentsConstants.convertFragmentToMetricState(fragmentName);
            }
        }
        else
            sourceStateEnum = AhtFragmentsConstants.UNKNOWN_STATE;

        // HOME_STATE when the user leaves through onUserLeaveHint, EXIT_STATE for a back press
        // that closes the activity.
        AhtFragmentsConstants destStateEnum = isUserExiting ? AhtFragmentsConstants.HOME_STATE : AhtFragmentsConstants.EXIT_STATE;
        Log.d(TAG, "Exiting: " + sourceStateEnum + " -> " + destStateEnum.mValue);
        // When the source state is DEVICES_STATE_CHECK_FRAGMENT, the current fragment is cast to
        // DevicesStateCheckFragment to attach its DSN-based cluster readiness; other states send
        // null.
        AhtUxFlowMetadataBuilder builder = new AhtUxFlowMetadataBuilder()
                .setSessionId(mCurrentSessionId)
                .setSourceState(sourceStateEnum.mValue)
                .setDestState(destStateEnum.mValue)
                .setIsBundle(isBundledExperience)
                .setClusterReadiness((sourceStateEnum == AhtFragmentsConstants.DEVICES_STATE_CHECK_FRAGMENT) ? ((DevicesStateCheckFragment) currentFragmentOptional.get()).getDSNBasedClusterReadiness() : null)
                .setIsEdit(mIsInEdit);

        HashMap<String, String> metadata = builder.build();
        recordAhtUxFlowMetric(metadata);
    }


    /**
     * May return null when the launch intent had extras but no "Ingress" value.
     */
    public final String getIngress() {
        return ingress;
    }

    /**
     * Looks up a device of the provisional cluster by the id the home audio service reports (its
     * WHA device id) and its device type.
     */
    public final Optional<DeviceInfo> getProvisionalDeviceInfo(String deviceId, String deviceType) {
        // Linear scan where the first match wins; deviceId must be non-null because equals is
        // called on it, while the device type is compared null-safely, so two null types match.
        for (DeviceInfo deviceInfo : provisionalDevices) {
            if (deviceId.equals(deviceInfo.getWhaDeviceId()) && Objects.equals(deviceType, deviceInfo.getDeviceType())) {
                return Optional.of(deviceInfo);
            }
        }
        return Optional.empty();
    }

    public interface KeyEventListener {
        // Returns true when the key press was consumed.
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    /**
     * The source state is always "classicAhtReady", whichever caller leads here; the metric is
     * recorded before the launcher home is started and this activity finishes.
     */
    public final void goHome() {
        AhtUxFlowMetadataBuilder builder = new AhtUxFlowMetadataBuilder()
                .setSessionId(mCurrentSessionId)
                .setSourceState("classicAhtReady")
                .setDestState("homeSetup")
                .setIsBundle(isBundledExperience)
                .setIsEdit(mIsInEdit);

        HashMap<String, String> metadata = builder.build();
        recordAhtUxFlowMetric(metadata);

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // The home activity runs in its own task, so it is started with FLAG_ACTIVITY_NEW_TASK.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_theater_pairing);
        Log.i(TAG, "Creating HomeTheaterPairingActivity");

        // Prevent screensaver during HTT setup
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Initialize DI
        appContainer = new AppContainer(getApplicationContext());
        // Feature flags are set up before the fragment transactions below are committed.
        FeatureFlagManager.getInstance().initFFM(getApplicationContext());
        mContext = getApplicationContext();

        // The fragments read the action from the intent, so a launch with no action gets the
        // pairing action there too, also when recreated fragments read it again.
        if (getIntent().getAction() == null) {
            getIntent().setAction("com.amazon.whasettings.pairing.action.PAIRING");
        }

        // Stays empty unless the intent has extras; then it holds the ingress (possibly null) and
        // the resolved action for the launch counter metrics.
        HashMap<String, String> valueMap = new HashMap<String, String>();
        // On recreation the fragment manager restores the fragments itself, so none are added
        // again and the action is not re-read; only the manager is made again.
        if (savedInstanceState == null) {

            String action = getIntent().getAction();
            if (action == null) {
                action = "com.amazon.whasettings.pairing.action.PAIRING";
            }
            Log.i(TAG, "Intent Action: " + action);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                ingress = extras.getString("Ingress");
                valueMap.put("Ingress", ingress);
                valueMap.put("Action", action);
            }

            if ("com.amazon.whasettings.pairing.action.UNPAIRING".equals(action)) {
                Log.i(TAG, "Launching unpairing action");
                // Unpairing and edit bind without the connection listener, so no provisional
                // cluster is loaded and no intro is added; their own first screen is added
                // directly.
                initHomeAudioManager(false);
                MetricsUtil.recordCounterMetric(mContext, "ffp_on_ftv", "l76r/2/02330403",
                        "HttUnpairingActivityLaunched", valueMap);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.htt_full_pane_fragment, UnpairingConfirmationFragment.class, null)
                        .commit();

            } else if ("com.amazon.whasettings.pairing.action.EDIT".equals(action)) {
                Log.i(TAG, "Launching edit action");
                initHomeAudioManager(false);
                // Set before the first screen is added, so the edit flag is already true in every
                // metric of this launch.
                mIsInEdit = true;
                MetricsUtil.recordCounterMetric(mContext, "ffp_on_ftv", "25g9/2/03330403",
                        "HttEditActivityLaunched", valueMap);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.htt_full_pane_fragment, new SearchingFragment(), "SearchingFragment")
                        .commit();
            } else if ("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH".equals(action) || "com.amazon.whasettings.pairing.action.BUNDLE_UPDATE".equals(action)) {
                Log.i(TAG, "Launching bundle experience");
                isBundledExperience = true;

                // With non-blank test data no manager is created or bound, so mHomeAudioManager
                // stays null; the state check screen gets the test flag, action and data as
                // arguments instead.
                String testData = getIntent().getStringExtra("test_extra_data");
                if ((testData != null) && !testData.trim().isEmpty()) {
                    Fragment fragment = new DevicesStateCheckFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isTest", true);
                    bundle.putString("intentAction", action);
                    bundle.putString("test_extra_data", testData);
                    fragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.htt_full_pane_fragment, fragment, "DevicesStateCheckFragment")
                            .commit();

                } else {
                    // Without test data the bundle path binds with the listener, and the
                    // connection may still reset isBundledExperience to false if no usable cluster
                    // is found.
                    initHomeAudioManager(true);
                }

            } else {
                // Any action not matched above, including unknown ones, runs the plain pairing
                // flow.
                Log.i(TAG, "Launching pairing action");
                MetricsUtil.recordCounterMetric(mContext, "ffp_on_ftv", "qs9w/2/02330403",
                        "HttPairingActivityLaunched", valueMap);
                initHomeAudioManager(true);
            }
        } else {
            // The restored fragments use the manager; no connection listener, so no intro is added.
            initHomeAudioManager(false);
        }

        // cancel ongoing notifications when first entering HTT setup
        Log.i(TAG, "Entering activity process. Cancel existing notifications.");
        // Cancels notifications and stores allowed=false; commit writes synchronously, so the flag
        // is saved before onCreate returns. onStop later calls allowToDisplayNotification.
        FFPNotificationManager.cancelNotification(mContext);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("ffp_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("allowed", false);
        editor.commit();
    }

    /**
     * Each call creates a new manager; the listener is added before bindService, so a connection
     * completed by that bind reaches it. bindService is skipped when the service already reports
     * connected.
     */
    public final void initHomeAudioManager(boolean registerServiceConnection) {
        Log.d(TAG, "initHomeAudioManager: shouldRegisterListener = " + registerServiceConnection);
        mHomeAudioManager = new HomeAudioManager(getApplicationContext());
        if (registerServiceConnection)
            mHomeAudioManager.addServiceConnectionListener(serviceConnectionListener);
        if (!mHomeAudioManager.isServiceConnected()) {
            Log.i(TAG, "mHomeAudioManger not connected to WHAD, binding service");
            mHomeAudioManager.bindService();
        }
    }

    @Override
    public final void onDestroy() {
        // The manager is null on the test bundle path, which never creates it.
        if (mHomeAudioManager != null) {
            mHomeAudioManager.unbindService();
        }
        // The broadcast is sent on every destroy, including one caused by recreation.
        sendBroadcast(new Intent("finish_home_theater_pairing_activity"));
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // An empty back stack, an error screen and the classic ready screen leave through their
        // own paths; any other screen records a back metric and pops one entry.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount == 0) {
            // Empty backstack means that the Activity should be closed.
            emitExitMetric(false);
            super.onBackPressed();
            return;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Fragments can be listed as empty while entries remain; then the press only pops, with no
        // metric.
        if (fragments.isEmpty()) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        Fragment currentFragment = fragments.get(0);
        String sourceFragmentName = currentFragment.getClass().getSimpleName();


        // Back on an error screen records an exit metric and passes the press to the default
        // handling.
        if (currentFragment instanceof ErrorFragment) {
            Log.i(TAG, "Handling back on ErrorFragment");
            emitExitMetric(false);
            super.onBackPressed();
            return;
        }

        // Back on the classic ready screen goes to the launcher home and finishes, instead of
        // popping.
        if (currentFragment instanceof ClassicAhtReadyFragment) {
            Log.i(TAG, "Back pressed from ClassicAhtReadyFragment");
            goHome();
            return;
        }

        // The destination is the name the top back stack entry was added with, such as
        // "SearchingFragment", mapped to a metric state; an unnamed entry maps from "unknown".
        String destFragmentName = "unknown";
        if (backStackCount > 0) {
            String entryName = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1).getName();
            if (entryName != null) {
                destFragmentName = entryName;
            }
        }
        Log.d(TAG, "Back pressed: " + sourceFragmentName + " -> " + destFragmentName);

        AhtUxFlowMetadataBuilder builder = new AhtUxFlowMetadataBuilder()
                .setSessionId(mCurrentSessionId)
                .setSourceState(AhtFragmentsConstants.convertFragmentToMetricState(sourceFragmentName).mValue)
                .setDestState(AhtFragmentsConstants.convertFragmentToMetricState(destFragmentName).mValue)
                .setIsBundle(isBundledExperience)
                .setClusterReadiness((AhtFragmentsConstants.convertFragmentToMetricState(sourceFragmentName) == AhtFragmentsConstants.DEVICES_STATE_CHECK_FRAGMENT) ? ((DevicesStateCheckFragment) currentFragment).getDSNBasedClusterReadiness() : null)
                .setIsEdit(mIsInEdit);

        HashMap<String, String> metadata = builder.build();
        recordAhtUxFlowMetric(metadata);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The current fragment is removed in its own transaction before the pop; both run later on
        // the main thread, the removal first.
        transaction.remove(currentFragment);
        transaction.commit();

        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyEventListener != null) {
            handled = keyEventListener.onKeyDown(keyCode, event);
        }
        // Falls back to the activity's default handling when there is no listener or it returns
        // false.
        return handled ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.isEmpty())
            return super.onKeyUp(keyCode, event);

        // Menu on the device selection screen restarts the search by replacing the container with
        // a new SearchingFragment; in edit mode it first makes sure the service is bound and
        // reports home theater mode as changed.
        if ((fragments.get(0) instanceof DeviceSelectionFragment) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            Log.i(TAG, "Handling menu on DeviceSelectionFragment");
            if ("com.amazon.whasettings.pairing.action.EDIT".equals(getIntent().getAction())) {
                if (!mHomeAudioManager.isServiceConnected()) {
                    Log.i(TAG, "mHomeAudioManger not connected to WHAD, binding service");
                    mHomeAudioManager.bindService();
                }
                mHomeAudioManager.notifyHomeTheaterModeChanged(true);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.htt_full_pane_fragment, new SearchingFragment(), "SearchingFragment")
                    .commit();
        }

        // The menu key is still passed to the default handling after the search restarts.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A new id per start means returning from the background begins a new metric session.
        mCurrentSessionId = UUID.randomUUID().toString();
        Log.d(TAG, "mCurrentSessionId = " + mCurrentSessionId);
    }

    @Override
    public final void onStop() {
        mCurrentSessionId = null;
        // Counterpart of onCreate storing allowed=false: leaving the foreground re-allows
        // notifications.
        FFPNotificationManager.allowToDisplayNotification(getApplicationContext());
        super.onStop();
    }

    @Override
    public final void onUserLeaveHint() {
        Log.d(TAG, "onUserLeaveHint");
        // Called when the user leaves for another task, such as pressing home; the exit is
        // recorded with HOME_STATE as its destination.
        emitExitMetric(true);
    }

    /**
     * All flow metrics go through here, logged as JSON and recorded as an "AhtUxFlow" counter with
     * the given metadata.
     */
    public final void recordAhtUxFlowMetric(HashMap<String, String> metadata) {
        Log.d(TAG, "recordAhtUxFlowMetric: " + LogUtil.gson.toJson(metadata));
        MetricsUtil.recordCounterMetric(mContext, "ffp_on_ftv", "9imb/2/03330463",
                "AhtUxFlow", metadata);
    }
}
