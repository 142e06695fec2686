package com.selderix.sdk.utils;

/**
 * The SDK's helpers are the EMV kernels' ones, plus the byte comparison of check values.
 */
public class Funs extends com.selderix.i9000s.api.emv.Funs {

    /**
     * 0 when the first len bytes of a and b are equal, else 1.
     */
    public static int comparabytes(byte[] a, byte[] b, int len) {
        if (a == null || b == null || a.length < len || b.length < len) {
            return 1;
        }
        for (int i = 0; i < len; i++) {
            if (a[i] != b[i]) {
                return 1;
            }
        }
        return 0;
    }
}
