/*
 * A mutable holder of byte-sized settings and three byte arrays. It offers only getters and
 * setters, with no validation or encoding. mode and subMode start at 48, timeoutSec at 30, the
 * other byte fields at 0 and the arrays at null.
 */
package com.mf.mpos.pub.param;

public class ExtraParam
{
  /**
   * setBuffer, setData1 and setPayload store the caller's array reference and the getters hand
   * back the same reference, so a change through either side is seen by both.
   */
  private byte[] buffer;
  private byte counter = 0;
  private byte data1[];
  private byte errorCode = 0;
  /**
   * mode and subMode share the default 48 until a setter replaces it.
   */
  private byte mode = 48;
  private byte[] payload;
  private byte reserved1 = 0;
  private byte reserved2 = 0;
  private byte retries = 0;
  private byte status = 0;
  private byte subMode = 48;
  
  /**
   * Starts at 30 rather than 0, unlike the other plain byte fields.
   */
  private byte timeoutSec = 30;
  
  public byte getTimeoutSec()
  {
    return this.timeoutSec;
  }
  
  public void setTimeoutSec(byte timeoutSec)
  {
    this.timeoutSec = timeoutSec;
  }
  
  public byte getMode()
  {
    return this.mode;
  }
  
  public void setMode(byte mode)
  {
    this.mode = mode;
  }
  
  public byte getSubMode()
  {
    return this.subMode;
  }
  
  public void setSubMode(byte subMode)
  {
    this.subMode = subMode;
  }
  
  public byte[] getData1()
  {
    return this.data1;
  }
  
  /**
   * No length or null check; whatever array is passed is kept.
   */
  public void setData1(byte[] data1)
  {
    this.data1 = data1;
  }
  
  public byte getReserved1()
  {
    return this.reserved1;
  }
  
  public void setReserved1(byte reserved1)
  {
    this.reserved1 = reserved1;
  }
  
  public byte getReserved2()
  {
    return this.reserved2;
  }
  
  public void setReserved2(byte reserved2)
  {
    this.reserved2 = reserved2;
  }
  
  public byte getStatus()
  {
    return this.status;
  }
  
  public void setStatus(byte status)
  {
    this.status = status;
  }
  
  public byte getErrorCode()
  {
    return this.errorCode;
  }
  
  public void setErrorCode(byte errorCode)
  {
    this.errorCode = errorCode;
  }
  
  public byte[] getBuffer()
  {
    return this.buffer;
  }
  
  public void setBuffer(byte[] buffer)
  {
    this.buffer = buffer;
  }
  
  public byte[] getPayload()
  {
    return this.payload;
  }
  
  public void setPayload(byte[] payload)
  {
    this.payload = payload;
  }
  
  public byte getRetries()
  {
    return this.retries;
  }
  
  public void setRetries(byte retries)
  {
    this.retries = retries;
  }
  
  public byte getCounter()
  {
    return this.counter;
  }
  
  public void setCounter(byte counter)
  {
    // byte range applies, so values above 127 must be passed as negative bytes after a cast.
    this.counter = counter;
  }
}
