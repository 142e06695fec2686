/*
 * Reads a port on one scheduled background thread, gathers the bytes in a 5120-byte buffer, and
 * lets the subclass's parseFrame decide whether a whole frame sits at the front; each whole frame
 * is copied out and given to every listener. Receiving starts when the first listener is added. It
 * stops, emptying the buffer, when the last listener is removed, all are cleared, or a read
 * returns -1. When parseFrame returns true, its buffer position must mark the frame's end.
 */
package com.dorvovan.external.comm;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 缓冲接收, 直到取到完整帧
 */
public abstract class BufferedFrameComm implements CommChannel {
	/** 数据监听器 */
	private List<DataListener> listeners = new ArrayList<>();
	private CommPort port;
	private ByteBuffer buffer;
	private ScheduledExecutorService receiveExecutor = null;

	private int initialDelay;
	private int period;

	protected BufferedFrameComm() {
		buffer = ByteBuffer.allocate(5 * 1024);
		initialDelay = 10;
		period = 50;
	}

	protected BufferedFrameComm(CommPort port) {
		this();
		this.port = port;
	}

	// 具体的帧解析交给子类实现
	protected abstract boolean parseFrame(ByteBuffer buffer);

	private void startReceiving() {
		receiveExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "receive comm");
			}
		});
		Runnable ra = new Runnable() {
			@Override
			public void run() {
				int dataLen;
				byte[] rx = new byte[1024];
				// A tick runs when the port gave bytes, or when leftover bytes sit in the buffer
				// (limit neither 0 nor capacity) so they are parsed again; && binds before ||.
				if (((dataLen = port.read(rx, rx.length)) != 0) || buffer.limit() != buffer.capacity()
						&& buffer.limit() != 0) {
					Logger2.debug("dataLen: {}, limit = {}", dataLen, buffer.limit());
					if (dataLen == -1) {
						stopReceiving();
						return;
					}

					// Between ticks position equals limit, the end of kept bytes; if new bytes
					// would not fit, e.g. 5000 kept plus 200 read against 5120, all kept bytes are
					// dropped.
					if (buffer.capacity() < buffer.position() + dataLen) {
						buffer.clear();
					}

					if (dataLen > 0) {
						byte[] data = Arrays.copyOfRange(rx, 0, dataLen);
						Logger2.debug("接收: {}", ByteUtils2.toHexString(data));

						if (buffer.isReadOnly()) {
							Logger2.info("buffer.isReadOnly");
							buffer.flip();
						}
						buffer.limit(buffer.capacity());

						buffer.put(data);

						// Flipping lets parseFrame see every kept byte from index 0.
						buffer.flip();
					}

					if (parseFrame(buffer)) {
						// The frame is bytes 0 up to the position parseFrame left; compact and
						// flip move the rest to the front, with limit equal to its length.
						byte[] frame = new byte[buffer.position()];
						buffer.position(0);
						buffer.get(frame);
						buffer.compact();
						buffer.flip();
						Logger2.debug("notify position: {}, limit = {}", buffer.position(), buffer.limit());
						dispatch(frame);
					} else {
						Logger2.info("parseFrame false");
					}

					// 设置位置, 读取下一个
					if (buffer.limit() > 0) {
						buffer.position(buffer.limit());
					}
				}
			}
		};

		// With a fixed delay, each run starts period ms after the last one ends, so runs do not
		// overlap.
		receiveExecutor.scheduleWithFixedDelay(ra, initialDelay, period, TimeUnit.MILLISECONDS);
	}

	private void stopReceiving() {
		if (receiveExecutor != null) {
			receiveExecutor.shutdownNow();
		}
		receiveExecutor = null;
		buffer.clear();
	}

	/**
	 * Only startReceiving reads these, so new values apply at the next start.
	 */
	public void setScheduleTiming(int delay, int interval) {
		period = interval;
		initialDelay = delay;
	}

	/**
	 * 注册新的监听器, 如果已有监听器, 通讯已经打开
	 */
	@Override
	public void addListener(DataListener listener) {
		listeners.add(listener);
		if (listeners.size() == 1 && receiveExecutor == null) {
			startReceiving();
		}
	}

	/**
	 * 取消注册监听器, 如果监听器数量为0, 关闭通讯
	 */
	@Override
	public void removeListener(DataListener listener) {
		if (listeners.size() == 0) {
			return;
		}
		listeners.remove(listener);
		if (listeners.size() == 0) {
			stopReceiving();
		}
	}

	/**
	 * 清空所有监听器
	 */
	public void clearListeners() {
		if (listeners.size() == 0) {
			return;
		}
		stopReceiving();
		listeners.clear();
	}

	/**
	 * 发布数据, 交给监听者们
	 */
	@Override
	public void dispatch(byte[] data) {
		for (DataListener listener : listeners) {
			listener.onData(data);
		}
	}
}
