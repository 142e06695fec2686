// Stand-in for the BLE client library's GATT profile (no registry serves the library): the
// services a connected device offers.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {
    private final List<String> services = new ArrayList<>();

    public BleGattProfile(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService s : gattServices) {
            services.add(s.getUuid().toString());
        }
    }

    @Override
    public String toString() {
        return "BleGattProfile" + services;
    }
}
