/*
 * Scans the buffer from index 0 with a step counter for a frame: 0x01, type 0x12, 0x13 or 0x15,
 * one uninspected byte, then for 0x12 and 0x15 a length, data, 0x03, and a last byte. Type 0x13
 * ends two bytes after the type byte. Bytes that break the pattern are dropped with compact and
 * flip, and scanning restarts at the new index 0. A true result leaves position just past the last
 * byte.
 */
package com.dorvovan.external.comm;

import com.dorvovan.common.Logger2;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * 缓冲接收, 直到取到完整帧
 */
public class StateMachineFrameComm extends BufferedFrameComm {
	private StateMachineFrameComm() {
		super();
	}

	public StateMachineFrameComm(CommPort port) {
		super(port);
	}

	/***
	 * 解析数据帧: 首字节 0x01, 类型字节 (0x12 / 0x13 / 0x15), 长度, 数据, ETX(0x03), 末字节
	 * 类型 0x13 没有长度和数据部分
	 */
	@Override
	protected boolean parseFrame(ByteBuffer buffer) {
		byte b;
		int step = 0;
		int rxLen = 0;
		byte header = 0;
		byte[] rxData = null;
		if (buffer.limit() > 0) {
			buffer.position(0);
		}
		while (buffer.hasRemaining()) {
			b = buffer.get();

			switch (step) {
			case 0: {
				if (b == 0x01) {
					step++;
				} else {
					// 丢弃数据, 前移
					Logger2.info(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d", b, step));
					// The byte was already read, so compact drops it along with anything before
					// it.
					buffer.compact();
					buffer.flip();
				}
				break;
			}

			case 1: {
				if (b == 0x01) {
					// Repeated 0x01 bytes are skipped while waiting for the type byte.
					break;
				} else if (b == 0x12 || b == 0x13 || b == 0x15) {
					step++;
					header = b;
				} else {
					// 丢弃数据
					Logger2.info(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d", b, step));
					buffer.compact();
					buffer.flip();
					step = 0;
				}
				break;
			}

			// The byte after the type byte is consumed without being checked.
			case 2: {
				if (header == 0x13) {
					step = 6;
				} else {
					rxLen = 0;
					step++;
				}
				break;
			}

			case 3: { // rxLen
				if (header == 0x15) {

					if (buffer.limit() == buffer.position()) {
						Logger2.info("Len byte not receive over {}, {}", buffer.limit(), buffer.position());
						return false;
					}
					// rxLen 2 字节
					rxLen = ((b & 0xff) << 8) + (buffer.get() & 0xff);
				} else {
					rxLen = b & 0xff;
				}

				Logger2.info("rxLen = {}", rxLen);

				if (rxLen < 1) {
					// 丢弃数据
					buffer.compact();
					buffer.flip();
					step = 0;
					break;
				}

				rxData = new byte[rxLen];
				step++;
				break;
			}

			case 4: { // rxData
				Logger2.info("position {}, {}", buffer.limit(), buffer.position());
				// b is already the first data byte, so rxLen - 1 more must remain; e.g. 01 12 xx
				// 02 d0 d1 03 yy completes at position 8.
				if (buffer.limit() < (buffer.position() + rxLen) - 1) {
					// 数据未到, 保持
					Logger2.info("Not receive over {}, {}", buffer.limit(), rxLen);
					return false;
				}

				buffer.get(rxData, 1, rxLen - 1);
				step++;
				break;
			}

			case 5: {// tailer
				if (b != 0x03) {
					// 丢弃
					buffer.compact();
					buffer.flip();
					step = 0;
					break;
				}
				step++;
				break;
			}

			// The byte after 0x03 is consumed unchecked before returning true.
			case 6: {
				Logger2.info("position = {}, limit = {}", buffer.position(), buffer.limit());
				return true;
			}
			}
		}

		return false;
	}
}
