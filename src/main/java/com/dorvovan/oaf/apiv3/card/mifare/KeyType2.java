/*
 * Picks key A or key B; M1CardHandler.authenticate sends a different status byte for each.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public enum KeyType2 {
    KEYTYPE_A,
    KEYTYPE_B;
}
