/*
 * Carries the settings for a PIN entry request and can encode four of its optional strings as a
 * TLV payload. The constructor sets the PIN mode, key index, PIN length and pan, and every other
 * field starts unset and is filled by its setter. encode turns card number, amount, terminal id
 * and merchant id into hex values under tags 0a to 0d and skips any that are null or empty.
 * TlvUtil.encodeMap then builds the TLV as a hex string, which is converted to bytes. pinMode,
 * keyIndex, pinLength, pan, askSure and timeout are not part of encode.
 */
package com.mf.mpos.pub.param;

import android.util.Log;

import com.mf.mpos.util.ByteUtils3;
import com.pos.util.TlvUtil;

import java.util.HashMap;
import java.util.Map;

public class InputPinParam
{
  private String amount;
  private String cardNumber;
  private byte keyIndex;
  private String merchantId;
  private String pan;
  private byte pinLength;
  private byte pinMode;
  private String terminalId;
  private byte askSure;
  private byte timeout;
  
  /**
   * askSure and timeout are not taken here and stay 0 until their setters run.
   */
  public InputPinParam(byte pinMode, byte keyIndex, byte pinLength, String pan)
  {
    this.pinMode = pinMode;
    this.keyIndex = keyIndex;
    this.pinLength = pinLength;
    this.pan = pan;
  }
  
  /**
   * Entries are added only when map, tag and value are non-null and the value is non-empty; the
   * value's bytes come from String.getBytes in the platform default charset and are stored as hex.
   */
  private void putTlv(Map<String, String> map, String tag, String value)
  {
    if ((map != null) && (value != null) && (!value.isEmpty()) && (tag != null)) {
      map.put(tag, ByteUtils3.toHex(value.getBytes()));
    }
  }
  
  public byte getPinMode()
  {
    return this.pinMode;
  }
  
  public void setPinMode(byte pinMode)
  {
    this.pinMode = pinMode;
  }
  
  public byte getPinLength()
  {
    return this.pinLength;
  }
  
  public void setPinLength(byte pinLength)
  {
    this.pinLength = pinLength;
  }
  
  public String getPan()
  {
    return this.pan;
  }
  
  public void setPan(String pan)
  {
    this.pan = pan;
  }
  
  public byte getKeyIndex()
  {
    return this.keyIndex;
  }
  
  public void setKeyIndex(byte keyIndex)
  {
    this.keyIndex = keyIndex;
  }
  
  public String getCardNumber()
  {
    return this.cardNumber;
  }
  
  public void setCardNumber(String cardNumber)
  {
    this.cardNumber = cardNumber;
  }
  
  public String getAmount()
  {
    return this.amount;
  }
  
  public void setAmount(String amount)
  {
    this.amount = amount;
  }
  
  public byte getAskSure()
  {
    return this.askSure;
  }
  
  public void setAskSure(byte askSure)
  {
    this.askSure = askSure;
  }
  
  public byte getTimeout()
  {
    return this.timeout;
  }
  
  public void setTimeout(byte timeout)
  {
    this.timeout = timeout;
  }
  
  public String getTerminalId()
  {
    return this.terminalId;
  }
  
  public void setTerminalId(String terminalId)
  {
    this.terminalId = terminalId;
  }
  
  public String getMerchantId()
  {
    return this.merchantId;
  }
  
  public void setMerchantId(String merchantId)
  {
    this.merchantId = merchantId;
  }
  
  public byte[] encode()
  {
    // The map only collects tag/value pairs; the order in which they appear in the output is
    // decided by TlvUtil.encodeMap.
    HashMap<String, String> tlvMap = new HashMap<String, String>();
    Object[] cardNumberArgs = new Object[1];
    cardNumberArgs[0] = Integer.valueOf(10);
    // "%02x" formats 10 as "0a"; the next three tags are 11, 12 and 13, giving "0b", "0c" and
    // "0d".
    String cardNumberTag = String.format("%02x", cardNumberArgs);
    String cardNumberValue = getCardNumber();
    putTlv(tlvMap, cardNumberTag, cardNumberValue);
    Object[] amountArgs = new Object[1];
    amountArgs[0] = Integer.valueOf(11);
    String amountTag = String.format("%02x", amountArgs);
    String amountValue = getAmount();
    putTlv(tlvMap, amountTag, amountValue);
    Object[] terminalIdArgs = new Object[1];
    terminalIdArgs[0] = Integer.valueOf(12);
    String terminalIdTag = String.format("%02x", terminalIdArgs);
    String terminalIdValue = getTerminalId();
    putTlv(tlvMap, terminalIdTag, terminalIdValue);
    Object[] merchantIdArgs = new Object[1];
    merchantIdArgs[0] = Integer.valueOf(13);
    String merchantIdTag = String.format("%02x", merchantIdArgs);
    String merchantIdValue = getMerchantId();
    putTlv(tlvMap, merchantIdTag, merchantIdValue);
    String tlv = TlvUtil.encodeMap(tlvMap);
    // The logged length counts characters of the hex string, which is converted to bytes on the
    // next line.
    Log.d("InputPinParam", "tlv length:" + tlv.length());
    return ByteUtils3.hexStringToBytes(tlv);
  }
}
