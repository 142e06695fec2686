// Stand-in for the BLE client library's client (no registry serves the library): one GATT link per
// address over android.bluetooth, with notify, unnotify and write on characteristics. The
// obfuscated method names are the ones the callers use.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.ConnectStatusListener;

public class BluetoothClient {
    public static final int STATUS_CONNECTED = 16;
    public static final int STATUS_DISCONNECTED = 32;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private final Map<String, List<ConnectStatusListener>> statusListeners = new ConcurrentHashMap<>();

    private class Link extends BluetoothGattCallback {
        final String mac;
        BluetoothGatt gatt;
        int state = BluetoothProfile.STATE_DISCONNECTED;
        BleConnectResponse connectResponse;
        final Map<UUID, BleNotifyResponse> notifies = new ConcurrentHashMap<>();
        BleWriteResponse pendingWrite;

        Link(String mac) {
            this.mac = mac;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            state = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                links.remove(mac);
                finishConnect(-1, null);
                fireStatus(mac, STATUS_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                finishConnect(0, new BleGattProfile(g.getServices()));
                fireStatus(mac, STATUS_CONNECTED);
            } else {
                finishConnect(-1, null);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            BleNotifyResponse r = notifies.get(c.getUuid());
            if (r != null) {
                r.onNotify(c.getService().getUuid(), c.getUuid(), c.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            BleWriteResponse r = pendingWrite;
            pendingWrite = null;
            if (r != null) {
                r.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1);
            }
        }

        void finishConnect(int code, BleGattProfile profile) {
            BleConnectResponse r = connectResponse;
            connectResponse = null;
            if (r != null) {
                r.onResponse(code, profile);
            }
        }
    }

    public BluetoothClient(Context context) {
        this.context = context;
    }

    private void fireStatus(String mac, int status) {
        List<ConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            for (ConnectStatusListener l : list) {
                l.onConnectStatusChanged(mac, status);
            }
        }
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Link link = links.get(mac);
        if (link != null && link.state == BluetoothProfile.STATE_CONNECTED) {
            response.onResponse(0, new BleGattProfile(link.gatt.getServices()));
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            response.onResponse(-1, null);
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        link = new Link(mac);
        link.connectResponse = response;
        links.put(mac, link);
        link.gatt = device.connectGatt(context, false, link);
        if (link.gatt == null) {
            links.remove(mac);
            link.finishConnect(-1, null);
        }
    }

    /** Registers a connection-state listener for mac. */
    public void a(String mac, ConnectStatusListener listener) {
        statusListeners.computeIfAbsent(mac, k -> new CopyOnWriteArrayList<>());
        List<ConnectStatusListener> list = statusListeners.get(mac);
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Unregisters a connection-state listener for mac. */
    public void b(String mac, ConnectStatusListener listener) {
        List<ConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Disconnects mac. */
    public void a(String mac) {
        Link link = mac == null ? null : links.get(mac);
        if (link != null && link.gatt != null) {
            link.gatt.disconnect();
        }
    }

    /** The link state of mac: 2 connected, 0 otherwise. */
    public int d(String mac) {
        Link link = mac == null ? null : links.get(mac);
        return link == null ? BluetoothProfile.STATE_DISCONNECTED : link.state;
    }

    private BluetoothGattCharacteristic find(Link link, UUID service, UUID character) {
        if (link == null || link.gatt == null) {
            return null;
        }
        BluetoothGattService s = link.gatt.getService(service);
        return s == null ? null : s.getCharacteristic(character);
    }

    private boolean setNotify(Link link, BluetoothGattCharacteristic c, boolean on) {
        if (!link.gatt.setCharacteristicNotification(c, on)) {
            return false;
        }
        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
        if (d != null) {
            d.setValue(on ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return link.gatt.writeDescriptor(d);
        }
        return true;
    }

    /** Subscribes to the notifications of a characteristic. */
    public void a(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Link link = mac == null ? null : links.get(mac);
        BluetoothGattCharacteristic c = find(link, service, character);
        if (c == null || !setNotify(link, c, true)) {
            response.onResponse(-1);
            return;
        }
        link.notifies.put(character, response);
        response.onResponse(0);
    }

    /** Ends the notifications of a characteristic. */
    public void a(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        Link link = mac == null ? null : links.get(mac);
        BluetoothGattCharacteristic c = find(link, service, character);
        if (c == null) {
            response.onResponse(-1);
            return;
        }
        link.notifies.remove(character);
        response.onResponse(setNotify(link, c, false) ? 0 : -1);
    }

    /** Writes value to a characteristic. */
    public void b(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Link link = mac == null ? null : links.get(mac);
        BluetoothGattCharacteristic c = find(link, service, character);
        if (c == null) {
            response.onResponse(-1);
            return;
        }
        c.setValue(value);
        link.pendingWrite = response;
        if (!link.gatt.writeCharacteristic(c)) {
            link.pendingWrite = null;
            response.onResponse(-1);
        }
    }
}
