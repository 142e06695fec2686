// Stand-in for the BLE client library's logger (no registry serves the library).
package com.inuker.bluetooth.library.utils;

import android.util.Log;

public class BluetoothLog {
    private static final String TAG = "BluetoothLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
