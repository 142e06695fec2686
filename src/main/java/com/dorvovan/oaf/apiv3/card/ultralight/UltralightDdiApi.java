/*
 * Ultralight card operations: key authentication, block read and write, and raw command exchange.
 */
package com.dorvovan.oaf.apiv3.card.ultralight;

public interface UltralightDdiApi {

    int authenticate(byte[] authKey);

    byte[] readBlock(byte addr);

    int writeBlock(byte addr, byte[] data);

    byte[] exchangeCmd(byte[] cmdData);
}
