/*
 * Connectivity checks against the system ConnectivityManager: isConnected reports whether the
 * active network is connected, and detectVPN scans every network for a VPN transport.
 */
package net.bravatia.app.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

public class NetworkManager {
    public static boolean isConnected (Context context) {
        // Starts as false, so a missing connectivity service and a missing active network both
        // count as offline.
        boolean isConnected = false;
        // Get The Connectivity Service
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo networkInfo =  connectivityManager.getActiveNetworkInfo();
            // Check for Network Connections
            if (networkInfo != null && networkInfo.isConnected()) {
                // The active network is connected
                isConnected = true;
            }
        }
        return isConnected;
    }

    public static boolean detectVPN (Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            // A network counts as a VPN only when it has the VPN transport and lacks the NOT_VPN
            // capability; the first match returns true, and false is returned when no network
            // matches or there are none.
            boolean vpnInUse = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    && !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
            if (vpnInUse) {
                return true;
            }
        }

        return false;
    }
}
