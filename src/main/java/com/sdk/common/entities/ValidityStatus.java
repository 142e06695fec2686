/*
 * Enumerates three validity states, OK, EXPIRED and MISSING, in this order.
 */
package com.sdk.common.entities;

public enum ValidityStatus {
    OK,
    EXPIRED,
    MISSING
}
