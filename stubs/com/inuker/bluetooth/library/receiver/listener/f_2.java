// Stand-in for the BLE client library's broadcast listener base (no registry serves the library):
// the library calls d with the broadcast's values.
package com.inuker.bluetooth.library.receiver.listener;

public abstract class f_2 {
    public abstract void d(Object... args);
}
