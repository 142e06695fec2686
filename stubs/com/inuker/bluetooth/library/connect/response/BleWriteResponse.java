// Stand-in for the BLE client library's BleWriteResponse (no registry serves the library).
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse extends BleResponse {
}
