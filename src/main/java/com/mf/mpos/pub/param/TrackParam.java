/*
 * Holds six strings that are supplied together in the constructor, and each can later be replaced
 * through its setter. Nothing is parsed or checked, so any of them may be null or empty. expiry
 * and serviceCode have accessors like the track and pan fields.
 */
package com.mf.mpos.pub.param;

public class TrackParam
{
  private String pan;
  private String track1;
  private String track2;
  private String track3;
  private String expiry;

public String getExpiry() {
	return expiry;
}
public void setExpiry(String expiry) {
	this.expiry = expiry;
}
private String serviceCode;
public String getServiceCode() {
	return serviceCode;
}
public void setServiceCode(String serviceCode) {
	this.serviceCode = serviceCode;
}
/**
 * Argument order is track1, track2, track3, pan, expiry, serviceCode; since all are Strings, a
 * swapped argument still compiles and is stored in the wrong field.
 */
public TrackParam(String track1,String track2 ,String track3 ,String pan ,String expiry ,String serviceCode )
  {
	  this.track1=track1;
	  this.track2=track2;
	  this.track3=track3;
	  this.pan=pan;
	  this.expiry=expiry;
	  this.serviceCode=serviceCode;
  }

  public String getTrack1()
  {
    return this.track1;
  }
  
  public void setTrack1(String track1)
  {
    this.track1 = track1;
  }
  
  public String getTrack2()
  {
    return this.track2;
  }
  
  public void setTrack2(String track2)
  {
    this.track2 = track2;
  }
  
  public String getTrack3()
  {
    return this.track3;
  }
  
  public void setTrack3(String track3)
  {
    this.track3 = track3;
  }
  
  public String getPan()
  {
    return this.pan;
  }
  
  public void setPan(String pan)
  {
    this.pan = pan;
  }
}
