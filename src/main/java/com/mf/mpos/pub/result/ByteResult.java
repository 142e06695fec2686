/*
 * Wraps a single byte value alongside the inherited result code.
 */
package com.mf.mpos.pub.result;

public class ByteResult extends BaseResult {

    public byte value;

}
