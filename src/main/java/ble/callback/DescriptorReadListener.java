/*
 * Callback for a descriptor read, with an int mac and the bytes read; onFlag is inherited.
 */
package ble.callback;

import android.bluetooth.BluetoothGattDescriptor;

public interface DescriptorReadListener extends BaseListener {
    void onDescriptorRead(BluetoothGattDescriptor descriptor, int mac, byte[] value);
}
