/*
 * Enumerates crypto module errors for key loading, KCV and MAC calculation, encryption and
 * decryption, KSN handling and PIN pad access. Each constant reports the crypto module, and code()
 * encodes it as that module's value times 1000 plus the constant's own value, as a decimal string.
 */
package com.torrovik.cardterminal.hal.exception.cryptodevice;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

/**
 * Codigo de errores relacionados con claves y PIN.
 */
public enum CryptoDeviceErrors implements ErrorCode {
    NOT_LOADED_MMAC(0x01),
    NOT_LOADED_MPIN(0x02),
    NOT_LOADED_SMAC(0x03),
    NOT_LOADED_SPIN(0x04),
    NOT_LOADED_DK(0x05),
    NOT_LOADED_TIK(0x06),
    NOT_LOADED_TEMP_KEY(0x07),
    NOT_LOADED_SYMMETRIC_KEY(0x08),
    NOT_CALC_KCV_KLK(0x09),
    NOT_CALC_KCV_MASTER_KEY(0x0a),
    NOT_CALC_KCV_SESSION_KEY(0x0b),
    NOT_CALC_MAC(0x0c),
    CANNOT_ENCRYPT_DATA(0x0d),
    CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA(0x0e),
    CANNOT_DECRYPT_SYMMETRIC_KEY_DATA(0x0f),
    NOT_FOUND_KSN(0x10),
    INPUT_ONLINE_PIN(0x11),
    NOT_LOADED_LOG_KEY(0x12),
    NOT_LOADED_KCV_KLK_KEY(0x13),
    INCREASE_KSN_IS_FAILED(0x14),
    CANT_OPEN_PIN_PAD(0x15),
    CANNOT_DECRYPT_DATA(0x16),
    CANNOT_CONNECT_PIN_PAD(0x17),
    /**
     * Value 0x18 is skipped; the numbering jumps from 0x17 to 0x19.
     */
    KEY_TYPE_IS_NULL(0x19),
    KEY_DATA_IS_NULL(0x1a),
    KEY_TYPE_IS_NOT_SUPPORTED(0x1b),
    CRYPT_MODE_IS_NOT_VALID(0x1c),
    ;

    private final int code;

    CryptoDeviceErrors(int code) {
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
        // For example, NOT_LOADED_TEMP_KEY has value 7, so this returns the crypto module value
        // times 1000 plus 7 as text.
        return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
    }
}
