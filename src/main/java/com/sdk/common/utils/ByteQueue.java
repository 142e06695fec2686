/*
 * A fixed-capacity FIFO byte buffer. append copies bytes onto the end, and take and takeAll copy
 * from the front and shift the rest down. Bytes beyond capacity are dropped with a warning; the
 * buffer never grows.
 */
package com.sdk.common.utils;

import com.torrovik.utils.logger.Logger;

public class ByteQueue {

	private final static String logTag = ByteQueue.class.getName();
	
	private int capacity;

	private byte[] buffer;

	private int count;
	
	public ByteQueue(int capacity) {
		this.capacity = capacity;
		buffer = new byte[capacity];
		count = 0;
	}
	
	/**
	 * Moves the bytes after offset to index 0 through a temporary array. An offset at or past
	 * count empties the queue.
	 */
	private void discardFirst(int offset) {
		int remain = count - offset;
		if (remain > 0) {
			byte[] newBuff = new byte[remain];
			System.arraycopy(buffer, offset, newBuff, 0, remain);
			System.arraycopy(newBuff, 0, buffer, 0, remain);
			count = remain;
		} else {
			count = 0;
		}
	}
	
	public void append(byte[] partBuff, int offset, int length) {
		// Example: with capacity 8 and count 6, appending 5 bytes logs "Put len - 5, saved - 2"
		// and stores only the first 2.
		if (count + length > capacity) {
			Logger.instance().w(logTag, "Lost data in queue. Put len - " + length
					+ ", saved - " + (capacity - count));
			length = capacity - count;
		}
		System.arraycopy(partBuff, offset, buffer, count, length);
		count += length;
	}
	
	public void append(byte[] partBuff) {
		append(partBuff, 0, partBuff.length);
	}
	
	public byte[] take(int size) {
		// Returns null, not an empty array, when size is 0 or nothing is queued. A size larger
		// than count is clamped to count.
		if (size == 0 || count == 0) {
			return null;
		}
		
		if (size > count) {
			size = count;
		}

		byte[] part = new byte[size];
		System.arraycopy(buffer, 0, part, 0, size);
		discardFirst(size);
		return part;
	}
	
	public byte[] takeAll() {
		if (count == 0) {
			return null;
		}
		
		byte[] data = new byte[count];
		System.arraycopy(buffer, 0, data, 0, data.length);
		discardFirst(count);
		return data;
	}
	
	public int size() {
		return count;
	}
}
