/*
 * Shows one troubleshooting message, built from fragment arguments, with a scrollable body and two
 * buttons. onCreateView reads the title, content and ingress name from the arguments and fills the
 * shared layout. It also stores the ingress in metadata before any click can happen. Both click
 * listeners log that ingress and record a counter metric with the same metadata. Help then opens
 * the system help screen, while Okay finishes the host activity.
 */
package com.amazon.whasettings.pairing.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazon.whasettings.R;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.HashMap;

public final class TroubleShootOptionsFragment extends Fragment {
    public static final String TAG = LogUtil.getTag(TroubleShootOptionsFragment.class);

    public TextView title;

    /**
     * Shared by both click listeners as metric metadata. It holds only the Ingress key, which
     * onCreateView sets, so it is empty until the view is created.
     */
    public final HashMap<String, String> metadata = new HashMap<>();

    // Invoked when the user clicks on the "I still need help" button.
    // It starts the activity to navigate to CS content.
    public final View.OnClickListener onClickCsNavigationListener =
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Context context = view.getContext();
                    Log.i(TAG, "troubleshooting options help click metadata " + metadata.get("Ingress"));
                    MetricsUtil.recordCounterMetric(
                            context,
                            "ffp_on_ftv",
                            "82h4/2/03330403",
                            "AhtStaticTroubleshootingHelpClicked",
                            metadata);
                    // The intent names only an action. If no activity handles it, startActivity
                    // throws ActivityNotFoundException. This screen stays open behind the help
                    // screen.
                    startActivity(new Intent("com.amazon.device.settings.action.HELP"));
                }
            };

    // Invoked when the user clicks on the "Okay" button.
    // It closes the hosting activity.
    public final View.OnClickListener onClickOkListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Context context = view.getContext();
            Log.i(TAG, "troubleshooting options okay click metadata " + metadata.get("Ingress"));
            MetricsUtil.recordCounterMetric(
                    context,
                    "ffp_on_ftv",
                    "meon/2/03330403",
                    "AhtStaticTroubleshootingOkClicked",
                    metadata);
            // Finishing the host activity also removes this fragment, unlike the help button,
            // which leaves it in place.
            requireActivity().finish();
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Arguments must be set before the view is created. A missing key gives null, which shows
        // as empty text and stores a null Ingress value in metadata.
        final String titleText = getArguments().getString("TroubleshootingOptionTitle");
        final String contentText = getArguments().getString("TroubleshootingOptionContent");
        final String ingressName = getArguments().getString("Ingress");
        metadata.put("Ingress", ingressName);

        final View view = inflater.inflate(R.layout.basic_center_layout, container, false);
        title = view.findViewById(R.id.title);
        final TextView body = view.findViewById(R.id.body);
        // Enables text view to be scrollable.
        body.setMovementMethod(new ScrollingMovementMethod());
        final Button helpButton = view.findViewById(R.id.button_1);
        final Button actionButton = view.findViewById(R.id.button_2);

        title.setText(titleText);
        body.setText(contentText);
        // Aligning content to the left.
        body.setGravity(Gravity.LEFT);
        // Setting a fixed text view height in case of long content.
        final ViewGroup.LayoutParams params = body.getLayoutParams();
        // Without a fixed height the body would grow with its text. With one, the
        // ScrollingMovementMethod set above scrolls any overflow inside the box.
        params.height = getResources().getDimensionPixelSize(R.dimen.troubleshoot_body_text_view_height);
        body.setLayoutParams(params);
        // Button to navigate to Settings > Help.
        helpButton.setText(R.string.need_more_help_button);
        helpButton.setOnClickListener(onClickCsNavigationListener);
        actionButton.setFocusable(true);
        actionButton.setFocusableInTouchMode(true);
        // Initial focus goes to Okay, so a single select press dismisses the screen.
        actionButton.requestFocus();
        // Button to close the current screen.
        actionButton.setText(R.string.ffp_button_okay);
        actionButton.setOnClickListener(onClickOkListener);

        return view;
    }
}
