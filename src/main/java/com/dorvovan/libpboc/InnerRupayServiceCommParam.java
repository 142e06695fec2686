/*
 * Groups fixed-size byte buffers for a two-byte command code, five-byte header, flag, 96-byte
 * payload and sixteen-byte MAC.
 */
package com.dorvovan.libpboc;

public class InnerRupayServiceCommParam {
    public byte[] commandCode = new byte[2];
    public byte[] header = new byte[5];
    public byte flag;
    public byte[] payload = new byte[96];
    public byte[] mac = new byte[16];
}
