package com.amazon.whasettings.diagnostics;

/**
 * Exists only to hand the update to the UI thread; the values are fixed at construction.
 */
public final class HealthStatusThread extends Thread {
	public final HomeTheaterDiagnosticActivity activity;
    public final String healthFactorId;
    public final int healthStatus;

    /**
     * Carries a health factor update to a HealthStatusRunnable on the UI thread
     * @param activity - Activity whose screen the HealthStatusRunnable updates
     * @param healthFactorId - Health factor with new value
     * @param healthStatus - Health factor new value
     */
    public HealthStatusThread(HomeTheaterDiagnosticActivity activity, String healthFactorId, int healthStatus){
        this.activity = activity;
        this.healthFactorId = healthFactorId;
        this.healthStatus = healthStatus;
    }
    @Override
    public final void run() {
        // This always runs on the new thread, so runOnUiThread posts the runnable instead of
        // running it here.
        activity.runOnUiThread(new HealthStatusRunnable(this));
    }
}
