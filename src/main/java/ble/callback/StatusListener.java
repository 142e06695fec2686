/*
 * Turns the varargs d callback into onStatus; args[0] must be a String and args[1] a non-null
 * Integer, or the casts throw.
 */
package ble.callback;

import com.inuker.bluetooth.library.receiver.listener.f_2;

public abstract class StatusListener extends f_2 {

    @Override
    public void d(Object... args) {
        onStatus((String) args[0], (int) args[1]);
    }

    public abstract void onStatus(String operation, int status);
}
