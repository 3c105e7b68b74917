/*
 * A compound LinearLayout that inflates health_factor_view into itself and shows one diagnostic
 * row: a title, a subtext and one of three status icons. The two-argument constructor lets layouts
 * declare it in XML, which is how the diagnostic fragment finds these rows by id. Each setter
 * looks up its child view by id on every call, so the setters work at any time after construction.
 */
package com.amazon.whasettings.diagnostics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.whad.api.HealthStatus;
import com.amazon.whasettings.R;

public class HealthFactorView extends LinearLayout {
    public HealthFactorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.health_factor_view, this);
    }

    /**
     * Exactly one of the three icons is left visible after each call, whatever state the row was
     * in before.
     */
    public void setHealthStatus(final int status) {
        ImageView healthyIcon = findViewById(R.id.healthy);
        ImageView unhealthyIcon = findViewById(R.id.unhealthy);
        ImageView warningIcon = findViewById(R.id.warning);

        // 2 = healthy, 0 = unhealthy, anything else = warning
        if (status == HealthStatus.HEALTHY.value) {
            healthyIcon.setVisibility(View.VISIBLE);
            unhealthyIcon.setVisibility(View.GONE);
            warningIcon.setVisibility(View.GONE);
        } else if (status == HealthStatus.UNHEALTHY.value) {
            healthyIcon.setVisibility(View.GONE);
            unhealthyIcon.setVisibility(View.VISIBLE);
            warningIcon.setVisibility(View.GONE);
        } else {
            healthyIcon.setVisibility(View.GONE);
            unhealthyIcon.setVisibility(View.GONE);
            warningIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setSubtext(final int resourceId) {
        TextView subTitleTextView = findViewById(R.id.subtext);
        subTitleTextView.setText(resourceId);
    }

    public void setTitle(final int resourceId) {
        TextView titleTextView = findViewById(R.id.title_text);
        titleTextView.setText(resourceId);
    }
}
