package com.torrovik.cardterminal.hal;

import com.torrovik.cardterminal.hal.cryptodevice.BaseTap2PhoneCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrorException;

/**
 * Singleton controller for managing online PIN entry functionality.
 * Provides methods to interact with the terminal's PIN entry system via the AbstractTerminal SDK.
 * Includes methods for key encryption, PIN entry control, and algorithm type retrieval.
 */
public class OnlinePinController {

    private static final Object instanceLock = new Object();
    static OnlinePinController currentInstance;

    /**
     * Retrieves the singleton instance of the OnlinePinController.
     *
     * @return the existing or newly created OnlinePinController instance
     */
    public static OnlinePinController getInstance() {
        if (currentInstance == null) {
            synchronized (instanceLock) {
                if (currentInstance == null) {
                    currentInstance = new OnlinePinController();
                }
            }
        }
        return currentInstance;
    }

    /**
     * Encrypts the provided data with the default key of the key manager.
     *
     * @param cryptoBlock the data to encrypt
     * @return the encrypted data
     * @throws CryptoDeviceErrorException if encryption fails
     */
    byte[] encryptDefaultKey(byte[] cryptoBlock) throws CryptoDeviceErrorException {
        try {
            // Always uses KeyType.DEFAULT. A failure keeps only its error code, which must be a
            // CryptoDeviceErrors value or the cast fails.
            return AbstractTerminal.getInstance().getCryptoDevice().getKeyManager().encrypt(new KeyParams(KeyType.DEFAULT, cryptoBlock));
        } catch (CryptoDeviceException e) {
            throw new CryptoDeviceErrorException((CryptoDeviceErrors) e.getErrorCode());
        }
    }

    /**
     * Submits the entered PIN to the crypto device for processing.
     *
     * @param onlinePin the entered PIN as a byte array
     * @return the result code from the PIN entry handler
     */
    int submitOnlinePin(byte[] onlinePin) {
        // Not wrapped in a try, unlike the neighbouring methods, so anything onlinePinEntered
        // throws reaches the caller as is.
        return AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().onlinePinEntered(onlinePin);
    }

    /**
     * Starts the online PIN entry process.
     *
     * @param pinString string passed to the PIN entry handler
     * @param cybersecurity data passed to the PIN entry handler
     * @return the result code from the PIN entry handler
     * @throws CryptoDeviceErrorException if starting the PIN entry fails
     */
    int startPinEntry(String pinString, byte[] cybersecurity) throws CryptoDeviceErrorException {
        try {
            // pinString and cybersecurity are forwarded unchanged. The handler's result code is
            // returned as is.
            return AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().startOnlinePinEntry(pinString, cybersecurity);
        } catch (CryptoDeviceException e) {
            throw new CryptoDeviceErrorException((CryptoDeviceErrors) e.getErrorCode());
        }
    }

    /**
     * Retrieves the algorithm type used by the crypto device.
     *
     * @return the algorithm type as a string
     */
    String getAlgorithmType() {
        // Valid only when the current crypto device is a BaseTap2PhoneCryptoDevice. Any other
        // device makes the cast throw ClassCastException.
        return ((BaseTap2PhoneCryptoDevice) AbstractTerminal.getInstance().getCryptoDevice()).getAlgType();
    }

    /**
     * Stops the online PIN entry process.
     *
     * @throws CryptoDeviceErrorException if stopping the PIN entry fails
     */
    void stopPinEntry() throws CryptoDeviceErrorException {
        try {
            AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().stopOnlinePinEntry();
        } catch (CryptoDeviceException e) {
            throw new CryptoDeviceErrorException((CryptoDeviceErrors) e.getErrorCode());
        }
    }

    /**
     * Retrieves the ID of the PIN entry screen.
     *
     * @return the screen ID
     */
    public int getPinScreenId2() {
        // Public, unlike the other operations in this class, so callers outside the package can
        // read the screen ID.
        return AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId();
    }
}
