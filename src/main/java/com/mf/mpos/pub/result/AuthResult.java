/*
 * Holds a boolean flag and raw byte data from an authentication signature, plus the inherited
 * result code.
 */
package com.mf.mpos.pub.result;

/**
 * 认证签名结果
 *
 */
public class AuthResult extends BaseResult{
	private boolean flag;
	private byte[] data;

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
