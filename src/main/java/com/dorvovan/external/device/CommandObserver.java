/*
 * Turns reply frames for one command sent by a CommandThread into exactly one listener callback
 * with a status code. Each handled frame also releases the owner's latch, which ends that thread's
 * timed wait.
 */
package com.dorvovan.external.device;

import com.dorvovan.common.Logger2;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.external.comm.FrameHandler;
import device.protocol.CommandFrame;

import java.util.Locale;

class CommandObserver extends FrameHandler {
    final CommandThread owner;

    CommandObserver(CommandThread owner, CommPort commPort) {
        super(commPort);
        this.owner = owner;
    }

    @Override
    public void onFrame(CommandFrame frame) {
        Logger2.info(String.format(Locale.US, "notifyMessage cmd = %02X", frame.subCommand));

        // Sub-command 0x20 is only logged and releases nothing, so the owner keeps waiting for a
        // later frame. 0x2F and 0xE4 report -1 and 0x8C and 0xBC report -6, both with null data.
        // Any other value, including 0xE5, passes the frame data with code 0.
        switch (frame.subCommand) {
            case 0x20:
                Logger2.info("notifyMessage Ok data");
                break;
            case 0x2F:
            case (byte) 0xE4:
                Logger2.debug("response Data error");
                owner.listener.onData(-1, null);
                owner.doneLatch.countDown();
                break;
            case (byte) 0x8C:
            case (byte) 0xBC:
                Logger2.debug("response cancel");
                owner.listener.onData(-6, null);
                owner.doneLatch.countDown();
                break;
            case (byte) 0xE5:
                Logger2.debug("response CMD_PIN_INPUT_OK");
                owner.listener.onData(0, frame.data);
                owner.doneLatch.countDown();
                break;
            default:
                owner.listener.onData(0, frame.data);
                owner.doneLatch.countDown();
                break;
        }
    }
}
