/*
 * Listener for ReceiveThread: it releases the thread's latch on an ACK other than code/mode 48/48
 * or on a data frame, and forwards each data frame's bytes to the thread's handler.
 */
package com.dorvovan.external.device;

import device.protocol.ExtendedFrame;
import android.os.Message;

import com.dorvovan.common.Logger2;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.external.comm.SequencedHandler;

import java.util.concurrent.CountDownLatch;

class ReceiveCallback extends SequencedHandler {
	final ReceiveThread thread;
	final CountDownLatch latch;

	ReceiveCallback(ReceiveThread theThread, CommPort con, CountDownLatch latch) {
		super(con);
		this.thread = theThread;
		this.latch = latch;
	}

	@Override
	public void onMessage(ExtendedFrame msg) {
		if (msg.status == 1) {
			Logger2.a("ACK 响应码 = {}", new String(new byte[] { msg.code, msg.mode }));
			if (msg.code != 48 || msg.mode != 48)
				latch.countDown();
		} else if (msg.status == 0) {
			// The latch is released before posting, so the thread stops waiting while the data
			// goes to the main looper as what 0.
			this.latch.countDown();
			Message message = new Message();
			message.what = 0;
			message.obj = msg.data;
			this.thread.handler.sendMessage(message);
		}
	}
}
