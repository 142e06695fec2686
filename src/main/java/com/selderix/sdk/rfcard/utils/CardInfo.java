/*
 * Plain holder for a card's ATQA, SAK, UID and mode bytes, exposed as public fields.
 */
package com.selderix.sdk.rfcard.utils;

public class CardInfo {
    public byte[] ATQA;
    public byte SAK;
    public byte[] UID;
    public byte MODE;
}
