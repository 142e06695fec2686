/*
 * Callback for a characteristic write, with an int code and the written bytes; onFlag is
 * inherited.
 */
package ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicWriteListener extends BaseListener {
    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int code, byte[] value);
}
