/*
 * Turns a string-keyed health report into factor-keyed statuses and binds HealthFactorView rows to
 * them. A null report gives an empty map, so every row passed to addView is hidden.
 */
package com.amazon.whasettings.diagnostics.viewmodel;

import android.view.View;

import com.amazon.whasettings.diagnostics.model.HealthFactor;
import com.amazon.whasettings.diagnostics.view.HealthFactorView;

import java.util.HashMap;
import java.util.Map;

public final class HealthReportViewModel {
    public final HashMap<HealthFactor, Integer> mHealthReport;
    public final HashMap<HealthFactor, HealthFactorView> mHealthFactorToViewMapping;

    public HealthReportViewModel(Map<String, Integer> map) {
        mHealthReport = new HashMap<>();
        mHealthFactorToViewMapping = new HashMap<>();

        if (map != null) {
            for(Map.Entry<String, Integer> entry : map.entrySet()) {
                // valueOf throws IllegalArgumentException for a key that matches no HealthFactor
                // constant, which aborts construction.
                mHealthReport.put(HealthFactor.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    public void addView(final HealthFactor healthFactor, final HealthFactorView view, final int titleResource, final int subTextResource) {
        if (mHealthReport.containsKey(healthFactor)) {
            // Only bound rows are recorded in this mapping; hidden rows are not.
            mHealthFactorToViewMapping.put(healthFactor, view);
            view.setTitle(titleResource);
            view.setSubtext(subTextResource);
            // The stored Integer is unboxed, so a factor mapped to a null value throws
            // NullPointerException.
            view.setHealthStatus(mHealthReport.get(healthFactor));
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
