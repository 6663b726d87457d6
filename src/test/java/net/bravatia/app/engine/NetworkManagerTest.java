/*
 * Checks NetworkManager.detectVPN against a ConnectivityManager shadow reduced to one network with
 * chosen capabilities. A VPN transport without NOT_VPN must be detected, and a Wi-Fi network that
 * keeps NOT_VPN must not.
 */
package net.bravatia.app.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Leaves one network, of the given transport, whose capabilities say NOT_VPN or not. */
    private void onlyNetwork(int transport, boolean notVpn) {
        ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));
        // Clearing first removes the shadow's default networks, so detectVPN sees only the one
        // added here.
        connectivity.clearAllNetworks();
        Network network = ShadowNetwork.newInstance(1);
        // No NetworkInfo is given, so only the capabilities set below describe this network.
        connectivity.addNetwork(network, null);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        // A new NetworkCapabilities starts with NOT_VPN set, so it has to be removed explicitly
        // for the VPN case, and notVpn=true leaves it as is.
        if (!notVpn) {
            shadowOf(capabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        }
        connectivity.setNetworkCapabilities(network, capabilities);
    }

    @Test
    public void detectVpnFindsAVpnNetwork() {
        onlyNetwork(NetworkCapabilities.TRANSPORT_VPN, false);
        assertTrue(NetworkManager.detectVPN(context));
    }

    @Test
    public void detectVpnIgnoresAPlainWifiNetwork() {
        onlyNetwork(NetworkCapabilities.TRANSPORT_WIFI, true);
        assertFalse(NetworkManager.detectVPN(context));
    }
}
