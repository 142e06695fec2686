/*
 * Error codes for the RKL module, covering failures to read, verify, check consistency of and save
 * certificates, a blacklisted root, and failure to save keys.
 */
package com.sdk.common.keystore;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

public enum RklError implements ErrorCode {
    ERROR_READ_CERT(1), ERROR_READ_CA_CERT(2), ERROR_VERIFY_CERT(3),
    ERROR_NOT_CONSIST(4), ERROR_SAVE_CERT(5), ERROR_ROOT_BLACKLIST(6),
    ERROR_SAVE_KEYS(7);

    private final int value;

    RklError(int value) {
        this.value = value;
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_RKL;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String code() {
        // The module value times 1000 plus the constant's value; for example, a module value of 4
        // would make ERROR_SAVE_KEYS "4007".
        return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
    }
}
