/*
 * Shows a details string in a text pane and, after the first layout, moves the text up when it is
 * taller than the pane. newInstance stores the text under "details"; onCreate copies that and an
 * optional "contentDescription" from the arguments into fields. onCreateView fills the text view
 * and registers a one-shot layout listener that trims the top margin of the details frame.
 */
package com.amazon.tv.settingslib.details;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.tv.settingslib.util.ThemeUtils;
import com.amazon.whasettings.R;

public final class TextDetailsFragment extends Fragment {
    public String mContentDescription;
    /**
     * Host activity captured in onCreate and used by the layout listener to resolve themed
     * margins.
     */
    public Activity mContext;
    public String mDetails;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mContext = this.getActivity();
        Bundle args = this.getArguments();
        if (args != null) {
            this.mDetails = args.getString("details");
            this.mContentDescription = args.getString("contentDescription");
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        final View view = inflater.inflate(R.layout.fragment_text_details, container, false);
        // Without details text the layout is returned unchanged and no listener is registered.
        if (this.mDetails != null) {
            final TextView textView = view.findViewById(R.id.details_text);
            final FrameLayout frameLayout = view.findViewById(R.id.details_layout);
            textView.setText(this.mDetails);
            if (this.mContentDescription != null) {
                textView.setContentDescription(this.mContentDescription);
            }

            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Skips the resize once the fragment is no longer added to its activity; the
                    // listener is still removed below.
                    if (TextDetailsFragment.this.isAdded()) {
                        // Measured against the root width with unbounded height, so the result is
                        // the full text height rather than the space currently shown.
                        textView.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int viewHeight = view.getHeight();
                        int textViewMeasuredHeight = textView.getMeasuredHeight();
                        if (textViewMeasuredHeight > viewHeight) {
                            int top = ThemeUtils.getDimensionPixelSizeFromAttr(R.attr.sl_right_pane_text_top_margin, TextDetailsFragment.this.mContext);
                            int left = ThemeUtils.getDimensionPixelSizeFromAttr(R.attr.sl_right_pane_text_left_margin, TextDetailsFragment.this.mContext);
                            int right = ThemeUtils.getDimensionPixelSizeFromAttr(R.attr.sl_right_pane_text_right_margin, TextDetailsFragment.this.mContext);
                            // Shrink the top margin by the overflow so more of the text fits.
                            int adjustedTopMargin = top - (textViewMeasuredHeight - viewHeight + left);
                            if (adjustedTopMargin < 0) {
                                adjustedTopMargin = 0;
                            }

                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
                            params.setMargins(left, adjustedTopMargin, right, 0);
                            frameLayout.setLayoutParams(params);
                        }
                    }

                    // Removing the listener after its first call makes the adjustment run once per
                    // created view; otherwise the relayout triggered by setLayoutParams would call
                    // it again.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return view;
    }

    /**
     * Sets only the details text, so the content description stays null unless a caller adds it to
     * the arguments.
     */
    public static TextDetailsFragment newInstance(String text) {
        TextDetailsFragment fragment = new TextDetailsFragment();
        Bundle args = new Bundle();
        args.putString("details", text);
        fragment.setArguments(args);
        return fragment;
    }
}
