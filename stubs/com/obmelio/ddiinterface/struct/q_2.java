/*
 * Stand-in for the native driver library's two-part contact card information struct
 * (com.obmelio.ddiinterface.struct, obfuscated name q_2): two byte arrays with their lengths,
 * under the library's accessor names a()..d().
 */
package com.obmelio.ddiinterface.struct;

public class q_2 {
    private byte[] first = new byte[0];
    private int firstLength;
    private byte[] second = new byte[0];
    private int secondLength;

    public byte[] a() {
        return first;
    }

    public int b() {
        return firstLength;
    }

    public byte[] c() {
        return second;
    }

    public int d() {
        return secondLength;
    }
}
