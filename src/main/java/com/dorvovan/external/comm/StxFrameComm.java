package com.dorvovan.external.comm;

import com.dorvovan.common.Logger2;

import java.nio.ByteBuffer;

/**
 * 缓冲接收, 直到取到完整帧
 */
public class StxFrameComm extends BufferedFrameComm {
	private StxFrameComm() {
		super();
	}

	public StxFrameComm(CommPort port) {
		super(port);
	}

	/***
	 * 解析数据帧 1 byte STX(0x02) 2 bytes Len, Len bytes Data(inc. 1(ETX 0x03)) 1 byte LRC
	 */
	@Override
	protected boolean parseFrame(ByteBuffer buffer) {
		final int headerSize = 3;
		final int trailerSize = 2;
		byte[] header = new byte[headerSize];
		byte[] trailer = new byte[trailerSize];
		if (buffer.remaining() < headerSize) {
			return false;
		}

		buffer.get(header);

		// STX
		if (header[0] != 0x02) {
			// A wrong STX drops only that first byte, and the next call starts from the byte
			// after it.
			buffer.position(1);
			buffer.compact();
			buffer.flip();
			return false;
		}

		// Len is big-endian: bytes 0x00 0x05 give 5, so the whole frame is 3 + 5 + 1 = 9 bytes.
		int dataLen = (header[1] << 8) & 0xFF00 | header[2] & 0xFF;

		// Len 至少包含 1 byte ETX
		if (dataLen < 1) {
			buffer.compact();
			buffer.flip();
			return false;
		}

		// 1 byte STX + 2 bytes len + ... + 1 byte LRC
		if (buffer.limit() < headerSize + dataLen + 1 || dataLen > buffer.capacity()) {
			Logger2.debug("buffer.limit() = {}, dataLen = {}", buffer.limit(), dataLen);
			return false;
		}

		// The last of the Len bytes is the ETX, read as trailer[0]; only it is compared, and the
		// LRC byte is consumed.
		buffer.get(new byte[dataLen - 1]);

		// 1 byte ETX + 1 byte LRC
		buffer.get(trailer);

		if (trailer[0] != 0x03) {
			buffer.compact();
			buffer.flip();
			return false;
		}
		return true;
	};
}
