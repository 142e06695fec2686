/*
 * Ultralight card operations: version, authentication, single and range reads, writes with a
 * compatibility option, counters, signature, tearing check and raw command exchange.
 */
package com.dorvovan.oaf.apiv3.card.ultralight;

public interface UltralightCardApi {

	byte[] getVersion();

	int authenticate(byte[] authData);

	byte[] readBlock(byte addr);

	byte[] fastRead(byte spAddr, byte epAddr);

	int writeBlock(byte addr, byte[] writeData, boolean isCompatibilityMode);

    byte[] readCounter(byte addr);

    int increaseCounter(byte addr, byte[] data);

    byte[] readSignature();

    int checkTearing(byte addr);

    byte[] exchangeCmd(byte[] data);
}
