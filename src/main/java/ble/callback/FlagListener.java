/*
 * Turns the varargs d callback into a typed onFlag call; args[0] must be a non-null Boolean, or
 * the cast throws.
 */
package ble.callback;

import com.inuker.bluetooth.library.receiver.listener.f_2;

public abstract class FlagListener extends f_2 {

    @Override
    public void d(Object... args) {
        onFlag((boolean) args[0]);
    }

    public abstract void onFlag(boolean aBoolean);
}
