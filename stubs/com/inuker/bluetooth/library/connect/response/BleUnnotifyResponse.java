// Stand-in for the BLE client library's BleUnnotifyResponse (no registry serves the library).
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse extends BleResponse {
}
