// Stand-in for the BLE client library's response base (no registry serves the library).
package com.inuker.bluetooth.library.connect.response;

public interface BleResponse {
    void onResponse(int code);
}
