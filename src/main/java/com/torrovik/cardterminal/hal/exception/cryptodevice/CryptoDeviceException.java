package com.torrovik.cardterminal.hal.exception.cryptodevice;

import com.torrovik.common.CommonException;

/**
 * Excepcion cuando ocurre un error en el cryptomodulo del terminal.
 */
public class CryptoDeviceException extends CommonException{
    /**
     * The message key is CD_MSG_ERROR_ plus the constant name; renaming a constant changes it.
     */
    public CryptoDeviceException(CryptoDeviceErrors error) {
        super(error, "CD_MSG_ERROR_" + error.name());
    }
}
