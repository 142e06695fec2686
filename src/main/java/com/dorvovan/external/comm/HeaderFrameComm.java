package com.dorvovan.external.comm;

import com.dorvovan.common.Logger2;

import java.nio.ByteBuffer;

/**
 * 缓冲接收, 直到取到完整帧
 */
public class HeaderFrameComm extends BufferedFrameComm {
	private HeaderFrameComm() {
		super();
	}

	public HeaderFrameComm(CommPort port) {
		super(port);
	}

	/***
	 * 解析数据帧: 前 3 字节均为 0x04, 第 7-8 字节为长度 Len, 之后为数据和 3 字节尾部 (首字节 ETX 0x03)
	 * 
	 * 特例: 第 4 字节为 0x01 且第 9 字节为 0 时, 丢弃缓冲中的数据
	 */
	@Override
	public boolean parseFrame(ByteBuffer buffer) {
		byte[] header = new byte[12];
		byte[] trailer = new byte[3];
		if (buffer.remaining() < 15) {
			return false;
		}

		buffer.get(header, 0, 3);

		if (header[0] == 0x04 && header[1] == 0x04 && header[2] == 0x04) {
			// Fills header[3..8]; header[8] is already the first data byte, and position is now 9.
			buffer.get(header, 3, 6);

			if (header[3] == 1 && header[8] == 0) {
				// Skips everything after the 9 bytes read, so compact leaves the buffer empty.
				buffer.get(new byte[buffer.limit() - 9]);

				buffer.compact();
				buffer.flip();
				return false;
			}
		} else {
			// Without three 0x04 bytes, only the first byte read is dropped.
			buffer.position(1);
			buffer.compact();
			buffer.flip();
			return false;
		}

		int len = ((header[6] & 0xff) << 8) + (header[7] & 0xff);

		if (len < 1) {
			buffer.compact();
			buffer.flip();
			return false;
		}

		// 8 bytes Header + len + 3 bytes tailer
		if (buffer.limit() < len + 11) {
			Logger2.debug("dataLen = {}; buffer.limit() = {}", len, buffer.limit());
			return false;
		}

		// 跳过数据, 再读取尾部
		buffer.get(new byte[len - 1]);

		// The first data byte went into header[8], so only len-1 were skipped; the ETX is
		// trailer[0].
		buffer.get(trailer);

		if (trailer[0] != 0x03) {
			buffer.compact();
			buffer.flip();
			return false;
		}
		return true;
	};
}
