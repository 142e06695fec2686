package com.dorvovan.oaf.apiv3.card.rf15693;

/**
 * Operations on an rf 15693 card through the rf module. Block numbers are signed Java bytes, so
 * block 200 must be passed as (byte) 200, which is -56.
 */
public interface Rf15693Device {

    /**
     * open rf modules
     * @return success:true, fail:false
     */
    boolean open();

    /**
     * close rf modules
     */
    void close();

    /**
     * check card is present
     * @return success:true, fail:false
     */
    boolean isCardPresent();

    /**
     * get rf 15693 card info
     * @return card info
     */
    Rf15693CardInfo getCardInfo();

    /**
     * read card block data
     * @param blockNum block num
     * @param blockCnt block count
     * @return block data
     */
    byte[] readBlock(byte blockNum, byte blockCnt);

    /**
     * write card block data
     * @param blockNum block num
     * @param blockCnt block count
     * @param data block data
     * @return result
     */
    int writeBlock(byte blockNum, byte blockCnt, byte[] data);

    /**
     * read block on multi blocks
     * @param blockNum block num
     * @param blockOffset block offset
     * @return block data
     */
    byte[] readBlocks(byte blockNum, byte blockOffset);

    /**
     * write block on multi blocks
     * @param blockNum block num
     * @param blockCnt block count
     * @param flag write option flag
     * @param blockData block data
     * @return result
     */
    int writeBlocks(byte blockNum, byte blockCnt, byte flag, byte[] blockData);

    /**
     * read security status
     * @param blockNum block num
     * @param blockOffset block offset
     * @param respOptFlag response option flag
     * @return security status
     */
    byte[] readSecurityStatus(byte blockNum, byte blockOffset, byte respOptFlag);

    /**
     * get single block size
     * @return block size
     */
    int getBlockSize();

    /**
     * get total block count
     * @return block count
     */
    int getBlockCount();

    /**
     * get max block count
     * @return max block count
     */
    int getMaxBlockCount();

    /**
     * lock block
     * @param blockNum block num
     * @return result
     */
    int lockBlock(byte blockNum);

    /**
     * check block is locked
     * @param blockNum block num
     * @return result
     */
    int isBlockLocked(byte blockNum);

    /**
     * get error code
     * @return result
     */
    int getErrorCode();

    /**
     * write afi code
     * @param afi afi code
     * @return result
     */
    int writeAfi(byte afi);

    /**
     * get status code
     *  @return result
     */
    int getStatusCode();

}
