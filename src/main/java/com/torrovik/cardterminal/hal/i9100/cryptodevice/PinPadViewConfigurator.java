/*
 * Holds the PIN-entered and PIN-echo views through weak references, so this holder does not keep
 * them alive. Each getter returns null once its view is unset, cleared or collected.
 * OnlinePinEntryHandler reads both views while building the SDK layout, and clear resets both of
 * them.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator.BasePinPadViewConfigurator;

import java.lang.ref.WeakReference;

public class PinPadViewConfigurator implements BasePinPadViewConfigurator {

    private WeakReference<View> pinEnteredView = new WeakReference<>(null);
    private WeakReference<View> pinEchoView = new WeakReference<>(null);

    @Override
    public void setPinEnteredView(View view) {
        pinEnteredView = new WeakReference<>(view);
    }

    @Override
    public View getPinEnteredView() {
        return pinEnteredView.get();
    }

    @Override
    public void setPinEchoView(View view) {
        pinEchoView = new WeakReference<>(view);
    }

    @Override
    public View getPinEchoView() {
        return pinEchoView.get();
    }

    @Override
    public void clear() {
        setPinEnteredView(null);
        setPinEchoView(null);
    }
}
