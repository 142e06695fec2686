package com.torrovik.cardterminal.hal;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

/**
 * A no-op implementation of {@link BasePinPad}.
 * <p>
 * This class provides empty (stub) methods for all operations defined in the {@code BasePinPad}
 * interface, effectively disabling any interaction with physical PIN entry hardware.
 * </p>
 * <p>
 * Use this class as a fallback when no physical PIN pad is available in the current hardware configuration.
 * </p>
 *
 * @see BasePinPad
 */
public class PinPadEmpty implements BasePinPad {
    /**
     * Never invokes the callback and never throws, so code that waits for onOpen is never resumed.
     */
    @Override
    public void open(Context applicationContext, OpenPortCallback onOpenPortCallback) throws CryptoDeviceException {

    }

    @Override
    public boolean isConnected() {
        return false;
    }

    /**
     * All peripheral getters here return null, so callers must null-check before use.
     */
    @Override
    public BaseCryptoDevice getCryptoDevice() {
        return null;
    }

    @Override
    public BaseCardReader getCardReader() {
        return null;
    }

    @Override
    public BaseBuzzer getBuzzer() {
        return null;
    }

    @Override
    public BaseLED getLed() {
        return null;
    }

    @Override
    public BaseCustomerScreen getCustomerScreen() {
        return null;
    }

    @Override
    public boolean getLastExternalPinpadStatus() {
        return false;
    }

    @Override
    public boolean checkIfExternalPinpadConnected() {
        return false;
    }

    @Override
    public boolean switchToExternalPinpad() {
        return false;
    }

    @Override
    public boolean switchToInternalPinpad() {
        return false;
    }

    /**
     * Returns empty strings rather than null, so string calls on the result do not fail.
     */
    @Override
    public String getExternalPinpadSerialNumber() {
        return "";
    }

    @Override
    public String getExternalPinpadVersion() {
        return "";
    }

    @Override
    public String getExternalPinpadModel() {
        return "";
    }

    /**
     * The argument is ignored, so getWorkingPinpad keeps returning 0, which equals
     * INTERNAL_PINPAD.
     */
    @Override
    public void setWorkingPinpad(int pinpadType) {

    }

    @Override
    public int getWorkingPinpad() {
        return 0;
    }
}
