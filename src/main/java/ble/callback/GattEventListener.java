/*
 * Gathers every GATT event in one interface. Unlike the single-purpose listeners it does not
 * extend BaseListener, so it has no onFlag, and only onCharacteristicChanged arrives without an
 * int argument.
 */
package ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface GattEventListener {
    void onMtuChanged(int mac, int mtu);
    void onConnectionChange(int mac);
    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int mac, byte[] value);
    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int mac, byte[] value);
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value);
    void onDescriptorRead(BluetoothGattDescriptor descriptor, int mac, byte[] value);
    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int mac);
    void onRssiRead(int mac, int rssi);
    void onIndicateState(int code, int mac);
}
