/*
 * Builds small binary messages made of a one-byte type code, a data block and an optional extra
 * block. Each static factory picks a fixed code from 1 to 12 and packs its int arguments into a 4-
 * or 8-byte little-endian array. Codes 1 to 4 carry null data, and code 5 takes the caller's array
 * unchanged. writeTo serializes a message into an SdkCommand: the type byte, then the data through
 * appendWithLength, then the extra bytes if present.
 */
package com.mf.mpos.pub.param;

import com.dorvafen.messaging.SdkCommand;

public class ProtocolMessage
{
  byte[] data;
  /**
   * Null means writeTo appends nothing after the data block.
   */
  byte[] extra = null;
  byte type;
  
  public static ProtocolMessage forCode1()
  {
    return new ProtocolMessage(1, null);
  }
  
  /**
   * Two ints give 8 bytes: first in bytes 0 to 3, second in bytes 4 to 7, both least significant
   * byte first.
   */
  public static ProtocolMessage forCode10(int first, int second)
  {
    byte[] bytes = new byte[8];
    writeIntLittleEndian(first, bytes, 0);
    writeIntLittleEndian(second, bytes, 4);
    return new ProtocolMessage(10, bytes);
  }
  
  public static ProtocolMessage forCode11(int value)
  {
    byte[] bytes = new byte[4];
    writeIntLittleEndian(value, bytes, 0);
    return new ProtocolMessage(11, bytes);
  }
  
  public static ProtocolMessage forCode12(int value)
  {
    byte[] bytes = new byte[4];
    writeIntLittleEndian(value, bytes, 0);
    return new ProtocolMessage(12, bytes);
  }
  
  public static ProtocolMessage forCode2()
  {
    return new ProtocolMessage(2, null);
  }
  
  public static ProtocolMessage forCode3()
  {
    return new ProtocolMessage(3, null);
  }
  
  public static ProtocolMessage forCode4()
  {
    return new ProtocolMessage(4, null);
  }
  
  public static ProtocolMessage forCode5(byte[] data)
  {
    return new ProtocolMessage(5, data);
  }
  
  public static ProtocolMessage forCode6(int first, int second)
  {
    byte[] bytes = new byte[8];
    writeIntLittleEndian(first, bytes, 0);
    writeIntLittleEndian(second, bytes, 4);
    return new ProtocolMessage(6, bytes);
  }
  
  public static ProtocolMessage forCode7(int value)
  {
    byte[] bytes = new byte[4];
    writeIntLittleEndian(value, bytes, 0);
    return new ProtocolMessage(7, bytes);
  }
  
  /**
   * The only factory that sets extra; the extra array is kept as passed.
   */
  public static ProtocolMessage forCode8(int value, byte[] extra)
  {
    byte[] bytes = new byte[4];
    writeIntLittleEndian(value, bytes, 0);
    return new ProtocolMessage(8, bytes, extra);
  }
  
  public static ProtocolMessage forCode9(int first, int second)
  {
    byte[] bytes = new byte[8];
    writeIntLittleEndian(first, bytes, 0);
    writeIntLittleEndian(second, bytes, 4);
    return new ProtocolMessage(9, bytes);
  }
  
  /**
   * Writes the low byte first, so 0x12345678 becomes 78 56 34 12 at buffer[offset] to
   * buffer[offset+3]; the buffer must have room for those four bytes, and the returned 4 is the
   * count written, which the factories ignore.
   */
  static int writeIntLittleEndian(int value, byte[] buffer, int offset)
  {
    buffer[offset] = ((byte)(value & 0xFF));
    buffer[(offset + 1)] = ((byte)(0xFF & value >> 8));
    buffer[(offset + 2)] = ((byte)(0xFF & value >> 16));
    buffer[(offset + 3)] = ((byte)(0xFF & value >> 24));
    return 4;
  }
  
  public byte[] getData()
  {
    return this.data;
  }
  
  public void setData(byte[] data)
  {
    this.data = data;
  }
  
  public byte[] getExtra()
  {
    return this.extra;
  }
  
  public void setExtra(byte[] extra)
  {
    this.extra = extra;
  }
  
  public byte getType()
  {
    return this.type;
  }
  
  public void setType(byte type)
  {
    this.type = type;
  }
  
  /**
   * Casting to byte keeps only the low 8 bits of type.
   */
  public ProtocolMessage(int type, byte[] data) {
    setType((byte)type);
    setData(data);
  }
  
  public ProtocolMessage(int type, byte[] data, byte[] extra) {
    setType((byte)type);
    setData(data);
    setExtra(extra);
  }

  public void writeTo(SdkCommand command) {
    command.append(getType());
    command.appendWithLength(getData());
    // The extra block goes through append rather than appendWithLength, so it follows the data
    // without a length of its own.
    if (getExtra() != null)
      command.append(getExtra());
  }
}
