/*
 * Applies one health factor update on the UI thread. It finds the fragment tagged
 * "DiagnosticFragment", stores the status in its view model's report map, refreshes that factor's
 * view if one is mapped, and records a counter metric. The factor id and status come from the
 * HealthStatusThread that posted it.
 */
package com.amazon.whasettings.diagnostics;

import com.amazon.whasettings.diagnostics.model.HealthFactor;
import com.amazon.whasettings.diagnostics.view.DiagnosticFragment;
import com.amazon.whasettings.diagnostics.view.HealthFactorView;
import com.amazon.whasettings.diagnostics.viewmodel.HealthReportViewModel;
import com.amazon.whasettings.metrics.MetricsUtil;

import java.util.HashMap;

public final class HealthStatusRunnable implements Runnable {
    public final HealthStatusThread thread;

    public HealthStatusRunnable(HealthStatusThread t) {
        this.thread = t;
    }

	@Override
	public final void run() {
        HealthFactor factor;
        Integer healthStatus;
        // The tag must match the one used when the fragment was added.
        DiagnosticFragment frag = (DiagnosticFragment) this.thread.activity.getSupportFragmentManager().findFragmentByTag("DiagnosticFragment");
        HealthReportViewModel vm = frag.mHealthReportViewModel;
        healthStatus = thread.healthStatus;

	    // valueOf throws IllegalArgumentException when the id is not a HealthFactor constant name.
	    factor = HealthFactor.valueOf(thread.healthFactorId);
	    vm.mHealthReport.put(factor, healthStatus);
	    HashMap<HealthFactor, HealthFactorView> viewMapping = vm.mHealthFactorToViewMapping;
	    // A factor with no mapped view is still stored in the report.
	    if (viewMapping.containsKey(factor)) {
	        viewMapping.get(factor).setHealthStatus(healthStatus);
	    }

        MetricsUtil.recordCounterMetric(frag.requireActivity().getApplicationContext(),
                                        "aht_diagnotics", "ywqi/2/03330403",
                                        "AHTDiagnosticHealthFactorUpdate", null);
    }
}
