/*
 * Key algorithm choices taken by MifareCardOperations authentication calls and held in
 * MifareCardInfo.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public enum KeyAlgorithm {
    DES_TDES_128,
    TDES_192,
    AES;
}
