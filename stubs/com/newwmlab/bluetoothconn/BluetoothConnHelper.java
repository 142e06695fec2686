// Stand-in for the Bluetooth connection helper library (no registry serves it): readies the
// adapter before an RFCOMM socket connects by ending any running discovery, which slows or
// breaks a connect.
package com.newwmlab.bluetoothconn;

import android.bluetooth.BluetoothAdapter;

public class BluetoothConnHelper {
    public static void prepare() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }
}
