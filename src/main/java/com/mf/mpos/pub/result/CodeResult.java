/*
 * Wraps a single code byte alongside the inherited result code.
 */
package com.mf.mpos.pub.result;

public class CodeResult extends  BaseResult{

    public byte code;

}
