package com.sdk.common.services.aria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.SocketFactory;

/**
 * The terminal's network as Android reports it to the services: an Ethernet link that is up, with
 * its transport in the capabilities, granted to every network request, no Wi-Fi and no SIM.
 */
public final class EthernetLink implements AutoCloseable {
    private final Thread system;
    private volatile boolean open = true;

    public EthernetLink(Context context) {
        ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        connectivity.setNetworkCapabilities(context.getSystemService(ConnectivityManager.class).getActiveNetwork(), capabilities);
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Network ethernet = ShadowNetwork.newInstance(1);
        shadowOf(ethernet).setSocketFactory(SocketFactory.getDefault());
        Set<ConnectivityManager.NetworkCallback> granted = new HashSet<>();
        system = new Thread(() -> {
            while (open) {
                List<ConnectivityManager.NetworkCallback> requests;
                try {
                    requests = new ArrayList<>(connectivity.getNetworkCallbacks());
                } catch (ConcurrentModificationException e) {
                    continue;
                }
                for (ConnectivityManager.NetworkCallback request : requests) {
                    if (granted.add(request)) {
                        request.onAvailable(ethernet);
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "connectivity");
        system.setDaemon(true);
        system.start();
    }

    @Override
    public void close() {
        open = false;
        system.interrupt();
    }
}
