/*
 * Onboarding error codes, each with a number from 1 to 33 and no repeats, all reported under the
 * onboarding module.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

public enum Tap2PhoneErrorCode implements ErrorCode {
    ROOT_CERT_NOT_EXISTS(1),
    CAD_CERT_NOT_EXISTS(2),
    TERM_CERT_NOT_EXISTS(3),
    ROOT_CERT_SIGNATURE(4),
    CAD_CERT_SIGNATURE(5),
    TERM_CERT_SIGNATURE(6),
    ROOT_CERT_NOT_SAVED(7),
    CAD_CERT_NOT_SAVED(8),
    TERM_CERT_NOT_SAVED(9),
    ROOT_CERT_EXPIRE(10),
    CAD_CERT_EXPIRE(11),
    TERM_CERT_EXPIRE(12),
    CAD_CERT_NOT_VERIFIED(13),
    KEY_PAIR_NOT_EXISTS(14),
    NO_CHECKED(15),
    VSN_NOT_FOUND(16),
    CA_SERVICE_NOT_INITED(17),
    RKL_FAIL_LOAD_PRIVATE_KEY(18),
    /**
     * Numbered 33 although declared here, so the numbers do not follow declaration order.
     */
    RKL_FAIL_LOAD_PUBLIC_KEY(33),
    RKL_FAIL_ENCRYPT(19),
    RKL_FAIL_GEN_KEY_PAIR(20),
    RKL_FAIL_GEN_CSR(21),
    INVALID_PEM(22),
    JWS_GEN_FAIL(23),
    KA_FAIL_GEN_KEY_PAIR(24),
    KA_FAIL_LOAD_KEY_STORE(25),
    KA_FAIL_LOAD_CHAIN(26),
    KA_FAIL_VERIFY_CHAIN(27),
    KA_FAIL_CERT_ENCODE(28),
    PUBLIC_KEY_NOT_SAVED(29),
    PRIVATE_KEY_NOT_SAVED(30),
    SAVE_CERTS_FAIL(31),
    ONBOARDING_NOT_FOUND(32);

    private final int errorCode;

    Tap2PhoneErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_ONBOARDING;
    }

    @Override
    public int getValue() {
        return errorCode;
    }

    @Override
    public String code() {
        // Combines the module and local numbers in decimal: with a module value of 7, JWS_GEN_FAIL
        // (23) gives "7023". Local values stay below 1000, so they never overlap the module part.
        return String.valueOf(getModuleCode().getValue() *1000 + getValue());
    }
}
