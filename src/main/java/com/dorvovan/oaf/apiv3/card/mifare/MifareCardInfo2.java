/*
 * Holds one card's identification bytes: `atqa`, `sak`, fourteen separate UID byte fields, and
 * response and key byte arrays. Only getters are declared and the fields are protected, so values
 * reach an instance through a subclass or same-package code. A fresh instance from the no-argument
 * constructor reads 0 for every byte and null for both arrays.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class MifareCardInfo2
{
  protected byte atqa;
  protected byte sak;
  /**
   * The UID bytes are kept as fourteen separate fields, numbered 0 through 13, each with its own
   * getter instead of an indexed array.
   */
  protected byte uidByte0;
  protected byte uidByte1;
  protected byte uidByte2;
  protected byte uidByte3;
  protected byte uidByte4;
  protected byte uidByte5;
  protected byte uidByte6;
  protected byte uidByte7;
  protected byte uidByte8;
  protected byte uidByte9;
  protected byte uidByte10;
  protected byte uidByte11;
  protected byte uidByte12;
  protected byte uidByte13;
  /**
   * Both array getters return the stored reference itself, so a caller that modifies the returned
   * array changes this object's contents.
   */
  protected byte[] responseData;
  protected byte[] keyData;

  public MifareCardInfo2() {}

  public byte getUidByte0()
  {
    return this.uidByte0;
  }

  public byte getUidByte1() {
    return this.uidByte1;
  }

  public byte getUidByte2() {
    return this.uidByte2;
  }

  public byte getUidByte3() {
    return this.uidByte3;
  }

  public byte getUidByte4() {
    return this.uidByte4;
  }

  public byte getUidByte5() {
    return this.uidByte5;
  }

  public byte getUidByte6() {
    return this.uidByte6;
  }

  public byte getUidByte7() {
    return this.uidByte7;
  }

  public byte getUidByte8() {
    return this.uidByte8;
  }

  public byte getUidByte9() {
    return this.uidByte9;
  }

  public byte getUidByte10() {
    return this.uidByte10;
  }

  public byte getUidByte11() {
    return this.uidByte11;
  }

  public byte getUidByte12() {
    return this.uidByte12;
  }

  public byte getUidByte13() {
    return this.uidByte13;
  }

  public byte[] getResponseData() {
    return this.responseData;
  }

  public byte[] getKeyData() {
    return this.keyData;
  }

  public byte getSak()
  {
    return this.sak;
  }

  public byte getAtqa() {
    return this.atqa;
  }
}
