/*
 * Five key algorithms; DukptClient converts each to ids 0 through 4.
 */
package com.pos.sdk.dukpt;

public enum KeyAlgorithm {
    TDES_112,
    TDES_168,
    AES_128,
    AES_192,
    AES_256
}
