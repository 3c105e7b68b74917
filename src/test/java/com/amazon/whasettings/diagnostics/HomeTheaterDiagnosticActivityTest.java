/*
 * Drives HomeTheaterDiagnosticActivity under Robolectric against a WhadService binder and shadowed
 * connectivity and Wi-Fi services. It checks the loading screen, the network rows, the health
 * factor rows and how they react to service changes, plus the cleanup when the screen is left.
 * handOverTheService runs before each test: it creates the binder, registers it for the service
 * component and clears every network, so each test sets up only what it needs. HealthFactorView
 * and HealthReportViewModel are also checked on their own: the status value picks one of three
 * icons, and only factors present in a report get a visible row.
 */
package com.amazon.whasettings.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.whad.WhadService;
import com.amazon.whasettings.R;
import com.amazon.whasettings.common.view.LoadingFragment;
import com.amazon.whasettings.diagnostics.model.HealthFactor;
import com.amazon.whasettings.diagnostics.view.DiagnosticFragment;
import com.amazon.whasettings.diagnostics.view.HealthFactorView;
import com.amazon.whasettings.diagnostics.viewmodel.HealthReportViewModel;
import com.amazon.whasettings.hometheater.HomeAudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTheaterDiagnosticActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WhadService.WhadBinder whad;

    @Before
    public void handOverTheService() {
        // onBind on a service built through setupService returns the binder that the activity will
        // receive. Keeping it in a field lets tests set values and count listeners on that same
        // object.
        whad = (WhadService.WhadBinder) Robolectric.setupService(WhadService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.amazon.whad", "com.amazon.whad.WhadService"), whad);
        // Removing the shadow's preset networks means each test sees only the connectivity it
        // configures.
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
    }

    @Test
    public void showsLoadingThenNetworkAndHealthRowsThatFollowTheService() throws Exception {
        // The tuple value and a SoftAPHealth of 0 decide what the screen shows. Per the icon test
        // below, 0 gives the unhealthy icon that is checked later.
        whad.set("tuple", "true");
        whad.set("health.SoftAPHealth", "0");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network info together with link properties on interface lo gives the
        // activity an active Wi-Fi network. The MAC row is checked only for its prefix.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("lo");
        shadowOf(cm).setLinkProperties(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI), link);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration config = new WifiConfiguration();
        // The SSID is quoted, as Wi-Fi configurations store it. The row is expected to show it
        // without the quotes, as "Network: Home".
        config.SSID = "\"Home\"";
        WifiInfo info = ShadowWifiInfo.newInstance();
        // addNetwork returns the configuration's network id. Setting that id on the WifiInfo links
        // the connection to the configuration that carries the SSID.
        shadowOf(info).setNetworkId(wifi.addNetwork(config));
        shadowOf(info).setInetAddress(InetAddress.getByName("10.0.0.7"));
        shadowOf(wifi).setConnectionInfo(info);

        // UPLOADED is static, so it is cleared before the activity starts. That way the final
        // check sees only events from this run.
        AmazonMinerva.UPLOADED.clear();
        ActivityController<HomeTheaterDiagnosticActivity> controller =
                Robolectric.buildActivity(HomeTheaterDiagnosticActivity.class).create();
        HomeTheaterDiagnosticActivity activity = controller.get();
        // Running the pending transactions right after create shows that a LoadingFragment is up
        // before start and resume.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof LoadingFragment);

        controller.start().resume().visible();
        // Once the activity is started and resumed and the looper has idled, DiagnosticFragment
        // must have replaced the loading fragment, with all five health rows visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof DiagnosticFragment);
        assertEquals("Network: Home", text(activity, R.id.network_name));
        assertEquals("IP address: 10.0.0.7", text(activity, R.id.ip_address));
        assertTrue(text(activity, R.id.mac_address).startsWith("MAC address: "));
        for (int row : new int[] {R.id.wifi_connection, R.id.alexa_connection,
                R.id.device_communication, R.id.audio_sync, R.id.soft_ap}) {
            assertEquals(View.VISIBLE, activity.findViewById(row).getVisibility());
        }
        View softAp = activity.findViewById(R.id.soft_ap);
        assertEquals("Direct speaker link", ((TextView) softAp.findViewById(R.id.title_text)).getText());
        assertEquals(View.VISIBLE, softAp.findViewById(R.id.unhealthy).getVisibility());

        // The stand-in's health change reaches the open screen through the health observer
        whad.setHealth("SoftAPHealth", 2);
        // The update may reach the view only after a delay, so the loop sleeps and idles up to 100
        // times, about two seconds at 20 ms each, until the healthy icon shows. The assertions
        // after the loop catch a timeout.
        for (int i = 0; i < 100 && softAp.findViewById(R.id.healthy).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, softAp.findViewById(R.id.healthy).getVisibility());
        assertEquals(View.GONE, softAp.findViewById(R.id.unhealthy).getVisibility());
        // Besides the view change, the health update must have produced an uploaded metric with
        // this schema id.
        assertTrue(AmazonMinerva.UPLOADED.stream().anyMatch(e -> e.schemaId.equals("ywqi/2/03330403")));
    }

    @Test
    public void withoutNetworkOrHomeTheaterShowsUnavailableAndNoRows() {
        // A null active network makes the network rows read Unavailable. The binder has no tuple
        // value here, so the five health rows are expected to stay GONE.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        HomeTheaterDiagnosticActivity activity =
                Robolectric.buildActivity(HomeTheaterDiagnosticActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Network: Unavailable", text(activity, R.id.network_name));
        assertEquals("MAC address: Unavailable", text(activity, R.id.mac_address));
        for (int row : new int[] {R.id.wifi_connection, R.id.alexa_connection,
                R.id.device_communication, R.id.audio_sync, R.id.soft_ap}) {
            assertEquals(View.GONE, activity.findViewById(row).getVisibility());
        }
    }

    @Test
    public void serviceConnectingAfterTheStateIsSavedShowsTheReportOnReturn() {
        ActivityController<HomeTheaterDiagnosticActivity> controller =
                Robolectric.buildActivity(HomeTheaterDiagnosticActivity.class).create().start().resume();
        // Idling only after the state is saved lets the pending service connection arrive while
        // the activity is stopped with its state saved. After restart the report fragment must
        // still be present and resumed.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idle();

        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager()
                .findFragmentByTag("DiagnosticFragment").isResumed());
    }

    @Test
    public void leavingTheScreenRemovesItsListenersFromTheService() {
        ActivityController<HomeTheaterDiagnosticActivity> controller =
                Robolectric.buildActivity(HomeTheaterDiagnosticActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        HomeAudioManager manager = controller.get().mHomeAudioManager;
        // The open screen registers five listeners. Destroying it must remove all of them,
        // disconnect HomeAudioManager and clear its mWholeHomeAudioServiceAPI reference.
        assertEquals(5, whad.registeredListeners());

        controller.pause().stop().destroy();
        assertEquals(0, whad.registeredListeners());
        assertFalse(manager.isServiceConnected());
        assertNull(manager.mWholeHomeAudioServiceAPI);
    }

    @Test
    public void healthValueTwoIsHealthyZeroUnhealthyAnyOtherAWarning() {
        HealthFactorView view = new HealthFactorView(app, null);
        // Each pair holds a status value and the only icon that may be visible for it. The value 1
        // covers every other value, all of which show the warning.
        int[][] cases = {{2, R.id.healthy}, {0, R.id.unhealthy}, {1, R.id.warning}};
        for (int[] c : cases) {
            view.setHealthStatus(c[0]);
            for (int icon : new int[] {R.id.healthy, R.id.unhealthy, R.id.warning}) {
                // The message carries the status, so a failure names the case that broke.
                assertEquals("status " + c[0], icon == c[1] ? View.VISIBLE : View.GONE,
                        view.findViewById(icon).getVisibility());
            }
        }
    }

    @Test
    public void onlyFactorsInTheReportGetARow() {
        Map<String, Integer> report = new HashMap<>();
        report.put("TimeSyncHealth", 0);
        report.put("ClusterHealth", 2);
        // The report has TimeSyncHealth and ClusterHealth but no SoftAPHealth. So addView shows
        // audioSync, with the unhealthy icon for value 0, and hides softAp without recording it in
        // mHealthFactorToViewMapping.
        HealthReportViewModel model = new HealthReportViewModel(report);
        HealthFactorView audioSync = new HealthFactorView(app, null);
        HealthFactorView softAp = new HealthFactorView(app, null);

        model.addView(HealthFactor.TimeSyncHealth, audioSync, R.string.audio_sync_title, R.string.audio_sync_subtext);
        model.addView(HealthFactor.SoftAPHealth, softAp, R.string.soft_ap_title, R.string.soft_ap_subtext);

        assertEquals(View.VISIBLE, audioSync.getVisibility());
        assertEquals(View.VISIBLE, audioSync.findViewById(R.id.unhealthy).getVisibility());
        assertEquals("Audio sync", ((TextView) audioSync.findViewById(R.id.title_text)).getText());
        assertEquals(View.GONE, softAp.getVisibility());
        assertFalse(model.mHealthFactorToViewMapping.containsKey(HealthFactor.SoftAPHealth));
    }

    /**
     * Reads a TextView's text by id. A missing id or a view of another type fails the test with an
     * exception.
     */
    private static String text(HomeTheaterDiagnosticActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
