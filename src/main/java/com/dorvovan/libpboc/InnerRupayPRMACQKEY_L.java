/*
 * Holds preallocated byte arrays: an eight-byte key and three-byte index and check fields.
 */
package com.dorvovan.libpboc;

public class InnerRupayPRMACQKEY_L {
    public byte[] keyData = new byte[8];
    public byte[] indexBytes = new byte[3];
    public byte[] checkBytes = new byte[3];
}
