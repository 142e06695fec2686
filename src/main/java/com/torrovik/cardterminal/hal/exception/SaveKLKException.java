/*
 * Thrown when saving the KLK key fails; it always carries NOT_LOADED_KCV_KLK_KEY, which
 * CryptoDeviceException turns into its message key.
 */
package com.torrovik.cardterminal.hal.exception;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

/**
 * Error al guardar la clave KLK.
 */
public class SaveKLKException extends CryptoDeviceException {

    public SaveKLKException() {
        super(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
    }
}
