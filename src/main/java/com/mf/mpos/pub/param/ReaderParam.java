/*
 * A mutable holder of int settings and two byte arrays with getters and setters only. Every int
 * starts at 0 and both arrays start at null. No method checks ranges or relations between the
 * fields.
 */
package com.mf.mpos.pub.param;

public class ReaderParam
{
  /**
   * data and key are stored and returned by reference, so the caller and this object share the
   * same arrays.
   */
  private byte[] data;
  private int flags;
  private byte[] key;
  private int length;
  /**
   * minLength and maxLength are set independently; nothing here enforces minLength not exceeding
   * maxLength.
   */
  private int maxLength;
  private int minLength;
  private int mode;
  private int offset;
  private int status;
  private int timeout;
  
  public int getTimeout()
  {
    return this.timeout;
  }
  
  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }
  
  public byte[] getData()
  {
    return this.data;
  }
  
  public void setData(byte[] data)
  {
    this.data = data;
  }
  
  public int getLength()
  {
    return this.length;
  }
  
  public void setLength(int length)
  {
    this.length = length;
  }
  
  public int getOffset()
  {
    return this.offset;
  }
  
  public void setOffset(int offset)
  {
    this.offset = offset;
  }
  
  public int getFlags()
  {
    return this.flags;
  }
  
  public void setFlags(int flags)
  {
    this.flags = flags;
  }
  
  public int getStatus()
  {
    return this.status;
  }
  
  public void setStatus(int status)
  {
    this.status = status;
  }
  
  public byte[] getKey()
  {
    return this.key;
  }
  
  public void setKey(byte[] key)
  {
    this.key = key;
  }
  
  public int getMode()
  {
    return this.mode;
  }
  
  public void setMode(int mode)
  {
    this.mode = mode;
  }
  
  /**
   * Declared between the accessors and, like channel below, starts at 0 until set.
   */
  private int retryCount;

  public int getRetryCount() {
	return retryCount;
  }

  public void setRetryCount(int retryCount) {
	this.retryCount = retryCount;
  }

  public int getMaxLength()
  {
    return this.maxLength;
  }
  
  public void setMaxLength(int maxLength)
  {
    this.maxLength = maxLength;
  }
  
  public int getMinLength()
  {
    return this.minLength;
  }
  
  public void setMinLength(int minLength)
  {
    this.minLength = minLength;
  }
  
  /**
   * Has no constructor default; 0 until setChannel is called.
   */
  private int channel;

  public int getChannel() {
	return channel;
  }

  public void setChannel(int channel) {
	this.channel = channel;
  }
}
