/*
 * Reports an RSSI reading; the argument order, rssi then mac, is the reverse of
 * GattEventListener.onRssiRead.
 */
package ble.callback;

public interface RssiListener extends BaseListener {
    void onRssiRead(int rssi, int mac);
}
