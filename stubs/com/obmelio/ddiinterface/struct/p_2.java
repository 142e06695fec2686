/*
 * Stand-in for the native driver library's contactless card information struct
 * (com.obmelio.ddiinterface.struct, obfuscated name p_2): header, status, body and trailer with
 * their lengths, under the library's accessor names a()..f().
 */
package com.obmelio.ddiinterface.struct;

public class p_2 {
    private byte[] header = new byte[0];
    private byte[] trailer = new byte[0];
    private int trailerLength;
    private byte status;
    private byte[] body = new byte[0];
    private int bodyLength;

    public byte[] a() {
        return header;
    }

    public byte[] b() {
        return trailer;
    }

    public int c() {
        return trailerLength;
    }

    public byte d() {
        return status;
    }

    public byte[] e() {
        return body;
    }

    public int f() {
        return bodyLength;
    }
}
