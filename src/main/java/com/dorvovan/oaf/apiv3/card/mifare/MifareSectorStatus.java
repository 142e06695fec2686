/*
 * Read-only report of a sector's access bytes, key indexes, sizes, block position and block
 * counts, returned by MifareCardOperations.getSectorInfo. The fields are protected and have no
 * setters, so their values come from code in this package or in a subclass.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class MifareSectorStatus {
    /**
     * Every field defaults to 0 or false until filled, and no getter computes anything or checks
     * one field against another.
     */
    protected byte accessBits0;

    protected byte accessBits1;

    protected byte accessBits2;

    protected byte trailerBits;

    protected byte keyAIndex;

    protected byte keyBIndex;

    protected int sectorSize;

    protected int blockSize;

    protected int blockCount;

    protected int firstBlock;

    protected boolean keyBEnabled;

    protected int totalSectors;

    protected int freeBlocks;

    protected int usedBlocks;

    public byte getAccessBits0() {
        return accessBits0;
    }

    public byte getAccessBits1() {
        return accessBits1;
    }

    public byte getAccessBits2() {
        return accessBits2;
    }

    public byte getTrailerBits() {
        return trailerBits;
    }

    public byte getKeyAIndex() {
        return keyAIndex;
    }

    public byte getKeyBIndex() {
        return keyBIndex;
    }

    public int getSectorSize() {
        return sectorSize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public int getFirstBlock() {
        return firstBlock;
    }

    public boolean isKeyBEnabled() {
        return keyBEnabled;
    }

    public int getTotalSectors() {
        return totalSectors;
    }

    public int getFreeBlocks() {
        return freeBlocks;
    }

    public int getUsedBlocks() {
        return usedBlocks;
    }
}
