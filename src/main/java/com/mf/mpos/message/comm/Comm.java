/*
 * Byte-stream link contract: init with a Context, connect with a string, exchange bytes through
 * write, read, available and clearBuffer, then disconnect and release.
 */
package com.mf.mpos.message.comm;

import android.content.Context;

public interface Comm {
	public void init(Context context);
	public void release();
	public boolean isConnected();
	public boolean connect(String param);
	public void disconnect();
	public int write(byte[] buf,int offset, int len);
	public int available();
	public void clearBuffer();
	public int read(byte[] buf,int offset, int len);
}
