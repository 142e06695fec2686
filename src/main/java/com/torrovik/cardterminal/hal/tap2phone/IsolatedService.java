/*
 * Forwards the readiness check and release to NativeBridge, making a new bridge object on each
 * call, so none is kept between calls.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import com.torrovik.cardterminal.hal.BaseIsolatedService;
import com.torrovik.tap2phonenative.hal.NativeBridge;

public class IsolatedService implements BaseIsolatedService {

    @Override
    public boolean isReady() {
        NativeBridge nativeBridge = new NativeBridge();

        return nativeBridge.isReady();
    }

    @Override
    public void release() {
        NativeBridge nativeBridge = new NativeBridge();

        nativeBridge.release();
    }

}
