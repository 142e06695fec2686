/*
 * Declares a broad card interface made of block and sector reads and writes keyed by byte numbers,
 * authentication with a KeyAlgorithm, and card selection. It also covers uid, key and sector
 * listings, access-bit and sector-trailer handling, RF power and status calls, and encrypted
 * operations that take a MifareCipher. Most results are int codes, listings come back as Lists,
 * and status queries return small holder objects.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import java.util.List;

public interface MifareCardOperations {
    int writeBlock(byte blockNo, byte[] data);

    int readSectorBlock(byte blockNo, byte[] data);

    int readBlock(byte blockNo, byte[] data);

    int selectSector(byte sector);

    MifareValuePair getStatusBytes();

    int authenticate(KeyAlgorithm algorithm, byte[] key, byte keyNo);

    int authenticateWithKeys(KeyAlgorithm algorithm, byte keyNo, byte[] key, byte[] data, byte option);

    byte getSectorOfBlock(byte blockNo);

    int fillCardInfo(MifareCardInfo cardInfo);

    int selectCard(byte[] uid);

    List<byte[]> getUids();

    List<MifareData> getDataBlocks();

    int loadKey(byte[] key);

    int powerOn();

    MifareCardInfo2 getVersion();

    int getLastError();

    int writeKey(byte keyNo, byte[] key);

    byte[] getUid();

    List<byte[]> getKeys();

    List<byte[]> getSectors();

    MifareSectorStatus getSectorInfo(byte sector);

    /**
     * Takes five option bytes beside the sector number; their meaning is left to the
     * implementation.
     */
    int writeSectorTrailer(byte sector, byte option1, byte option2, byte option3, byte option4, byte option5);

    int writeAccessBits(byte sector, MifareAccessBits accessBits);

    int readAccessBits(byte sector, MifareAccessBits accessBits);

    int writeSectorData(byte sector, MifareValueInfo valueInfo);

    int writeValueBlock(byte sector, MifareSectorInfo sectorInfo);

    int readValueBlock(byte sector, MifareSectorInfo sectorInfo);

    int halt(byte mode);

    /**
     * From here the calls address data by a file number and a comm mode byte rather than by a
     * block number.
     */
    byte[] readBlocks(byte fileNo, byte commMode, int offset, int length);

    int writeBlocks(byte fileNo, byte commMode, int offset, byte[] data);

    int selectKey(byte fileNo, byte commMode);

    int initValue(byte fileNo, byte commMode, int value);

    int decrementValue(byte fileNo, byte commMode, int value);

    int incrementValue(byte fileNo, byte commMode, int value);

    int transferData(byte fileNo, byte commMode, int offset, int length, byte[] data);

    byte[] readRawData(byte fileNo, byte commMode, int offset, int length, int recordSize);

    int setRfPower(byte level);

    int getModuleStatus();

    int resetRf();

    int writeEncrypted(byte keyNo, MifareCipher cipher);

    int verifyEncrypted(byte keyNo, MifareCipher cipher);

    int readEncrypted(byte keyNo, MifareCipher cipher);
}
