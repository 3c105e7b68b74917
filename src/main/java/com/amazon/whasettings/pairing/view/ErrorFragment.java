/*
 * Shows an error screen whose title and body are chosen from an error type kept in the fragment
 * arguments. The OK button finishes the hosting activity. Only for type 3, a rescan button records
 * a flow metric through the activity and replaces this fragment with a SearchingFragment that is
 * asked for a hard rescan. The host must be a HomeTheaterPairingActivity, because onCreateView
 * casts to it.
 */
package com.amazon.whasettings.pairing.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazon.whasettings.R;
import com.amazon.whasettings.metrics.AhtUxFlowMetadataBuilder;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.ErrorType;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.HashMap;

public final class ErrorFragment extends Fragment {
    public static final String TAG = LogUtil.getTag(ErrorFragment.class);
    /**
     * Assigned in onCreateView. The rescan listener reads the session id and flags from it.
     */
    public HomeTheaterPairingActivity mActivity;
    /**
     * The 4 is always replaced by the constructor argument, which the arguments keep for a
     * recreated fragment.
     */
    public int errorType = 4;

    public final View.OnClickListener onCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ends the whole activity rather than only removing this fragment.
            requireActivity().finish();
        }
    };

    public final View.OnClickListener onRescanListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i(TAG, "Launching rescan action from error fragment");

            AhtUxFlowMetadataBuilder ahtUxFlowMetadataBuilder = new AhtUxFlowMetadataBuilder();
            ahtUxFlowMetadataBuilder.sessionId = mActivity.mCurrentSessionId;
            // Records the move from the no-pairable-devices state to searching, along with the
            // session and the bundle and edit flags from the activity.
            ahtUxFlowMetadataBuilder.sourceState = "noPairableDevices";
            ahtUxFlowMetadataBuilder.desState = "searching";
            ahtUxFlowMetadataBuilder.setIsBundle(mActivity.isBundledExperience);
            ahtUxFlowMetadataBuilder.setIsEdit(mActivity.mIsInEdit);

            HashMap<String, String> metadata = ahtUxFlowMetadataBuilder.build();

            // The metric is recorded before the fragment is replaced.
            mActivity.recordAhtUxFlowMetric(metadata);

            Bundle arguments = new Bundle();
            arguments.putString("senderFragmentTag", "ErrorFragment");
            arguments.putBoolean("hardRescanEnabled", true);
            Fragment searchingFragment = new SearchingFragment();
            searchingFragment.setArguments(arguments);
            // Replaces whatever fills the full-pane container and tags the new fragment
            // "SearchingFragment". commit schedules the transaction rather than running it at
            // once.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.htt_full_pane_fragment, searchingFragment, "SearchingFragment")
                    .commit();
        }
    };

    /**
     * Fragments that the framework recreates come back through this constructor. onCreate then
     * restores errorType from the arguments saved by the other constructor.
     */
    public ErrorFragment() {
    }

    public ErrorFragment(int errorType) {
        this.errorType = errorType;
        Bundle arguments = new Bundle();
        arguments.putInt("errorType", errorType);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were set. When the key is missing, getInt
        // gives 0.
        errorType = requireArguments().getInt("errorType");
    }

    public int getErrorType() {
        return errorType;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        mActivity = (HomeTheaterPairingActivity) requireActivity();
        View rootView = inflater.inflate(R.layout.basic_error_layout, container, false);
        final TextView errorTitle = rootView.findViewById(R.id.error_title);
        final TextView errorBody = rootView.findViewById(R.id.error_body);
        final Button errorButton = rootView.findViewById(R.id.error_button);
        final Button rescanButton = rootView.findViewById(R.id.rescan_button);

        // errorType must be between 1 and the number of ErrorType constants, because values is
        // indexed with errorType - 1.
        Log.i(TAG, "Loading error type text: " + ErrorType.values()[errorType - 1]);

        // Cases are the ErrorType ordinals, not raw errorType values. Any other ordinal gets the
        // unknown-error text.
        switch (errorType - 1) {
            case 0:
                errorTitle.setText(R.string.ffp_error_creation_failed_title);
                errorBody.setText(R.string.ffp_error_creation_failed_description);
                break;
            case 1:
                errorTitle.setText(R.string.ffp_error_deletion_failed_title);
                errorBody.setText(R.string.ffp_error_deletion_failed_description);
                break;
            case 2:
                errorTitle.setText(R.string.ffp_error_no_devices_title);
                errorBody.setText(R.string.ffp_error_no_devices_description);
                break;
            default:
                errorTitle.setText(R.string.ffp_error_unknown_title);
                errorBody.setText(R.string.ffp_error_unknown_description);
        }

        errorButton.setText(R.string.ffp_button_okay);
        errorButton.setOnClickListener(onCancelListener);
        // Focusable in touch mode lets requestFocus succeed in touch mode too, so the OK button
        // starts focused.
        errorButton.setFocusableInTouchMode(true);
        errorButton.requestFocus();

        rescanButton.setText(R.string.rescan_button);
        // 3 is the "no devices" error type
        if (errorType == 3) {
            Log.i(TAG, "Making rescan button visible");
            rescanButton.setVisibility(Button.VISIBLE);
            rescanButton.setOnClickListener(onRescanListener);
        } else {
            // For any type other than 3, the rescan button is hidden and has no click listener.
            rescanButton.setVisibility(Button.GONE);
        }

        return rootView;
    }
}
