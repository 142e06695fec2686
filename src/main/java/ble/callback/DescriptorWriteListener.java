/*
 * Callback for a descriptor write, with an int mac but no value bytes.
 */
package ble.callback;

import android.bluetooth.BluetoothGattDescriptor;

public interface DescriptorWriteListener extends BaseListener {
    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int mac);
}
