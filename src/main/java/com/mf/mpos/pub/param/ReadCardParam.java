/*
 * Gathers the settings for a card-read request and writes them in one fixed order into an
 * SdkCommand through writeTo. Several getters supply defaults that writeTo relies on.
 * getDisplayName derives a label from the card function and Controller.locale, getTimeLimit falls
 * back to the amount, and getAidList falls back to Controller.getFuncTags for the function. An
 * algorithm of -1 is replaced by PosConstants.getFuncCode. Card data strings such as expiry,
 * tracks, pan, service code, cvv, ICC data and PIN block go into a TLV block built by encodeTlv,
 * which writeTo appends near the end. Field declarations are interleaved with their accessors.
 */
package com.mf.mpos.pub.param;

import android.util.Log;

import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.PosConstants;
import com.mf.mpos.util.ByteUtils3;
import com.pos.util.TlvUtil;
import com.dorvafen.messaging.SdkCommand;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReadCardParam
{
  /**
   * Null means the list comes from the current function, as resolved in getAidList.
   */
  private List<byte[]> aidList = null;
  private long amount = 0L;
  private boolean enabled = true;
  private String reserved;
  
  /**
   * Tags are the hex forms of 1 to 5 and 10 to 13, so numbers 6 to 9 are never used; strings that
   * are null or empty are left out. The result is the byte form of the hex string that
   * TlvUtil.encodeMap returns.
   */
  private byte[] encodeTlv() {
	    HashMap<String, String> tlvMap = new HashMap<String, String>();

	    Object[] expiryArgs = new Object[1];
	    expiryArgs[0] = Integer.valueOf(1);
	    // "%02x" gives "01" here and "0a" for the service code tag 10.
	    String expiryTag = String.format("%02x", expiryArgs);
	    String expiryValue = getExpiry();
	    putTlv(tlvMap, expiryTag, expiryValue);
	    Object[] track2Args = new Object[1];
	    track2Args[0] = Integer.valueOf(2);
	    String track2Tag = String.format("%02x", track2Args);
	    String track2Value = getTrack2();
	    putTlv(tlvMap, track2Tag, track2Value);
	    Object[] track3Args = new Object[1];
	    track3Args[0] = Integer.valueOf(3);
	    String track3Tag = String.format("%02x", track3Args);
	    String track3Value = getTrack3();
	    putTlv(tlvMap, track3Tag, track3Value);
	    Object[] panArgs = new Object[1];
	    panArgs[0] = Integer.valueOf(4);
	    String panTag = String.format("%02x", panArgs);
	    String panValue = getPan();
	    putTlv(tlvMap, panTag, panValue);
	    Object[] reservedArgs = new Object[1];
	    reservedArgs[0] = Integer.valueOf(5);
	    String reservedTag = String.format("%02x", reservedArgs);
	    String reservedValue = getReserved();
	    putTlv(tlvMap, reservedTag, reservedValue);
	    Object[] serviceCodeArgs = new Object[1];
	    serviceCodeArgs[0] = Integer.valueOf(10);
	    String serviceCodeTag = String.format("%02x", serviceCodeArgs);
	    String serviceCodeValue = getServiceCode();
	    putTlv(tlvMap, serviceCodeTag, serviceCodeValue);
	    Object[] cvvArgs = new Object[1];
	    cvvArgs[0] = Integer.valueOf(11);
	    String cvvTag = String.format("%02x", cvvArgs);
	    String cvvValue = getCvv();
	    putTlv(tlvMap, cvvTag, cvvValue);
	    
	    Object[] iccDataArgs = new Object[1];
	    iccDataArgs[0] = Integer.valueOf(12);
	    String iccDataTag = String.format("%02x", iccDataArgs);
	    String iccDataValue = getIccData();
	    putTlv(tlvMap, iccDataTag, iccDataValue);
	    
	    Object[] pinBlockArgs = new Object[1];
	    pinBlockArgs[0] = Integer.valueOf(13);
	    String pinBlockTag = String.format("%02x", pinBlockArgs);
	    String pinBlockValue = getPinBlock();
	    putTlv(tlvMap, pinBlockTag, pinBlockValue);
	    
	    String tlv = TlvUtil.encodeMap(tlvMap);
	    Log.d("ReadCardParam", "tlv length:" + tlv.length());
	    return ByteUtils3.hexStringToBytes(tlv);
	  }
  
  /**
   * The value's bytes come from the platform default charset and are stored as hex; a null or
   * empty value adds no entry.
   */
  private void putTlv(Map<String, String> map, String tag, String value)
  {
    if ((map != null) && (value != null) && (!value.isEmpty()) && (tag != null)) {
      map.put(tag, ByteUtils3.toHex(value.getBytes()));
    }
  }

  private String cvv;
  private String expiry;
  private String iccData;
  private long fee = 0L;

public String getExpiry() {
	return expiry;
}

public void setExpiry(String expiry) {
	this.expiry = expiry;
}


  public String getTrack2()
{
	 return track2;
}
public void setTrack2(String track2) {
	this.track2 = track2;
}
public String getTrack3() {
return track3;
}
public void setTrack3(String track3) {
this.track3 = track3;
}
public String getPan() {
return pan;
}
public void setPan(String pan) {
this.pan = pan;
}
/**
 * ext has accessors only and is used neither by encodeTlv nor by writeTo.
 */
private String ext;
private String pinBlock;
private String track2;
private String track3;
private String pan;

public String getExt() {
	return ext;
}
public void setExt(String ext) {
	this.ext = ext;
}

  public String getReserved() {
	return reserved;
}
public void setReserved(String reserved) {
	this.reserved = reserved;
}
public String getPinBlock() {
	return pinBlock;
}
public void setPinBlock(String pinBlock) {
	this.pinBlock = pinBlock;
}
public String getIccData() {
	return iccData;
}
public void setIccData(String iccData) {
	this.iccData = iccData;
}
public String getCvv() {
	return cvv;
}
public void setCvv(String cvv) {
	this.cvv = cvv;
}
public String getServiceCode() {
	return serviceCode;
}
public void setServiceCode(String serviceCode) {
	this.serviceCode = serviceCode;
}
private String serviceCode;

/**
 * readMode (default 1) and maxTime (default 30) are among the last bytes writeTo appends, just
 * before card type and key algorithm.
 */
private byte readMode = 1;

private byte maxTime=30;

public byte getMaxTime() {
	return maxTime;
}
public void setMaxTime(byte maxTime) {
	this.maxTime = maxTime;
}
public byte getReadMode() {
	return readMode;
}
public void setReadMode(byte readMode) {
	this.readMode = readMode;
}
public byte getCardType() {
	return cardType;
}
public void setCardType(byte cardType) {
	this.cardType = cardType;
}
/**
 * Written as-is by writeTo after readMode; defaults to 0.
 */
private byte cardType = 0;
  
  public PosConstants.KeyAlgorithm getKeyAlgorithm()
  {
    return this.keyAlgorithm;
  }
  
  public void setKeyAlgorithm(PosConstants.KeyAlgorithm keyAlgorithm)
  {
    this.keyAlgorithm = keyAlgorithm;
  }
  
  /**
   * With these defaults a request reads as FUNC_BALANCE, SaleScope.FULL and PinBypass.FORBIT until
   * changed.
   */
  private PosConstants.CardFunction function = PosConstants.CardFunction.FUNC_BALANCE;
  private PosConstants.SaleScope mode = PosConstants.SaleScope.FULL;
  private PosConstants.PinBypass forbidType = PosConstants.PinBypass.FORBIT;
  private String message = "";
  /**
   * -1 is a sentinel telling writeTo to derive the byte from the function instead.
   */
  private byte algorithm = -1;
  private byte keyIndex = 1;
  private byte keyType = 12;
  private byte cashFlag = 0;
  private int delay = 60;
  /**
   * startTime and delay are stored only; writeTo does not send them.
   */
  private long startTime = 0;
  public long getStartTime() {
	return startTime;
}

public void setStartTime(long startTime) {
	this.startTime = startTime;
}

public int getDelay() {
	return delay;
}

public void setDelay(int delay) {
	this.delay = delay;
}

public byte getCashFlag() {
	return cashFlag;
}

public void setCashFlag(byte cashFlag) {
	this.cashFlag = cashFlag;
}

public byte getAlgorithm() {
	return algorithm;
}

public void setAlgorithm(byte algorithm) {
	this.algorithm = algorithm;
}

public byte getTagMask() {
	return tagMask;
}

public void setTagMask(byte tagMask) {
	this.tagMask = tagMask;
}

private byte tagMask = 0;
private PosConstants.KeyAlgorithm keyAlgorithm = PosConstants.KeyAlgorithm.MKSK;
  /**
   * Package-private; writeTo sends it as the character '1' or '0', not as the byte 1 or 0.
   */
  boolean autoConfirm = true;
  private ReadCardCallback transInfo;

public ReadCardCallback getTransInfo() {
	return transInfo;
}

public void setTransInfo(ReadCardCallback transInfo) {
	this.transInfo = transInfo;
}

/**
 * Two handlers, one for a byte value and one for an int; the instance stored in transInfo is never
 * invoked by this class.
 */
public interface ReadCardCallback {
	public void handleByte(byte dataType);
	public void handleInt(int dataType);
}
  public String getMessage() {
	return message;
}

public void setMessage(String message) {
	this.message = message;
}

public String getPrompt() {
	return prompt;
}

public void setPrompt(String prompt) {
	this.prompt = prompt;
}

private String prompt = "";
  public boolean isAutoConfirm()
  {
    return this.autoConfirm;
  }
  
  public void setAutoConfirm(boolean autoConfirm)
  {
    this.autoConfirm = autoConfirm;
  }
  
  private byte timeout = 60;
  private String title = null;

  private byte waitTimeout = 60;
  
  public byte getTimeout()
  {
    return this.timeout;
  }
  
  public void setTimeout(byte timeout)
  {
    this.timeout = timeout;
  }
  
  // without an explicit title, the name is derived from the card function and locale
  public String getDisplayName()
  {
    String name = this.title;
    if (name == null)
    {
      // The test is whether the locale's string form contains that of Locale.CHINA; outside it
      // only sale and balance have English labels.
      if (!Controller.locale.toString().contains(Locale.CHINA.toString()))
      {
        switch (this.function)
        {
        case FUNC_SALE:
          return "Sale";
        case FUNC_BALANCE:
          return "Balance";
        default:
          break;
        }
      }
      else
      {
        // Chinese labels exist for four functions; any other function falls through to its enum
        // name.
        switch (this.function)
        {
        case FUNC_SALE:
          return "\u6d88\u8d39";
        case FUNC_BALANCE:
          return "\u4f59\u989d\u67e5\u8be2";
        case FUNC_VOID_SALE:
          return "\u6d88\u8d39\u64a4\u9500";
        case FUNC_REFUND:
          return "\u9000\u8d27";
        default:
          break;
        }
      }
      // Reached for functions without a label, e.g. FUNC_REFUND outside the Chinese locale returns
      // "FUNC_REFUND".
      return this.function.name();
    }
    return name;
  }
  
  public void setDisplayName(String displayName)
  {
    this.title = displayName;
  }
  
  public byte getSlot()
  {
    return this.slot;
  }
  
  public void setSlot(byte slot)
  {
    this.slot = slot;
  }
  
  /**
   * The slot is the first byte writeTo writes and defaults to 7.
   */
  private byte slot = 7;
  
  public long getAmount()
  {
    return this.amount;
  }
  
  public void setAmount(long amount)
  {
    this.amount = amount;
  }
  
  // falls back to the amount while no value has been set
  public long getTimeLimit()
  {
    long limit = this.timeLimit;
    // -1 is the unset marker, so with amount 1000 and no limit set this returns 1000, and setting
    // -1 again restores the fallback.
    if (limit == -1L) {
      return this.amount;
    }
    return limit;
  }
  
  public void setTimeLimit(long timeLimit)
  {
    this.timeLimit = timeLimit;
  }
  
  private long timeLimit = -1;
  
  public long getFee()
  {
    return this.fee;
  }
  
  public void setFee(long fee)
  {
    this.fee = fee;
  }
  
  /**
   * writeTo calls this twice, once to size the AID block and once to fill it.
   */
  public List<byte[]> getAidList()
  {
    List<byte[]> list = this.aidList;
    if (list == null) {
      return Controller.getFuncTags(this.function);
    }
    return list;
  }
  
  public void setAidList(List<byte[]> aidList)
  {
    this.aidList = aidList;
  }
  
  public PosConstants.CardFunction getFunction()
  {
    return this.function;
  }
  
  public void setFunction(PosConstants.CardFunction function)
  {
    this.function = function;
  }
  
  public PosConstants.SaleScope getMode()
  {
    return this.mode;
  }
  
  public void setMode(PosConstants.SaleScope mode)
  {
    this.mode = mode;
  }
  
  public PosConstants.PinBypass getForbidType()
  {
    return this.forbidType;
  }
  
  public void setForbidType(PosConstants.PinBypass forbidType)
  {
    this.forbidType = forbidType;
  }
  
  public byte getKeyIndex()
  {
    return this.keyIndex;
  }
  
  public void setKeyIndex(byte keyIndex)
  {
    this.keyIndex = keyIndex;
  }
  
  public byte getKeyType()
  {
    return this.keyType;
  }
  
  public void setKeyType(byte keyType)
  {
    this.keyType = keyType;
  }
  
  public byte getWaitTimeout()
  {
    return this.waitTimeout;
  }
  
  public void setWaitTimeout(byte waitTimeout)
  {
    this.waitTimeout = waitTimeout;
  }
  
  public boolean isEnabled()
  {
    return this.enabled;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public void writeTo(SdkCommand command)
  {
    // The order of the appends below is the wire layout, so adding, removing or reordering a line
    // changes every later field.
    command.append(this.slot);
    command.append(this.timeout);
    // A constant byte 1 always follows the timeout.
    command.append((byte)1);
    String displayName = getDisplayName();
    command.appendWithLength(displayName);
    String amountText;
    long amountValue = this.amount;
    // A zero amount is sent as an empty string rather than "0".
    if (amountValue == 0L) {
      amountText = "";
    } else {
      amountText = String.valueOf(amountValue);
    }
    command.appendWithLength(amountText);
    command.append(Controller.manufacturerId);
    // The decimal limit is padded with "0" to 12 characters, and decodeHexSlice turns them into
    // the bytes that appendFixed writes as a 6-byte field; the fee below uses the same layout.
    String limitText = ByteUtils3.pad(String.valueOf(getTimeLimit()), "0", 12, 0);
    byte[] limitBytes = ByteUtils3.decodeHexSlice(limitText, 0, 12, 0);
    command.appendFixed(limitBytes, 6);
    String feeText = ByteUtils3.pad(String.valueOf(this.fee), "0", 12, 0);
    byte[] feeBytes = ByteUtils3.decodeHexSlice(feeText, 0, 12, 0);
    command.appendFixed(feeBytes, 6);
    byte algorithmCode;
    if (getAlgorithm() != -1) {
      algorithmCode = getAlgorithm();
    } else {
      // Used only while algorithm still holds the -1 default.
      algorithmCode = PosConstants.getFuncCode(this.function);
    }
    command.append(algorithmCode);
    // all AIDs are sent as one concatenated block
    int totalLength = 0;
    // The first pass sums the lengths and the second copies each AID in list order; no separator
    // or count is written, so AIDs of 7 and 5 bytes become one 12-byte block.
    for (byte[] aid : getAidList()) {
      totalLength += aid.length;
    }
    byte[] aidBytes = new byte[totalLength];
    int position = 0;
    for (byte[] aid : getAidList()) {
      System.arraycopy(aid, 0, aidBytes, position, aid.length);
      position += aid.length;
    }
    command.append(aidBytes);
    command.append(this.mode.toByte());
    command.append(this.forbidType.toByte());
    byte confirmFlag;
    if (this.autoConfirm) {
      // Characters '1' and '0', unlike the enabled flag below, which is written as the byte 1 or
      // 0.
      confirmFlag = '1';
    } else {
      confirmFlag = '0';
    }
    command.append(confirmFlag);
    command.append(this.keyIndex);
    command.append(this.keyType);
    command.append(this.waitTimeout);
    command.append(this.enabled ? (byte)1 : (byte)0);
    Object[] messageArgs = new Object[1];
    messageArgs[0] = this.message;
    // "%-6s" pads the message with trailing spaces to at least 6 characters, so "AB" becomes "AB
    // "; longer text is not cut.
    String messageText = String.format("%-6s", messageArgs);
    command.append(messageText);
    command.appendWithLength(this.prompt);
    command.append(this.cashFlag);
    command.append(getTagMask());
    // The TLV bytes go through append, not appendWithLength.
    command.append(encodeTlv());
    command.append(getMaxTime());
    command.append(getReadMode());
    command.append(getCardType());
    command.append(getKeyAlgorithm().toByte());
  }

/**
 * Same effect as setPrompt.
 */
public void setPromptText(String text) {
	this.prompt = text;
}

/**
 * Same effect as setCashFlag.
 */
public void setCashFlagValue(byte value) {
	this.cashFlag = value;
}

  /**
   * pinFlag, maxPinLength and orderNo have accessors only; neither writeTo nor encodeTlv sends
   * them.
   */
  private byte pinFlag = 1;
  private byte maxPinLength = 6;
  private String orderNo = "";

  public byte getPinFlag()
  {
    return this.pinFlag;
  }

  public void setPinFlag(byte pinFlag)
  {
    this.pinFlag = pinFlag;
  }

  public byte getMaxPinLength()
  {
    return this.maxPinLength;
  }

  public void setMaxPinLength(byte maxPinLength)
  {
    this.maxPinLength = maxPinLength;
  }

  public String getOrderNo()
  {
    return this.orderNo;
  }

  public void setOrderNo(String orderNo)
  {
    this.orderNo = orderNo;
  }
}
