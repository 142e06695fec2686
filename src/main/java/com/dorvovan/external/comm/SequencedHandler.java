/*
 * Listener that accepts an ExtendedFrame only if its flags match the last frame passed to send, so
 * send must come first. Ack frames (status 1) go straight to onMessage. Other frames must also
 * echo the request's code and mode, and status 0 ones are acknowledged on the port before
 * onMessage.
 */
package com.dorvovan.external.comm;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;

import device.protocol.ExtendedFrame;
import device.protocol.ExtendedFrameCodec;

/**
 * 封装处理完整数据帧
 */
public abstract class SequencedHandler implements DataListener {
	private CommPort port;
	/**
	 * Set by every send, even a null one, which makes onData drop all frames until a non-null
	 * send.
	 */
	private ExtendedFrame lastRequest;

	protected SequencedHandler(CommPort port) {
		this.port = port;
	}

	private int sendRaw(byte[] data) {
		Logger2.info("Send data = {}", ByteUtils2.toHexString(data));
		return port.write(data, data.length);
	}

	/**
	 * The ack has status 1, code and mode '0', and the received frame's flags so the peer can
	 * match it.
	 */
	private byte[] buildAck(ExtendedFrame request) {
		ExtendedFrameCodec codec = new ExtendedFrameCodec();
		ExtendedFrame ack = new ExtendedFrame();

		ack.status = 1;
		ack.code = '0';
		ack.mode = '0';
		ack.flags = request.flags;

		return codec.encode(ack);
	}

	@Override
	public void onData(byte[] data) {
		ExtendedFrame frame = new ExtendedFrameCodec().decode(data);

		if (frame == null) {
			return;
		}

		if (lastRequest == null) {
			return;
		}

		if (lastRequest.flags != frame.flags) {
			Logger2.debug(String.format("会话序列号 send %02X ; receive: %02X", lastRequest.flags, frame.flags));
			return;
		}

		// 回应包类型
		if (frame.status == 1) {
			Logger2.info("received ack = {}", new String(new byte[] { frame.code, frame.mode }));
			onMessage(frame);
			return;
		}

		// 请求包类型
		if (lastRequest.code != frame.code || lastRequest.mode != frame.mode) {
			Logger2.info(String.format("cmd 不相同 send: %02X%02X ; receive: %02X%02X", lastRequest.code,
					lastRequest.mode, frame.code, frame.mode));
			return;
		}

		// Only status 0 triggers an ack; other status values reach onMessage without one.
		if (frame.status == 0) {

			// 回应
			sendRaw(buildAck(frame));
			Logger2.info("send ack");
		}

		onMessage(frame);

	}

	public abstract void onMessage(ExtendedFrame frame);

	public int send(ExtendedFrame packet) {

		lastRequest = packet;

		ExtendedFrameCodec codec = new ExtendedFrameCodec();

		if (packet == null) {
			return -2;
		}

		byte[] data = codec.encode(packet);

		Logger2.debug(String.format("send 会话序列号 = %02X", lastRequest.flags));
		Logger2.info("Send data = {}", ByteUtils2.toHexString(data));

		return port.write(data, data.length);
	}
}
