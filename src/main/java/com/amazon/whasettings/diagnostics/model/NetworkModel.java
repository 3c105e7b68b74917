/*
 * Snapshots the active connection type once, when built, and keeps the connectivity and Wi-Fi
 * managers for the diagnostic screen to query. Later network changes are not reflected until a new
 * model is constructed.
 */
package com.amazon.whasettings.diagnostics.model;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.amazon.whasettings.pairing.util.LogUtil;

public final class NetworkModel {
    public static final String TAG = LogUtil.getTag(NetworkModel.class);

    public final int mConnectionType;
    public final ConnectivityManager mConnectivityManager;

    public final WifiManager mWifiManager;

    public NetworkModel(final ConnectivityManager connectivityManager, final WifiManager wifiManager) {
        mConnectivityManager = connectivityManager;
        mWifiManager = wifiManager;

        // Runs after both managers are assigned, because getConnectionType reads
        // mConnectivityManager.
        mConnectionType = getConnectionType();
    }

    private int getConnectionType() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

        boolean isConnected = networkInfo != null && networkInfo.isConnected();

        // -1 when there is no connected network
        return isConnected ? networkInfo.getType() : -1;
    }
}
