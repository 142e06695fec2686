package com.torrovik.cardterminal.hal;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.io.File;

/**
 * Defines the interface for managing a pin pad device in the terminal.
 * Pin pads may be internal or external, and provide additional peripherals such as a card reader, buzzer, LED, and customer screen.
 * This interface allows opening, monitoring, and managing both internal and external pin pads.
 * <p>
 * Use this interface to control pin pad behavior, switch between internal and external pads, and access their peripherals.
 * </p>
 */
public interface BasePinPad {


    /**
     * Implementations report the open result through this callback, not through open's return
     * value. onOpen may throw any Exception, so whoever calls onOpen must handle it.
     */
    interface OpenPortCallback {
        void onOpen(boolean isOpened) throws Exception;
    }

    /**
     * Values for setWorkingPinpad and getWorkingPinpad. PinPadEmpty always reports 0, which equals
     * INTERNAL_PINPAD.
     */
    int INTERNAL_PINPAD = 0;
    int EXTERNAL_PINPAD = 1;

    /**
     * Opens the pin pad device and initializes hardware services.
     *
     * @param applicationContext the Android application context
     * @param onOpenPortCallback callback to handle port open status
     * @throws CryptoDeviceException if hardware initialization fails
     */
    void open(Context applicationContext, OpenPortCallback onOpenPortCallback) throws CryptoDeviceException;

    /**
     * Checks if the pin pad is currently connected.
     *
     * @return true if connected, false otherwise
     */
    boolean isConnected();

    /**
     * Returns the associated crypto device.
     *
     * @return the crypto device instance
     */
    BaseCryptoDevice getCryptoDevice();

    /**
     * Returns the card reader attached to the pin pad.
     *
     * @return the card reader instance
     */
    BaseCardReader getCardReader();

    /**
     * Returns the buzzer device.
     *
     * @return the buzzer instance
     */
    BaseBuzzer getBuzzer();

    /**
     * Returns the LED indicator device.
     *
     * @return the LED instance
     */
    BaseLED getLed();

    /**
     * Returns the customer screen peripheral.
     *
     * @return the customer screen instance
     */
    BaseCustomerScreen getCustomerScreen();

    /**
     * Retrieves the last known status of the external pin pad.
     *
     * @return true if connected, false otherwise
     */
    boolean getLastExternalPinpadStatus();

    /**
     * Checks if the external pin pad is connected.
     *
     * @return true if connected, false otherwise
     */
    boolean checkIfExternalPinpadConnected();

    /**
     * Switches to the external pin pad.
     *
     * @return true if switch succeeded, false otherwise
     */
    boolean switchToExternalPinpad();

    /**
     * Switches to the internal pin pad.
     *
     * @return true if switch succeeded, false otherwise
     */
    boolean switchToInternalPinpad();

    /**
     * Returns the external pin pad's serial number.
     *
     * @return the serial number as a string
     */
    String getExternalPinpadSerialNumber();

    /**
     * Returns the external pin pad's firmware version.
     *
     * @return the version as a string
     */
    String getExternalPinpadVersion();

    /**
     * Returns the external pin pad's model identifier.
     *
     * @return the model as a string
     */
    String getExternalPinpadModel();

    /**
     * Sets the currently active pin pad (internal or external).
     *
     * @param whichPinpad flag indicating which pin pad to activate
     */
    void setWorkingPinpad(int whichPinpad);

    /**
     * Returns the currently active pin pad.
     *
     * @return flag representing the active pin pad
     */
    int getWorkingPinpad();

    /**
     * The default does nothing and ignores all three arguments, so implementations without
     * firmware update need not override it.
     */
    default void updateFirmware(Context applicationContext, File fwWorkingDir, String versionName) {
    }

    /**
     * Displays a QR code with optional string content.
     *
     * @param qrStr the string content to encode in the QR code
     * @param verifyFromTheApp whether to verify the QR code from the app
     */
    default void showQr(String qrStr, Boolean verifyFromTheApp) {
    }


}
