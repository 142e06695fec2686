/*
 * Declares the memory-card driver calls: chip selection, reset, and six calls that each take one
 * holder object from this package; reset returns nothing, readAddress returns bytes and the rest
 * return an int.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.MemoryChipType;

public interface MemoryCardDriver {
    int selectChip(MemoryChipType memoryChipType);

    void reset();

    byte[] readAddress(MemoryAddress memoryAddress);

    int transferData(MemoryTransfer memoryTransfer);

    int validateRegion(MemoryRegion memoryRegion);

    int writeMemory(MemoryWriteRequest memoryWriteRequest);

    int eraseBlock(MemoryBlock memoryBlock);

    int readMemory(MemoryReadResult memoryReadResult);
}
