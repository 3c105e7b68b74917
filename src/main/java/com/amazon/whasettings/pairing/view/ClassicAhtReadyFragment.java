/*
 * Shows the closing screen once a home theater group has been created or edited;
 * CreateOrUpdateFragment opens it after a successful result. It turns group-state initialization
 * off before the base class builds its view, then fills the shared layout through the setupButtons
 * and updateTitleView overrides. Home hands control to the activity's goHome. Watch Preview
 * records a UX flow metric, launches an external welcome activity and finishes the pairing
 * activity only if that launch succeeds.
 */
package com.amazon.whasettings.pairing.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amazon.whasettings.R;
import com.amazon.whasettings.metrics.AhtUxFlowMetadataBuilder;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.view.common.BaseDevicePlacementFragment;

import java.util.HashMap;

/**
 * Fragment class to indicate setup is complete
 */
public final class ClassicAhtReadyFragment extends BaseDevicePlacementFragment {
    /**
     * Log tag from LogUtil for this class, used by every log call in the fragment.
     */
    public static final String TAG = LogUtil.getTag(ClassicAhtReadyFragment.class);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Set before delegating to the base class, so any read of this flag during the base
        // onCreateView already sees false; the group state was set up earlier in the flow.
        mShouldInitializeGroupState = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setupButtons() {
        // The ids come from the shared base layout: edit_button is relabelled as Home and
        // next_button as Watch Preview, so the ids do not match their roles on this screen.
        final Button homeButton = mRootView.findViewById(R.id.edit_button);
        final Button previewButton = mRootView.findViewById(R.id.next_button);
        final Button saveButton = mRootView.findViewById(R.id.save_button);

        homeButton.setText(R.string.home_button);
        previewButton.setText(R.string.watch_preview_button);

        // Hide save button
        saveButton.setVisibility(View.GONE);

        homeButton.setVisibility(View.VISIBLE);
        previewButton.setVisibility(View.VISIBLE);

        // Focus is held between the two visible buttons: from Home, right moves to Preview while
        // left, up and down stay on Home; from Preview, left moves to Home while the other
        // directions stay on Preview.
        homeButton.setFocusable(true);
        homeButton.setNextFocusLeftId(R.id.edit_button);
        homeButton.setNextFocusRightId(R.id.next_button);
        homeButton.setNextFocusUpId(R.id.edit_button);
        homeButton.setNextFocusDownId(R.id.edit_button);

        previewButton.setFocusable(true);
        previewButton.setNextFocusLeftId(R.id.edit_button);
        previewButton.setNextFocusRightId(R.id.next_button);
        previewButton.setNextFocusUpId(R.id.next_button);
        previewButton.setNextFocusDownId(R.id.next_button);

        homeButton.setOnClickListener(onHomeButtonClickListener);
        previewButton.setOnClickListener(onWatchPreviewButtonClickListener);

        // Preview button gets the initial focus
        previewButton.requestFocus();
    }

    /**
     * Leaves the flow through the activity's goHome, without recording a UX flow metric.
     */
    public final View.OnClickListener onHomeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "Home button clicked");
            mActivity.goHome();
        }
    };

    public final View.OnClickListener onWatchPreviewButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "Launching preview video");
            // Send metrics
            AhtUxFlowMetadataBuilder metadataBuilder = new AhtUxFlowMetadataBuilder();
            // Records the move from classicAhtReady to setupWatchPreview before the launch is
            // tried, so the metric is sent even when the target activity is missing.
            metadataBuilder.sessionId = mActivity.mCurrentSessionId;
            metadataBuilder.sourceState = "classicAhtReady";
            metadataBuilder.desState = "setupWatchPreview";
            metadataBuilder.setIsBundle(mActivity.isBundledExperience);
            metadataBuilder.setIsEdit(mActivity.mIsInEdit);
            HashMap<String, String> metadata = metadataBuilder.build();
            mActivity.recordAhtUxFlowMetric(metadata);

            final Intent intent = new Intent();
            // The activity is started from the application context rather than an Activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("aht3_show_preview", true);
            intent.setClassName("com.amazon.avls.experience", 
                "com.amazon.avls.experience.WelcomeActivity");

            // finish runs only after startActivity returns normally; if the component is not
            // installed, the exception is logged and the user stays on this screen.
            try {
                mActivity.getApplicationContext().startActivity(intent);
                mActivity.finish();
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Launching welcome activity was unsuccessful.", e);
            }
        }
    };

    @Override
    public void updateTitleView() {
        // Replaces whatever title text the base layout holds with the ready-to-use strings and
        // makes both lines visible.
        mWelcomeTitle.setText(R.string.classic_ready_to_use_title);
        mWelcomeSubtitle.setText(R.string.classic_ready_to_use_subtitle);
        mWelcomeTitle.setVisibility(View.VISIBLE);
        mWelcomeSubtitle.setVisibility(View.VISIBLE);
    }
}
