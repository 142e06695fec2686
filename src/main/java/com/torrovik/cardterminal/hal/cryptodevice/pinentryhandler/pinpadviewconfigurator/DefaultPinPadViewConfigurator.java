/*
 * Fallback configurator for terminals with no PIN pad view support: every method only writes an
 * error-level log entry naming itself, keeps no views and changes nothing. Both getters therefore
 * return null, so callers must check for null before using the returned view.
 */
package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator;

import android.view.View;

import com.torrovik.utils.logger.Logger;

public class DefaultPinPadViewConfigurator implements BasePinPadViewConfigurator {

    private final static String TAG = "DefaultPinPadViewConfigurator";

    public DefaultPinPadViewConfigurator() {
    }

    @Override
    public void setPinEnteredView(View pinEnteredView) {
        Logger.instance().e(TAG, "setPinEnteredView is not implemented");
    }

    @Override
    public View getPinEnteredView() {
        Logger.instance().e(TAG, "getPinEnteredView is not implemented");
        return null;
    }

    @Override
    public void setPinEchoView(View pinText) {
        Logger.instance().e(TAG, "setPinEchoView is not implemented");
    }

    @Override
    public View getPinEchoView() {
        Logger.instance().e(TAG, "getPinEchoView is not implemented");
        return null;
    }

    @Override
    public void clear() {
        Logger.instance().e(TAG, "clear is not implemented");
    }
}
