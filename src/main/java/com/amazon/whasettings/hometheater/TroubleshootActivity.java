/*
 * Shows one static troubleshooting page, chosen by the action of the launching intent. onCreate
 * maps each of four troubleshooting actions to a title string, a steps string and an ingress
 * label. It then records a counter metric tagged with that ingress and passes the three values as
 * arguments to a TroubleShootOptionsFragment placed in the full-pane container. The fragment is
 * created only on a fresh start, so a recreated activity keeps the fragment its FragmentManager
 * restores.
 */
package com.amazon.whasettings.hometheater;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.amazon.whasettings.R;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.di.AppContainer;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.view.TroubleShootOptionsFragment;

import java.util.HashMap;

public class TroubleshootActivity extends FragmentActivity {
    public static final String TAG = LogUtil.getTag(TroubleshootActivity.class);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_theater_pairing);
        Log.i(TAG, "Creating TroubleshootActivity");
        // The new AppContainer is not stored; only its constructor's effects matter, and they
        // happen before the fragment is built.
        new AppContainer(getApplicationContext());
        Context context = getApplicationContext();

        // After recreation the FragmentManager restores the existing fragment, so replacing it
        // again would rebuild the page and record the metric a second time.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            String action = getIntent().getAction();
            Fragment fragment;
            final Bundle fragmentArgs = new Bundle();
            String troubleshootingOptionTitle = "";
            String troubleshootingOptionContent = "";
            HashMap<String, String> metadata = new HashMap<>();
            String ingress = "";
            // An action outside the four cases leaves title, content and ingress as empty strings,
            // and the metric and fragment still proceed with those.
            switch (action) {
                case "com.amazon.whasettings.troubleshooting.action.NETWORK_ERROR":
                    Log.i(TAG, "Launching network error fragment");
                    troubleshootingOptionTitle = context.getResources().getString(
                            R.string.home_theater_troubleshoot_network_error_title);
                    troubleshootingOptionContent = context.getResources().getString(
                            R.string.home_theater_troubleshoot_network_error_steps);
                    ingress = "network_error";
                    break;
                case "com.amazon.whasettings.troubleshooting.action.DEVICE_OFFLINE":
                    Log.i(TAG, "Launching device offline fragment");
                    troubleshootingOptionTitle = context.getResources().getString(
                            R.string.home_theater_troubleshoot_device_offline_title);
                    troubleshootingOptionContent = context.getResources().getString(
                            R.string.home_theater_troubleshoot_offline_device_steps);
                    ingress = "device_offline";
                    break;
                case "com.amazon.whasettings.troubleshooting.action.CONTENT_PLAYBACK_ISSUES":
                    Log.i(TAG, "Launching Content playback issues fragment");
                    troubleshootingOptionTitle = context.getResources().getString(
                            R.string.home_theater_troubleshoot_content_playback_title);
                    troubleshootingOptionContent = context.getResources().getString(
                            R.string.home_theater_troubleshoot_content_playback_issues_steps);
                    ingress = "content_playback";
                    break;
                case "com.amazon.whasettings.troubleshooting.action.HDMI_ISSUES":
                    Log.i(TAG, "Launching HDMI issues fragment");
                    troubleshootingOptionTitle = context.getResources().getString(
                            R.string.home_theater_troubleshoot_hdmi_arc_title);
                    troubleshootingOptionContent = context.getResources().getString(
                            R.string.home_theater_troubleshoot_hdmi_steps);
                    ingress = "hdmi_issues";
                    break;
            }
            // The metric is recorded once per fresh creation, before the fragment is shown; for
            // example, the HDMI_ISSUES action records Ingress=hdmi_issues.
            metadata.put("Ingress", ingress);
            Log.i(TAG, "troubleshooting activity metadata " + metadata.get("Ingress"));
            MetricsUtil.recordCounterMetric(context,
                    "ffp_on_ftv",
                    "uxme/2/03330403",
                    "AhtStaticTroubleshootingOptionClicked",
                    metadata
            );
            // These three arguments are everything this activity passes to the fragment.
            fragmentArgs.putString("TroubleshootingOptionTitle",
                    troubleshootingOptionTitle);
            fragmentArgs.putString("TroubleshootingOptionContent",
                    troubleshootingOptionContent);
            fragmentArgs.putString("Ingress", ingress);
            fragment = new TroubleShootOptionsFragment();
            fragment.setArguments(fragmentArgs);
            // replace, rather than add, swaps out whatever htt_full_pane_fragment currently holds.
            fragmentManager.beginTransaction().replace(R.id.htt_full_pane_fragment,
                    fragment).commit();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
