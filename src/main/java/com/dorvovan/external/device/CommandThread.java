/*
 * Runs one command on its own thread and waits up to timeoutMs for the reply. It registers a
 * CommandObserver on the controller's channel, sends the frame, waits on a one-shot latch, then
 * unregisters the observer. The observer reports replies through the listener, while this thread
 * itself reports only a failed send (-1) and a timeout (-3).
 */
package com.dorvovan.external.device;

import com.dorvovan.common.Logger2;
import device.protocol.CommandFrame;
import device.protocol.FrameListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CommandThread extends Thread {
    int result;
    boolean finished = false;
    /**
     * The observer counts this down once, when a final reply arrives. The timed await below
     * returns true only then.
     */
    final CountDownLatch doneLatch = new CountDownLatch(1);
    final FrameListener listener;
    final CommandFrame frame;
    final int timeoutMs;
    final DeviceController controller;

    CommandThread(DeviceController controller, String name, FrameListener listener, CommandFrame frame, int timeoutMs) {
        super(name);
        this.controller = controller;
        this.listener = listener;
        this.frame = frame;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        super.run();

        CommandObserver observer = new CommandObserver(this, controller.commInterface);
        controller.channel.addListener(observer);
        result = observer.send(frame);

        if (result < 0) {
            Logger2.info("sendData err = {}", result);
            controller.channel.removeListener(observer);
            listener.onData(-1, null);
            return;
        }

        Logger2.info("execCmd | registerObserver ret = {}", result);
        // Registered before the send and removed after the wait, whether or not a reply came.
        try {
            // If the thread is interrupted, finished stays false, so the listener receives -3 just
            // as it would for a timeout.
            finished = doneLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Logger2.info("execCmd | removeObserver");
        controller.channel.removeListener(observer);

        if (!finished) {
            listener.onData(-3, null);
        }
    }
}
