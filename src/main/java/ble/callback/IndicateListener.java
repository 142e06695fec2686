/*
 * Reports an indicate state as a code and an int mac, the same signature GattEventListener uses.
 */
package ble.callback;

public interface IndicateListener extends BaseListener {
    void onIndicateState(int code, int mac);
}
