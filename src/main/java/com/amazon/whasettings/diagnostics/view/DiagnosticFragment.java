/*
 * Builds the home theater diagnostic screen from state held by the hosting activity. It asks the
 * activity's HomeAudioManager for a health report, wraps it in a HealthReportViewModel, then
 * inflates the layout and fills in the network name, MAC address and IP address from the
 * activity's NetworkModel. Finally it hands five HealthFactorView rows to the view model, which
 * shows or hides each one depending on whether its factor was reported. Any value that cannot be
 * read is shown as the localized unavailable string.
 */
package com.amazon.whasettings.diagnostics.view;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazon.whad.api.IWholeHomeAudioServiceAPI;
import com.amazon.whasettings.R;
import com.amazon.whasettings.diagnostics.HomeTheaterDiagnosticActivity;
import com.amazon.whasettings.diagnostics.model.HealthFactor;
import com.amazon.whasettings.diagnostics.model.NetworkModel;
import com.amazon.whasettings.diagnostics.viewmodel.HealthReportViewModel;
import com.amazon.whasettings.hometheater.HomeAudioManager;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;

/**
 * A simple Fragment subclass that is embedded into the Home Theater Diagnostic Activity
 */
public final class DiagnosticFragment extends Fragment {
    public static final String TAG = LogUtil.getTag(DiagnosticFragment.class);

    /**
     * Recreated on every onCreateView; it is empty when no report could be fetched, which hides
     * every health row.
     */
    public HealthReportViewModel mHealthReportViewModel;

    public DiagnosticFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        HomeTheaterDiagnosticActivity activity = (HomeTheaterDiagnosticActivity) requireActivity();
        HomeAudioManager manager = activity.mHomeAudioManager;

        if (manager != null && manager.isServiceConnected()) {
            Log.i(TAG, "HomeAudioManager not null, getting HealthStatus");
            IWholeHomeAudioServiceAPI serviceAPI = manager.mWholeHomeAudioServiceAPI;
            // Stays null when the service API is not set, the device is not a home theater tuple,
            // or the remote call fails; a null report yields an empty view model.
            HashMap<String, Integer> healthReport = null;
            if (serviceAPI == null) {
                Log.i(HomeAudioManager.TAG, "Attempting to getHTTHealthStatus: Connection to WHAD not yet established.");
            } else if (manager.isHomeTheaterTuple()) {
                try {
                    healthReport = serviceAPI.getHTTHealthReport();
                } catch (RemoteException e) {
                    Log.i(HomeAudioManager.TAG, "Failed to get health report from WHAD health manager.");
                }
            }
            // HealthReportViewModel converts each key with HealthFactor.valueOf, so a key that
            // names no constant throws IllegalArgumentException here.
            mHealthReportViewModel = new HealthReportViewModel(healthReport);
        } else {
            Log.w(TAG, "HomeAudioManager is null or not connected.");
            mHealthReportViewModel = new HealthReportViewModel(null);
        }

        View view = inflater.inflate(R.layout.home_theater_diagnostic_fragment, container, false);

        Button backBtn = view.findViewById(R.id.button_back);
        backBtn.setOnClickListener(onBackListener);

        // Dereferenced without a null check, so the activity must have set mNetworkModel before
        // this view is created.
        NetworkModel networkModel = activity.mNetworkModel;

        TextView networkText = view.findViewById(R.id.network_name);
        String name;

        final int connectionType = networkModel.mConnectionType;
        final WifiManager wifiManager = networkModel.mWifiManager;

        // Only TYPE_WIFI can yield a name; Ethernet, any other type and the -1 no-connection value
        // all end as UNAVAILABLE.
        if (connectionType != ConnectivityManager.TYPE_ETHERNET) {
            if (connectionType == ConnectivityManager.TYPE_WIFI) {
                WifiInfo info = wifiManager.getConnectionInfo();

                WifiConfiguration connectedConfig = null;
                // The current network is matched against the saved configurations by networkId; a
                // null list or no match leaves the name unavailable.
                final List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();

                if (configs != null) {
                    for (final WifiConfiguration network : configs) {
                        if (network.networkId == info.getNetworkId()) {
                            connectedConfig = network;
                            break;
                        }
                    }
                }

                if (connectedConfig != null) {
                    // Saved SSIDs may be wrapped in double quotes, so "Home" becomes Home; every
                    // quote character is removed, not just the outer pair.
                    name = connectedConfig.SSID.replace("\"", "");
                } else {
                    name = "UNAVAILABLE";
                }
            } else {
                name = "UNAVAILABLE";
            }
        } else {
            name = "UNAVAILABLE";
        }

        // UNAVAILABLE is an internal marker that is swapped for the localized string just before
        // display; the MAC and IP blocks below use the same pattern.
        if ("UNAVAILABLE".equals(name)) {
            name = getResources().getString(R.string.unavailable);
        }
        networkText.setText(getResources().getString(R.string.network_name, name));

        TextView macAddressText = view.findViewById(R.id.mac_address);

        String macAddress;

        final ConnectivityManager connectivityManager = networkModel.mConnectivityManager;

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        String interfaceName = null;

        if (networkInfo != null) {
            // Every network is scanned for one whose NetworkInfo string equals the active one's;
            // its LinkProperties give the interface name used to look up the MAC address.
            Network[] networks = connectivityManager.getAllNetworks();

            for (Network network : networks) {
                NetworkInfo info = connectivityManager.getNetworkInfo(network);

                // A network gone since the list was read has no info or link properties left.
                if (info != null && networkInfo.toString().equals(info.toString())) {
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                    interfaceName = linkProperties == null ? null : linkProperties.getInterfaceName();
                    break;
                }
            }
        }

        try {
            // With no active network there is no interface name, and getByName(null) throws.
            NetworkInterface netInterface = interfaceName == null ? null : NetworkInterface.getByName(interfaceName);
            if (netInterface != null) {
                byte[] data = netInterface.getHardwareAddress();
                if (data != null) {
                    StringBuilder sb = new StringBuilder("");
                    // Each byte becomes two uppercase hex digits followed by a colon. The & 0xFF
                    // stops sign extension, so byte -77 gives B3 rather than FFFFFFB3, and 0x0A is
                    // padded to 0A.
                    for (int i = 0; i < data.length; i++) {
                        String hex = Integer.toHexString(data[i] & 0xFF).toUpperCase();
                        if (hex.length() < 2) {
                            sb.append(0);
                        }
                        sb.append(hex);
                        sb.append(":");
                    }
                    // Drops the trailing colon, so bytes 0A B3 build 0A:B3: and display as 0A:B3.
                    macAddress = sb.substring(0, sb.length() - 1);
                } else {
                    macAddress = "UNAVAILABLE";
                }
            } else {
                macAddress = "UNAVAILABLE";
            }
        } catch (SocketException e) {
            Log.e(NetworkModel.TAG, "SocketException occured when trying to get Mac address", e);
            macAddress = "UNAVAILABLE";
        }

        if ("UNAVAILABLE".equals(macAddress)) {
            macAddress = getResources().getString(R.string.unavailable);
        }
        macAddressText.setText(getResources().getString(R.string.mac_address, macAddress));

        TextView bssidText = view.findViewById(R.id.bssid);
        // The BSSID row is hidden for every connection type.
        bssidText.setVisibility(View.GONE);

        TextView ipAddressText = view.findViewById(R.id.ip_address);
        // The IP address is read from WifiManager, so only a Wi-Fi connection shows one; Ethernet
        // and no connection show unavailable. getIpAddress packs the first octet into the lowest
        // byte.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipAddress;

        // Convert little-endian to big-endian if needed
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ip = Integer.reverseBytes(ip);
        }

        byte[] ipByteArray = ByteBuffer.allocate(4).putInt(ip).array();

        try {
            // A four-byte array always forms an IPv4 address, so this catch is only a fallback to
            // unavailable.
            ipAddress = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            Log.e(NetworkModel.TAG, "Unable to get host address.");
            ipAddress = "UNAVAILABLE";
        }
        // Applied after the conversion, so any address WifiInfo still holds is discarded unless
        // Wi-Fi is the active type.
        if (connectionType != ConnectivityManager.TYPE_WIFI) {
            ipAddress = "UNAVAILABLE";
        }

        if ("UNAVAILABLE".equals(ipAddress)) {
            ipAddress = getResources().getString(R.string.unavailable);
        }
        ipAddressText.setText(getResources().getString(R.string.ip_address, ipAddress));

        // Five rows are bound here; ClusterHealth has no row, so a cluster entry in the report is
        // never shown.
        HealthFactorView wifiConnection = view.findViewById(R.id.wifi_connection);

        HealthFactorView alexaConnection = view.findViewById(R.id.alexa_connection);

        HealthFactorView deviceCommunication = view.findViewById(R.id.device_communication);

        HealthFactorView audioSync = view.findViewById(R.id.audio_sync);

        HealthFactorView softApHealth = view.findViewById(R.id.soft_ap);

        // addView hides a row whose factor is missing from the report; otherwise it sets the row's
        // title, subtext and status icon.
        mHealthReportViewModel.addView(
                HealthFactor.NetworkConnectionHealth,
                wifiConnection,
                R.string.wifi_connection_title,
                R.string.wifi_connection_subtext
        );

        mHealthReportViewModel.addView(
                HealthFactor.CloudConnectionHealth,
                alexaConnection,
                R.string.alexa_connection_title,
                R.string.alexa_connection_subtext
        );

        mHealthReportViewModel.addView(
                HealthFactor.VisibilityHealth,
                deviceCommunication,
                R.string.device_communication_title,
                R.string.device_communication_subtext
        );

        mHealthReportViewModel.addView(
                HealthFactor.TimeSyncHealth,
                audioSync,
                R.string.audio_sync_title,
                R.string.audio_sync_subtext
        );

        mHealthReportViewModel.addView(
                HealthFactor.SoftAPHealth,
                softApHealth,
                R.string.soft_ap_title,
                R.string.soft_ap_subtext
        );

        return view;
    }

    public void onViewCreated() {
    }

    /**
     * The back button finishes the whole activity, not just this fragment.
     */
    public final View.OnClickListener onBackListener = v -> {
        requireActivity().finish();
    };
}
