/*
 * Parses an ISO 7816 Answer-To-Reset byte sequence into its interface bytes, historical bytes and
 * check byte, and derives a card type bitmask from TA3. parseATR checks TS for a convention value
 * and then runs parse7816. parse7816 walks the indicator nibbles of T0 and TD1 to TD3, using
 * checkABCDExist to decide which interface bytes follow. checkATR loads new bytes, parses them,
 * then validates the historical bytes with parseHistoricalBytes, which drives compactTLV through
 * the shared currentIndex cursor. Static helpers convert bytes to and from bit strings.
 */
package com.selderix.i9000s.api.emv;

public class ATR
{
  public byte[] buffer;
  public int nLength;
  /**
   * Bitmask of CARD_TYPE_A, B and C, set only from TA3 bits 0 to 2 by parseCardType; it stays 0
   * (unknown) when TA3 is absent.
   */
  private int mCardType = 0;
  public static final int CARD_TYPE_UNKNOWN = 0;
  public static final int CARD_TYPE_A = 1;
  public static final int CARD_TYPE_B = 16;
  public static final int CARD_TYPE_C = 256;
  public byte TS;
  public byte T0;
  public byte TA1;
  public byte TB1;
  public byte TC1;
  public byte TD1;
  public byte TA2;
  public byte TB2;
  public byte TC2;
  public byte TD2;
  public byte TA3;
  public byte TB3;
  public byte TC3;
  public byte TD3;
  public byte TA4;
  public byte TB4;
  public byte TC4;
  public byte TD4;
  public byte[] THistory;
  public byte TCK;
  /**
   * Set to 0 when no TD1 follows and to 1 only when TD2 is present; it is not read from the low
   * nibbles of the TD bytes.
   */
  public byte protocol = 0;
  /**
   * Cleared when T0 announces no TD1; while true, the last byte of buffer is taken as TCK and kept
   * out of the historical bytes.
   */
  private boolean mbHasTCK = true;
  /**
   * Set only after a TS match, so a rejected ATR is examined again by every later parseATR or
   * getCardType call.
   */
  private boolean mbATRParsed = false;
  /**
   * Not final; the no-argument constructor reads it once to size the buffer that checkATR copies
   * into.
   */
  public static int ATR_BUFFER_LENGTH = 64;
  /**
   * Cursor into THistory shared by parseHistoricalBytes and compactTLV; each successful compactTLV
   * call moves it past one object.
   */
  int currentIndex = 0;

  public ATR()
  {
    this.buffer = new byte[ATR_BUFFER_LENGTH];
    this.nLength = 0;
  }

  /**
   * The given array becomes the buffer itself, and an empty array fails at buffer[0] in parseATR.
   */
  public ATR(byte[] atrBuffer) {
    this.nLength = atrBuffer.length;
    this.buffer = atrBuffer;
    parseATR();
  }

  // Compact-TLV object: high nibble is the tag, low nibble the value length
  private boolean compactTLV(int nLastTCK) {
    int index = this.currentIndex;
    byte b = this.THistory[index];
    int tag = (b & 0xFF) >> 4 & 0xF;
    int tlvLenth = b & 0xF;
    // nLastTCK counts trailing bytes kept out of the TLV area, so limit is the last index a value
    // byte may use; with nLastTCK 3 and 10 historical bytes, limit is 6.
    int limit = this.THistory.length - 1 - nLastTCK;
    // Tag 15 skips all checks and tag 0 needs none; tags 1, 2 and 4 to 6 must end by limit, tag 3
    // needs one value byte, tags 7 and 8 need room for one byte at length 1 and otherwise length 2
    // or 3, and tags 9 to 14 fail.
    if (tag != 15) {
      switch (tag) {
        case 0:
          break;
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
          if (tlvLenth + index > limit) {
            return false;
          }
          break;
        case 3:
          if (index + 1 > limit) {
            return false;
          }
          break;
        case 7:
        case 8:
          if (tlvLenth == 1 ? index + 1 > limit : tlvLenth != 2 && tlvLenth != 3) {
            return false;
          }
          break;
        default:
          return false;
      }
    }
    // Advances by the tag byte plus the value length, at least one, so the caller's loop always
    // ends; e.g. 0x31 at index 1 moves the cursor to 3.
    this.currentIndex = index + tlvLenth + 1;
    return true;
  }

  private void parse7816()
  {
    int i = 2;

    this.T0 = this.buffer[1];
    // The low nibble of T0 is the historical byte count; with 0, THistory stays null and checkATR
    // skips parseHistoricalBytes.
    if ((this.T0 & 0xF) != 0) this.THistory = new byte[this.T0 & 0xF];

    // Presence flags for TA, TB, TC and TD in that order, refilled from each indicator byte; i is
    // the read position after TS and T0.
    boolean[] arr = new boolean[4];

    checkABCDExist(arr, this.T0);
    if (arr[0]) {
      this.TA1 = this.buffer[(i++)];
      arr[0] = false;
    }
    if (arr[1]) {
      this.TB1 = this.buffer[(i++)];
      arr[1] = false;
    }
    if (arr[2]) {
      this.TC1 = this.buffer[(i++)];
      arr[2] = false;
    }
    if (arr[3]) {
      this.TD1 = this.buffer[(i++)]; arr[3] = false;

      checkABCDExist(arr, this.TD1);
    }
    else {
      this.protocol = 0;
      // Without TD1 no TCK is expected, so the final byte is read as a historical byte.
      this.mbHasTCK = false;
    }

    checkABCDExist(arr, this.TD1);
    if (arr[0]) {
      this.TA2 = this.buffer[(i++)];
      arr[0] = false;
    }
    if (arr[1]) {
      this.TB2 = this.buffer[(i++)];
      arr[1] = false;
    }
    if (arr[2]) {
      this.TC2 = this.buffer[(i++)];
      arr[2] = false;
    }
    if (arr[3]) {
      this.TD2 = this.buffer[(i++)]; arr[3] = false;

      checkABCDExist(arr, this.TD2);

      this.protocol = 1;
    }

    checkABCDExist(arr, this.TD2);
    if (arr[0]) {
      this.TA3 = this.buffer[(i++)];
      // TA3 is only read here, so the card type is derived the moment the byte arrives.
      parseCardType();
      arr[0] = false;
    }
    if (arr[1]) {
      this.TB3 = this.buffer[(i++)];
      arr[1] = false;
    }
    if (arr[2]) {
      this.TC3 = this.buffer[(i++)];
      arr[2] = false;
    }
    if (arr[3]) {
      this.TD3 = this.buffer[(i++)]; arr[3] = false;

      checkABCDExist(arr, this.TD3);
    }

    if (arr[0]) {
      this.TA4 = this.buffer[(i++)];
      arr[0] = false;
    }
    if (arr[1]) {
      this.TB4 = this.buffer[(i++)];
      arr[1] = false;
    }
    if (arr[2]) {
      this.TC4 = this.buffer[(i++)];
      arr[2] = false;
    }
    if (arr[3]) {
      this.TD4 = this.buffer[(i++)];
      arr[3] = false;
    }

    // Historical bytes lie between the last interface byte and TCK; bytes beyond the count in T0
    // are dropped and missing ones stay 0.
    int lastIndex = this.nLength - 1;
    if (this.mbHasTCK) {
      this.TCK = this.buffer[lastIndex];
      lastIndex -= 1;
    }

    if ((this.THistory != null) && (this.THistory.length != 0))
      for (int j = i; j <= lastIndex; j++) {
        int k = j - i;
        if (k < this.THistory.length)
          this.THistory[k] = this.buffer[j];
      }
  }

  private void checkABCDExist(boolean[] arr, byte T)
  {
    for (int i = 0; i < arr.length; i++) {
      arr[i] = false;
    }
    // The high nibble announces TD, TC, TB and TA from bit 8 down; e.g. 0x90 sets TD and TA only.
    if ((T & 0x80) == 128) {
      arr[3] = true;
    }
    if ((T & 0x40) == 64) {
      arr[2] = true;
    }
    if ((T & 0x20) == 32) {
      arr[1] = true;
    }
    if ((T & 0x10) == 16) arr[0] = true;
  }

  private void parseCardType()
  {
    // E.g. TA3 = 0x05 gives 1 | 256 = 257, types A and C.
    if ((this.TA3 & 0x1) == 1) {
      this.mCardType |= 1;
    }
    if ((this.TA3 & 0x2) == 2) {
      this.mCardType |= 16;
    }
    if ((this.TA3 & 0x4) == 4)
      this.mCardType |= 256;
  }

  /**
   * Returns the bits most significant first as 0 or 1; e.g. 0xA5 gives 1,0,1,0,0,1,0,1, since the
   * sign-extending shift only alters bits already read.
   */
  public static byte[] getBooleanArray(byte b)
  {
    byte[] array = new byte[8];
    for (int i = 7; i >= 0; i--) {
      array[i] = ((byte)(b & 0x1));
      b = (byte)(b >> 1);
    }
    return array;
  }

  /**
   * E.g. 0x3B gives "00111011"; the & 0x1 drops sign extension for negative bytes.
   */
  public static String byteToBit(byte b)
  {
    return 
      ""+ (byte)(b >> 7 & 0x1) + 
      (byte)(b >> 6 & 0x1) + 
      (byte)(b >> 5 & 0x1) + 
      (byte)(b >> 4 & 0x1) + 
      (byte)(b >> 3 & 0x1) + 
      (byte)(b >> 2 & 0x1) + 
      (byte)(b >> 1 & 0x1) + 
      (byte)(b & 0x1);
  }

  /**
   * An 8-digit string starting with 1 is moved into the signed range, e.g. "11111111" gives 255 -
   * 256 = -1; non-binary characters make parseInt throw NumberFormatException.
   */
  public static byte decodeBinaryString(String byteStr)
  {
    int re;
    if (byteStr == null) {
      return 0;
    }

    int lenth = byteStr.length();

    if ((lenth != 4) && (lenth != 8)) {
      return 0;
    }

    if ((lenth == 8) && (byteStr.charAt(0) != '0')) {
      re = Integer.parseInt(byteStr, 2) - 256;
    }
    else
      re = Integer.parseInt(byteStr, 2);

    return (byte)re;
  }

  /**
   * Copies len bytes into the existing buffer, which must hold them; because parseATR returns at
   * once after an earlier parse, fields from that parse then stay.
   */
  public int checkATR(byte[] bATR, int len)
  {
    System.arraycopy(bATR, 0, this.buffer, 0, len);
    this.nLength = len;

    parseATR();

    if (this.THistory != null) return parseHistoricalBytes();

    return 0;
  }

  public void parseATR()
  {
    if (this.mbATRParsed) {
      return;
    }
    this.TS = this.buffer[0];

    // 0x3B and 0x3F are the direct and inverse convention TS values; any other value leaves
    // everything unparsed.
    if ((this.TS == 59) || (this.TS == 63)) {
      parse7816();
      this.mbATRParsed = true;
    }
  }

  public int parseHistoricalBytes()
  {
    // A nonzero high nibble in TB1 rejects the historical bytes with -1.
    if (((this.TB1 & 0xF0) >> 4 & 0xF) != 0) {
      return -1;
    }
    this.currentIndex = 0;
    if (this.THistory != null) {
      int len = this.THistory.length;
      // Category 0x00: the last three bytes are a status indicator outside the TLV area, so at
      // least four bytes are needed; both branches below walk objects from index 1 up to len - 3.
      if ((this.THistory[this.currentIndex] & 0xFF) == 0) {
        if (len - 1 < 3) {
          return -1;
        }
        if ((this.THistory[(len - 2)] != -112) || (this.THistory[(len - 1)] != 0))
        {
          this.currentIndex = 1;
          while (this.currentIndex < len - 3) {
            if (!compactTLV(3)) {
              return -1;
            }
          }
          return 0;
        }
        this.currentIndex = 1;

        while (this.currentIndex < len - 3) {
          if (!compactTLV(3)) {
            return -1;
          }
        }
        return 0;
      }if ((this.THistory[this.currentIndex] & 0xFF) == 128) {
        this.currentIndex = 1;
        while (this.currentIndex < len) {
          if (!compactTLV(0)) {
            return -1;
          }
        }
        return 0;
      }
      // Returns 1 only for a lone 0x10 byte, otherwise 0 without further checks.
      if ((this.THistory[this.currentIndex] != 16) || 
        (len >= 2)) return 0;
    }

    return 1;
  }

  public void destroy()
  {
    // Only drops the buffer reference; nLength and the parsed fields keep their values.
    this.buffer = null;
  }

  public int getCardType() {
    // Parses lazily, so no explicit parseATR call is needed; an unrecognized TS still yields
    // CARD_TYPE_UNKNOWN.
    if (!this.mbATRParsed) {
      parseATR();
    }
    return this.mCardType;
  }

  @Override
  public String toString()
  {
    // Dumps the first nLength raw bytes, then adds decoded fields only once the ATR has been
    // parsed.
    StringBuffer hex = new StringBuffer();
    hex.append("0x");
    for (int i = 0; i < this.nLength; i++) {
      hex.append(String.format("%02X ", new Object[] { Byte.valueOf(this.buffer[i]) }));
    }

    if (!this.mbATRParsed) {
      return hex.toString();
    }

    hex.append("\n");
    hex.append("parsed ATR:");
    hex.append("TS=" + String.format("0x%02X ", new Object[] { Byte.valueOf(this.TS) }));

    hex.append(" T0=" + String.format("0x%02X ", new Object[] { Byte.valueOf(this.T0) }));

    hex.append(" cardType=" + this.mCardType);
    if (this.THistory != null) {
      hex.append(" History:");
      hex.append("0x");
      for (int i = 0; i < this.THistory.length; i++) {
        hex.append(String.format("%02X ", new Object[] { Byte.valueOf(this.THistory[i]) }));
      }

    }

    if (this.mbHasTCK) {
      hex.append(" TCK=" + String.format("0x%02X ", new Object[] { Byte.valueOf(this.TCK) }));
    }

    return hex.toString();
  }
}
