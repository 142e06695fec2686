/*
 * Selects the branch taken in M1CardHandler.updateValue; BACKUP falls to the final else branch.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public enum ValueOperation {
    INCREMENT,
    DECREMENT,
    BACKUP;
}
