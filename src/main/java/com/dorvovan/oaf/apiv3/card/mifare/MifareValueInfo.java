/*
 * Mutable holder for one value-block record: signed byte fields for numbers, command and status,
 * plus int fields for value, address and amount. Each field has an unvalidated getter and setter,
 * and a new instance reads 0 everywhere with `valid` false.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class MifareValueInfo
{
  /**
   * Byte fields are signed in Java, so values above 127 read back negative, e.g. 0xC8 returns -56.
   */
  private byte sectorNo;

  private byte blockNo;

  private byte keyNo;

  private byte command;

  private byte status;

  /**
   * The value, address and amount are stored independently; no setter adjusts one when another
   * changes.
   */
  private int  value;

  private int  address;

  private int  amount;
  /**
   * It stays false unless `setValid(true)` is called, regardless of the other fields.
   */
  private boolean valid;

  public MifareValueInfo() {}

  public byte getSectorNo() {
    return sectorNo;
  }

  public void setSectorNo(byte sectorNo)
  {
    this.sectorNo = sectorNo;
  }

  public byte getBlockNo() {
    return blockNo;
  }

  public void setBlockNo(byte blockNo)
  {
    this.blockNo = blockNo;
  }

  public byte getKeyNo() {
    return keyNo;
  }

  public void setKeyNo(byte keyNo)
  {
    this.keyNo = keyNo;
  }

  public byte getCommand() {
    return command;
  }

  public void setCommand(byte command)
  {
    this.command = command;
  }

  public byte getStatus() {
    return status;
  }

  public void setStatus(byte status)
  {
    this.status = status;
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public int getAddress() {
    return address;
  }

  public void setAddress(int address)
  {
    this.address = address;
  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean valid)
  {
    this.valid = valid;
  }
}
