/*
 * Callback given one byte array, such as a whole frame from a channel.
 */
package com.dorvovan.external.comm;

public interface DataListener {
	void onData(byte[] data);
}
