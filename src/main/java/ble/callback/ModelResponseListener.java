/*
 * Callback carrying an operation number and a c_2 model, plus onFlag from BaseListener.
 */
package ble.callback;

import com.inuker.bluetooth.library.model.c_2;

public interface ModelResponseListener extends BaseListener {
    void onResponse(int operation, c_2 model);
}
