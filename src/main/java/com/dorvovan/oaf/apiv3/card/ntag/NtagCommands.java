package com.dorvovan.oaf.apiv3.card.ntag;

/**
 * Byte-array results are null when the command fails. Int results are 0 on success and -1
 * otherwise. Block addresses are signed Java bytes, so an address above 127 must be passed as its
 * negative byte value.
 */
public interface NtagCommands {

    /**
     * get ntag version.
     *
     * @return version
     */
    byte[] getVersion();

    /**
     * authenticate ntag with a password.
     *
     * @param pwd authenticate password
     * @return transaction status: 0:success,other:failed
     */
    int authenticate(byte[] pwd);

    /**
     * ntag read data.
     *
     * @param blockNo block address
     * @return block content
     */
    byte[] read(byte blockNo);

    /**
     * Fast reading data.
     *
     * @param startBlockNo beginning block address
     * @param endBlockNo   ending block address
     * @return data
     */
    byte[] fastRead(byte startBlockNo, byte endBlockNo);

    /**
     * ntag block for writing data.
     *
     * @param blockNo block address
     * @param data    block data
     * @param is8byte use the compatibility write command or not
     * @return transaction status: 0:success,other:failed
     */
    int write(byte blockNo, byte[] data, boolean is8byte);

    /**
     * read ntag count.
     *
     * @param blockNo block address
     * @return counter value
     */
    byte[] readCnt(byte blockNo);

    /**
     * Read ntag signature.
     *
     * @return signature
     */
    byte[] readSig();

    /**
     * @param cmd command
     * @return response
     */
    byte[] exchangeCmd(byte[] cmd);
}
