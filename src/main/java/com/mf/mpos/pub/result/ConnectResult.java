package com.mf.mpos.pub.result;

/**
 * Whether connectPos reached the reader; message tells why not, bps is the audio link's rate.
 */
public class ConnectResult {
    public boolean connected;
    public String message;
    public int bps;
}
