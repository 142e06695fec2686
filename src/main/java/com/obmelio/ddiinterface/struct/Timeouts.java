/*
 * Holds four int timeouts: open, read, write and idle, with no unit or range checked here. The
 * open and read setters return 0; the write and idle setters return nothing.
 */
package com.obmelio.ddiinterface.struct;

public class Timeouts {
	private int reserved;
	private int openTimeout;
	private int readTimeout;
	private int writeTimeout;
	private int idleTimeout;

	public int getOpenTimeout() {
		return openTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public int setOpenTimeout(int openTimeout) {
		this.openTimeout = openTimeout;
		return 0;
	}

	public int setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		return 0;
	}

	public int getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(int idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public int getWriteTimeout() {
		return writeTimeout;
	}

	public void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}
}
