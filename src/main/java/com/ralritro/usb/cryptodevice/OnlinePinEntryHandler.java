/*
 * Runs online PIN entry on the PIN pad in a background thread and reports the outcome through
 * state inherited from AbstractPinEntryHandler. startOnlinePinEntry prepares with the supplied
 * bytes, starts the thread and returns 0 at once. Holding LOCK, the thread primes the pad, asks it
 * for the PIN, then either stores currentPinBlock or sets a cancelled, timeout or error flag
 * according to the status. stopOnlinePinEntry sends a cancel text through PortManager's driver;
 * interruptOnlinePinEntry and onlinePinEntered defer to base-class defaults.
 */
package com.ralritro.usb.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.ex.trans.api.PinpadApi;
import com.ex.trans.api.SystemApi;
import com.ex.utils.ByteUtils;
import com.ralritro.usb.PortManager;
import app.util.codec.ByteUtils2;

public class OnlinePinEntryHandler extends AbstractPinEntryHandler {

    private static final String TAG = "h";

    public OnlinePinEntryHandler(BaseKeyManager keyManager) {
        super(null, keyManager);
    }

    @Override
    public void setPinPadCallback(PinPadCallback callback) {
        Logger.instance().e("TAG", "setPinPadCallback is not implemented");
    }

    @Override
    public int startOnlinePinEntry(final String tID, final byte[] Pap) throws CryptoDeviceException {
        // Returns 0 before any PIN is entered; the outcome shows up later in the inherited flags.
        preparation(Pap);
        handlePinEntry(tID);
        return 0;
    }

    private void handlePinEntry(String tID) {
        new Thread(() -> {
            // The lock is held for the whole pad exchange and is released in finally even if a
            // call throws.
            LOCK.lock();
            try {
            int result;
            byte[] pinBlock = new byte[16];
            byte[] data = new byte[2];
            data[0] = 0x00;
            data[1] = 0x04;
            byte[] param = new byte[3];
            param[0] = (byte) 0x01;
            param[1] = (byte) 0x01;
            param[2] = (byte) 0x1E;
            // The pad is primed with the data and param bytes above, and there is a pause of
            // Delay_Api(100) before the PIN request.
            PinpadApi.PPPreGetPwd_Api(data, data.length, param, param.length);
            SystemApi.Delay_Api(100);
            if ((result = PinpadApi.PPGetPwd_Api(3, 0, 4, tID.getBytes(), pinBlock, 3)) == 0) {
                int pinBlockLen;
                // With -1 the whole 16-byte buffer is kept; any other value n keeps only the first
                // n bytes, so n = 8 yields an 8-byte currentPinBlock.
                if ((pinBlockLen = ByteUtils2.findTrailingZeros(pinBlock)) == -1) {
                    currentPinBlock = pinBlock;
                } else {
                    currentPinBlock = new byte[pinBlockLen];
                    System.arraycopy(pinBlock, 0, currentPinBlock, 0, currentPinBlock.length);
                }
                isPinEntered = true;
            }
            // Status 2, 3 and 4 set the cancelled, timeout and error flags; any other nonzero
            // status sets no flag.
            if (result == 2) {
                isPinCancelled = true;
            }
            if (result == 3) {
                isPinTimeout = true;
            }
            if (result == 4) {
                isPinError = true;
            }
            } finally {
                LOCK.unlock();
            }
        }).start();
    }

    @Override
    public void interruptOnlinePinEntry() {
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int getPinScreenId() {
        return 173;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        byte[] data = new byte[16];
        ByteUtils.strcpy(data, "CANCELTOQUIT");
        // Sends only the 12 characters of the cancel text, not the whole 16-byte buffer; any
        // nonzero return from send throws.
        if (PortManager.getDriver().send(data, 12) != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }

    @Override
    public int onlinePinEntered(byte[] outPut) {
        return defaultOnlinePinEntered(outPut);
    }
}
