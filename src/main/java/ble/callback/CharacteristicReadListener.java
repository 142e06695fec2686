/*
 * Callback for a characteristic read, with an int code and the bytes read; onFlag is inherited.
 */
package ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicReadListener extends BaseListener {
    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int code, byte[] bytes);
}
