/*
 * Holds a one-byte key index with a sixteen-byte key and a three-byte check value.
 */
package com.dorvovan.libpboc;

public class InnerRupayPRMACQKEY_NL {
    public byte keyIndex;
    public byte[] keyData = new byte[16];
    public byte[] checkBytes = new byte[3];
}
