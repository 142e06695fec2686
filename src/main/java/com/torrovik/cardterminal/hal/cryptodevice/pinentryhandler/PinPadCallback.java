/*
 * Listener with one method per pin pad key kind: digit, back, clear, OK and cancel.
 */
package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler;

public interface PinPadCallback {

    void onNumPressed();

    void onBackPressed();

    void onClearPressed();

    void onOkPressed();

    void onCancelPressed();
}
