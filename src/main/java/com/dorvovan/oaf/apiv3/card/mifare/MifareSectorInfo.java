/*
 * Mutable holder for one sector record, with a flag, a data array, several byte indexes, an
 * offset, a length and a lock flag. Each field has a plain getter and setter, and no setter
 * validates or relates one value to another. A new instance starts with both booleans false, every
 * number 0 and `data` null.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class MifareSectorInfo
{
  private boolean valid;
  /**
   * `setData` stores the caller's array reference and `getData` returns it, so later changes to
   * that array show up here.
   */
  private byte[] data;
  private byte sectorIndex;
  private byte blockIndex;
  private byte keyIndex;
  private byte keyType;
  private byte mode;
  /**
   * `offset` and `length` are unchecked ints; nothing ties them to the actual size of `data`.
   */
  private int  offset;
  private int  length;
  private byte flags;
  /**
   * This defaults to false until `setLocked` is called, as does `valid` above.
   */
  private boolean locked;

  public MifareSectorInfo() {}

  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean valid)
  {
    this.valid = valid;
  }

  public byte[] getData()
  {
    return data;
  }

  public void setData(byte[] data)
  {
    this.data = data;
  }

  public byte getSectorIndex() {
    return sectorIndex;
  }

  public void setSectorIndex(byte sectorIndex)
  {
    this.sectorIndex = sectorIndex;
  }

  public byte getBlockIndex()
  {
    return blockIndex;
  }

  public void setBlockIndex(byte blockIndex) {
    this.blockIndex = blockIndex;
  }

  public byte getKeyIndex() {
    return keyIndex;
  }

  public void setKeyIndex(byte keyIndex)
  {
    this.keyIndex = keyIndex;
  }

  public byte getKeyType()
  {
    return keyType;
  }

  public void setKeyType(byte keyType)
  {
    this.keyType = keyType;
  }

  public byte getMode() {
    return mode;
  }

  public void setMode(byte mode)
  {
    this.mode = mode;
  }

  public int getOffset()
  {
    return offset;
  }

  public void setOffset(int offset)
  {
    this.offset = offset;
  }

  public int getLength()
  {
    return length;
  }

  public void setLength(int length)
  {
    this.length = length;
  }

  public byte getFlags()
  {
    return flags;
  }

  public void setFlags(byte flags)
  {
    this.flags = flags;
  }

  public boolean isLocked()
  {
    return locked;
  }

  public void setLocked(boolean locked)
  {
    this.locked = locked;
  }
}
