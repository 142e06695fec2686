/*
 * Receives requests to switch the flash on or off.
 */
package com.sdk.common.ui.controls;

public interface FlashListener {
    void onFlashOn();
    void onFlashOff();
}
