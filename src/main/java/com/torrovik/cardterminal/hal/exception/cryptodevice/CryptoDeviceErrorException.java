package com.torrovik.cardterminal.hal.exception.cryptodevice;

import com.torrovik.common.CommonException;

/**
 * Clase para declarar una excepcion de errores en un HAL de un sistema de criptografia.
 */
public class CryptoDeviceErrorException extends CommonException{
    /**
     * Gives the same message key as CryptoDeviceException for a given error.
     */
    public CryptoDeviceErrorException(CryptoDeviceErrors error) {
        super(error, "CD_MSG_ERROR_" + error.name());
    }
}
