/*
 * Block-level command set implemented by M1CardHandler; every command except getSerialNumber
 * returns an int status code.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public interface MifareCommandSet {
    String getSerialNumber();

    int authenticate(MifareRequest request);

    int readBlock(MifareBlock blk);

    int readValue(MifareBlock blk);

    int writeBlock(MifareBlock blk);

    int writeValue(MifareBlock blk);

    int updateValue(MifareBlock blk);
}
