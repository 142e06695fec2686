/*
 * Lists the crypto module's error codes, each with a numeric value that code() merges with the
 * module's value into one decimal string.
 */
package com.sdk.common.exception;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

public enum CryptoErrorCode implements ErrorCode {
    CANNOT_INIT_KEYSTORE(100),
    CANNOT_GENERATE_MASTER_KEY(101),
    CANNOT_GET_MASTER_KEY(102),

    CANNOT_CREATE_CIPHER_FOR_MASTER_KEY(103),
    CANNOT_INIT_CIPHER_FOR_MASTER_KEY(104),

    CANNOT_ENCRYPT(105),
    CANNOT_DECRYPT(106),

    KEY_INSECURE(107),

    CANNOT_GET_KEYSTORE_ENCRYPTER_KEY(108),

    CANNOT_CREATE_CIPHER_FOR_KEYSTORE_ENCRYPTER_KEY(109),
    CANNOT_INIT_CIPHER_FOR_KEYSTORE_ENCRYPTER_KEY(110),

    CANNOT_STRONG_BOX(111),

    CANNOT_WRITE_ENCRYPTION_KEY(112),
    CANNOT_READ_ENCRYPTION_KEY(113),


    INCORRECT_OS_VERSION(200);

    private final int code;

    CryptoErrorCode(int code) {
        this.code = code;
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_CRYPTO;
    }

    @Override
    public int getValue() {
        return code;
    }

    @Override
    public String code() {
        // The module value is multiplied by 1000 and this entry's value is added, so with a module
        // value of 7, CANNOT_DECRYPT (106) gives "7106"; every value here stays below 1000, so the
        // two parts never overlap.
        return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
    }
}
