package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.PinpadStatus;

/**
 * The state of the PIN pad's PIN entry and the digits typed so far (dataLength of them).
 */
public class PinpadStatusResult {
    public PinpadStatus status;
    public int dataLength;
    public String data = "";
}
