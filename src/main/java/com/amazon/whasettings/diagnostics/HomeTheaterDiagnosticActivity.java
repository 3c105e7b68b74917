package com.amazon.whasettings.diagnostics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.amazon.whad.api.IHealthFactorObserver;
import com.amazon.whad.api.WholeHomeAudioServiceClient;
import com.amazon.whasettings.R;
import com.amazon.whasettings.common.view.LoadingFragment;
import com.amazon.whasettings.diagnostics.model.NetworkModel;
import com.amazon.whasettings.diagnostics.view.DiagnosticFragment;
import com.amazon.whasettings.hometheater.HomeAudioManager;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.util.LogUtil;

/**
 * Shows a loading screen until the WHAD service connects, then shows DiagnosticFragment and
 * forwards health factor updates to it.
 */
public class HomeTheaterDiagnosticActivity extends FragmentActivity {

    public final static String TAG = LogUtil.getTag(HomeTheaterDiagnosticActivity.class);

    public HomeAudioManager mHomeAudioManager;
    public NetworkModel mNetworkModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_theater_diagnostic);

        // Do not allow the device to go to sleep until we exit the
        // HomeTheaterDiagnosticActivity
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // "aht_diagnotics" is also used in HealthStatusRunnable; keep the two spellings identical.
        MetricsUtil.recordCounterMetric(getApplicationContext(),
                                        "aht_diagnotics",
                                        "mw5a/2/03330403", "AHTDiagnosticLaunched", null);

        ConnectivityManager cm =
                (ConnectivityManager) (getApplicationContext()).getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        mNetworkModel = new NetworkModel(cm, wm);
        mHomeAudioManager = new HomeAudioManager(getApplicationContext());
        // Register service connection listener and health factor observers
        mHomeAudioManager.mServiceConnectionListeners.add(serviceConnectionListener);
        mHomeAudioManager.mHealthFactorObservers.add(healthFactorObserver);
        if (!mHomeAudioManager.isServiceConnected()) {
            Log.i(TAG, "mHomeAudioManger not connected to WHAD, binding service");
            //if we are not connected, try binding service now
            mHomeAudioManager.bindService();
            /**
             * Show a loading screen until the service connection callback
             * renders the DiagnosticFragment
             */
	        FragmentManager fm = getSupportFragmentManager();
	        // Uses add here; render() later uses replace to swap the loading screen for
	        // DiagnosticFragment.
	        fm.beginTransaction()
	          .add(R.id.home_theater_diagnostic_container, LoadingFragment.class, null)
	          .commit();
        } else {
            //if already connected, insert DiagnosticFragment into container
	        render();
        }
    }

    @Override
    public final void onDestroy() {
        // Listeners added in onCreate are removed here so the manager holds no reference to this
        // destroyed activity.
        mHomeAudioManager.unbindService();
        mHomeAudioManager.mServiceConnectionListeners.remove(serviceConnectionListener);
        mHomeAudioManager.mHealthFactorObservers.remove(healthFactorObserver);
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
	    FragmentManager fm = getSupportFragmentManager();
	    // Relies on the container's fragment being the first one in the list.
	    Fragment fragment = fm.getFragments().get(0);
        if (fragment instanceof DiagnosticFragment) {
            fragment.requireActivity().finish();
        } else {
            /**
             * DiagnosticFragment is not shown yet, so allow back press
             * to escape the activity
             */
            super.onBackPressed();
        }
    }

    /**
     * Once the HTTS service is bound, we can control when the DiagnosticFragment
     * is inserted into the view.
     */
	public final WholeHomeAudioServiceClient.ServiceConnectionListener
			serviceConnectionListener = new WholeHomeAudioServiceClient.ServiceConnectionListener() {
		@Override
		public void onServiceConnected() {
			// Each connect, including a reconnect, replaces the container with a new
			// DiagnosticFragment.
			render();
		}
		@Override
		public void onServiceDisconnected() {
			// do nothing for now
		}
	};

    /**
     * Once the HTTS service is bound, we will register with it to get HTT health factor
     * updates
     */
	public final IHealthFactorObserver.Stub healthFactorObserver =
			new IHealthFactorObserver.Stub() {
		@Override
		public void onHTTHealthStatusChanged(int healthStatus, String healthFactorID) {
			// Runs on a binder thread, not the UI thread.
			Log.i(TAG, "HTT Health Status Change: " + healthFactorID + " -> " + healthStatus);
			/**
			 * Since this method will be called on a non-ui thread,
			 * UI updates are posted to the UI thread
			 */
			new HealthStatusThread(HomeTheaterDiagnosticActivity.this,
								   healthFactorID, healthStatus).start();

		}
	};

    /**
     * Renders the DiagnosticFragment using a FragmentTransaction. The fragment is tagged
     * so it can be recalled later via {@link FragmentManager#findFragmentByTag(String)}
     */
	public final void render() {
		// The tag "DiagnosticFragment" must match the findFragmentByTag lookup in
		// HealthStatusRunnable. The service may connect after the activity's state was saved;
		// the swap is then still made, and shows when the activity returns.
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction()
          .replace(R.id.home_theater_diagnostic_container, new DiagnosticFragment(), "DiagnosticFragment")
          .commitAllowingStateLoss();
	}
}
