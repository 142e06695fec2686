/*
 * Listener that decodes each byte array into a RawFrame and passes it to onMessage. It also
 * encodes frames, or takes raw bytes, and writes them to the port it was built with.
 */
package com.dorvovan.external.comm;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;

import device.protocol.FrameCodec;
import device.protocol.RawFrame;

/**
 * 封装处理完整数据帧
 */
public abstract class PacketHandler implements DataListener {
	private CommPort port;

	protected PacketHandler(CommPort port) {
		this.port = port;
	}

	@Override
	public void onData(byte[] data) {
		RawFrame frame = new FrameCodec().decode(data);

		// Data that FrameCodec cannot decode (null) is dropped without calling onMessage.
		if (frame == null) {
			return;
		}

		onMessage(frame);
	}

	public abstract void onMessage(RawFrame frame);

	public int sendRaw(byte[] data) {
		Logger2.info("Send data = {}", ByteUtils2.toHexString(data));
		return port.write(data, data.length);
	}

	public int send(RawFrame packet) {
		FrameCodec codec = new FrameCodec();

		// A null packet yields -2 and nothing is written.
		if (packet == null) {
			return -2;
		}

		byte[] data = codec.encode(packet);

		Logger2.info("Send data = {}", ByteUtils2.toHexString(data));

		return port.write(data, data.length);
	}
}
