/*
 * Listener that decodes each byte array it receives into a CommandFrame and passes it to the
 * subclass's onFrame. It also encodes frames, or takes raw bytes, and writes them to the port
 * given at construction, logging them as hex.
 */
package com.dorvovan.external.comm;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;

import device.protocol.CommandFrame;
import device.protocol.CommandFrameCodec;

/**
 * 封装处理完整数据帧
 */
public abstract class FrameHandler implements DataListener {
	private CommPort port;

	protected FrameHandler(CommPort port) {
		this.port = port;
	}

	@Override
	public void onData(byte[] data) {
		CommandFrameCodec codec = new CommandFrameCodec();
		CommandFrame frame = codec.decode(data);

		onFrame(frame);
	}

	public abstract void onFrame(CommandFrame frame);

	public int sendRaw(byte[] data) {
		Logger2.info("Send data = {}", ByteUtils2.toHexString(data));
		return port.write(data, data.length);
	}

	public int send(CommandFrame packet) {
		CommandFrameCodec codec = new CommandFrameCodec();

		// Returns -2 without writing for a null packet or for data longer than 65535 bytes;
		// otherwise returns what port.write returns.
		if (packet == null) {
			return -2;
		}

		if (packet.data != null && packet.data.length > 65535) {
			Logger2.info("Send data too long = {}", packet.data.length);

			return -2;
		}

		byte[] data = codec.encode(packet);

		Logger2.info("Send data = {}", ByteUtils2.toHexString(data));

		return port.write(data, data.length);
	}
}
