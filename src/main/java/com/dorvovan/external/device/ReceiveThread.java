/*
 * Sends one request on its own thread: it registers a ReceiveCallback on the device's commChannel,
 * sends the frame, waits up to timeout ms, then removes the callback. Results reach the handler as
 * what 0 with data from the callback, -1 if the send fails, or -3 on timeout.
 */
package com.dorvovan.external.device;

import device.protocol.ExtendedFrame;
import android.os.Handler;
import android.os.Message;

import com.dorvovan.common.Logger2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ReceiveThread extends Thread {
	final MposDevice device;
	final ExtendedFrame frame;
	final Handler handler;
	final int timeout;

	ReceiveThread(MposDevice device, String smg, Handler handler, ExtendedFrame frame, int timeout) {
		super(smg);
		this.device = device;
		this.handler = handler;
		this.frame = frame;
		this.timeout = timeout;
	}
	
	@Override
	public void run() {
		super.run();
		Message message = new Message();
		CountDownLatch latch = new CountDownLatch(1);
		// Reads the device's port and channel when the thread runs, so the device must still be
		// open then.
		ReceiveCallback callback = new ReceiveCallback(this, device.commInterface, latch);
		this.device.commChannel.addListener(callback);
		int ret = callback.send(frame);
		if (ret < 0) {
			Logger2.a("sendData err = {}", ret);
			this.device.commChannel.removeListener(callback);
			message.what = -1;
			message.obj = null;
			this.handler.sendMessage(message);
			return ;
		}

		boolean success = false;
		try {
			success = latch.await(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		this.device.commChannel.removeListener(callback);
		
		// On success nothing is posted here, because the callback already sent the data; a release
		// by ACK alone posts nothing.
		if (!success) {
			Logger2.a("time out");
			message.what = -3;
			message.obj = null;
			this.handler.sendMessage(message);
		}
	}
}
