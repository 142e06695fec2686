/*
 * Runs online PIN entry on the remote pin pad service. startOnlinePinEntry prepares the inherited
 * state with the given key, then posts work to the main looper. That work builds a request bundle,
 * adds the screen bounds of the on-screen keypad, and calls getPin with a fresh listener. The
 * listener turns service callbacks into PinPadCallback events and sets the inherited isPinEntered,
 * isPinCancelled, isPinError and currentPinBlock fields. It holds the inherited LOCK on the
 * confirm and both cancel paths.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.pinpad.GetPinListener;

import java.util.Locale;


public class OnlinePinEntryHandler extends AbstractPinEntryHandler {

    private static final String TAG = "OnlinePinEntryHandler";
    /**
     * Remote service that receives the PIN request and reports key presses back through
     * MyGetPinListener.
     */
    private final AidlPinpad pinPad;

    /**
     * Set only through setPinPadCallback; every listener callback except onTimeout calls it.
     */
    private PinPadCallback pinPadCallback;

    private boolean supportExtPinPad = false;

    private int pinPadType = 0;

    /**
     * Main-looper handler that the listener posts display text to, as message 0 with the text as
     * its object; handleMessage only defers to the default implementation.
     */
    @SuppressLint("HandlerLeak")
    private final Handler PIN_HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
        }
    };


    public OnlinePinEntryHandler(AidlPinpad pinPad, BaseKeyManager keyManager) {
        // Passes null as the first base argument; only keyManager is handed to the base class.
        super(null, keyManager);
        this.pinPad = pinPad;
    }

    /**
     * A new instance is created for each getPin call, so its pinSize tracking starts from zero for
     * every entry.
     */
    private class MyGetPinListener extends GetPinListener.Stub {
        /**
         * Digit count reported by the previous onInputKey, used to tell added digits from
         * deletions.
         */
        private int pinSize = 0;
        @Override
        public void onStopGetPin() throws RemoteException {
            // Holds the inherited LOCK while setting the cancel flag and notifying the callback,
            // as onConfirmInput and onCancelKeyPress also do.
            LOCK.lock();
            logAndSendMessage("onStopGetPin", "You canceled the PIN entry");
            isPinCancelled = true;
            pinPadCallback.onCancelPressed();
            LOCK.unlock();
        }

        @Override
        public void onTimeout() throws RemoteException {
            // Only logs and posts a message; no flag is set and the callback is not notified.
            logAndSendMessage("onTimeout", "PIN entry canceled by timeout");
        }

        @Override
        public void onInputKey(int len, String key) throws RemoteException {
            logAndSendMessage("onInputKey = " + len + " " + key,
                    getStar(len) + String.format(Locale.getDefault(), " %d ", len) + (key != null ? key : ""));
            // Compares the new length with the last one: going from 3 to 4 digits reports a digit
            // press, and from 4 to 3 reports back; an unchanged length also counts as back.
            if (len > pinSize) {
                pinPadCallback.onNumPressed();
            } else {
                pinPadCallback.onBackPressed();
            }
            pinSize = len;
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
            logAndSendMessage("onError = " + errorCode,
                    "Read PIN input error, error code" + errorCode);
            // The error sets isPinError but reaches the callback as a cancel.
            isPinError = true;
            pinPadCallback.onCancelPressed();
        }

        @Override
        public void onConfirmInput(byte[] encPinBlock) throws RemoteException {
            LOCK.lock();
            logAndSendMessage("onConfirmInput",
                    "PIN entered successfully");
            // The service delivers the PIN block already encrypted; it is stored as given before
            // isPinEntered is set and the callback is told.
            currentPinBlock = encPinBlock;
            isPinEntered = true;
            pinPadCallback.onOkPressed();
            LOCK.unlock();
        }

        @Override
        public void onCancelKeyPress() throws RemoteException {
            LOCK.lock();
            logAndSendMessage("onCancelKeyPress", "You canceled the PIN entry");
            isPinCancelled = true;
            pinPadCallback.onCancelPressed();
            LOCK.unlock();
        }

        /**
         * Each callback logs the first text and posts the second to PIN_HANDLER.
         */
        private void logAndSendMessage(String logMessage, String spMessage) {
            Logger.instance().i(TAG, logMessage);
            PIN_HANDLER.obtainMessage(0, spMessage).sendToTarget();
        }
    }

    /**
     * Runs on the main looper after startOnlinePinEntry posts it. It waits in getKeyLayout until
     * the keypad views are ready, then starts capture; exceptions are only logged, so
     * startOnlinePinEntry's caller never sees them.
     */
    private void handlePinEntry(final Bundle bundle) {
        try {
            Logger.instance().i(TAG, "getPin");
            bundle.putByteArray("pin_key_layout", getKeyLayout());
            pinPad.setPinKeyboardMode(0);
            pinPad.getPin(bundle, new MyGetPinListener());
        } catch (RemoteException | InterruptedException e) {
            Logger.instance().e(TAG, "HandlePinEntry exception: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Builds the getPin request with fixed values: PIN length 4 to 12, with every length from 4 to
     * 12 listed as allowed, a timeout of 60, one attempt and the card PAN. The key strings are the
     * service's parameter names.
     */
    private Bundle createPinPadBundle(final String pan) {
        final Bundle bundle = new Bundle();
        bundle.putInt("wkeyid", 1);
        bundle.putInt("keytype", 0);
        bundle.putByteArray("random", null);
        bundle.putInt("inputtimes", 1);
        bundle.putInt("minlength", 4);
        bundle.putInt("maxlength", 12);
        bundle.putInt("timeout", 60);
        bundle.putString("pan", pan);
        bundle.putString("tips", "RMB:2000.00");
        bundle.putString("input_pin_mode", "4,5,6,7,8,9,10,11,12");
        return bundle;
    }

    /**
     * Encodes 13 on-screen keys as 104 bytes, 8 per key: left, top, right and bottom, each as a
     * big-endian 16-bit value. For example, a key at x=300 with width 120 gets left bytes 0x01
     * 0x2C and right (420) bytes 0x01 0xA4.
     */
    private byte[] getKeyLayout() throws InterruptedException {
        // Polls every 50 ms until the inherited button check reports true, so the views exist
        // before their positions are read.
        while (!checkPinPadButtons(true)) {
            Thread.sleep(50L);
        }

        final View key1 = buttons.get("1");
        final View key2 = buttons.get("2");
        final View key3 = buttons.get("3");
        final View key4 = buttons.get("4");
        final View key5 = buttons.get("5");
        final View key6 = buttons.get("6");
        final View key7 = buttons.get("7");
        final View key8 = buttons.get("8");
        final View key9 = buttons.get("9");
        final View key0 = buttons.get("0");
        final View keyESC = buttons.get("cancel");
        final View keyCLR = buttons.get("back");
        final View keyENT = buttons.get("enter");

        // The array order (1 to 9, 0, cancel, back, enter) fixes which 8-byte slot each key
        // occupies.
        View[] btns = {key1, key2, key3, key4, key5, key6, key7, key8, key9, key0, keyESC, keyCLR, keyENT};
        byte[] keyLayout = new byte[104];
        for (int i = 0; i < 13; i++) {
            final int[] location = new int[2];
            btns[i].getLocationOnScreen(location);
            //topleft
            keyLayout[i * 8] = getHighByte(location[0]);
            keyLayout[i * 8 + 1] = getLowByte(location[0]);
            keyLayout[i * 8 + 2] = getHighByte(location[1]);
            keyLayout[i * 8 + 3] = getLowByte(location[1]);
            //bottomright
            keyLayout[i * 8 + 4] = getHighByte(location[0] + btns[i].getWidth());
            keyLayout[i * 8 + 5] = getLowByte(location[0] + btns[i].getWidth());
            keyLayout[i * 8 + 6] = getHighByte(location[1] + btns[i].getHeight());
            keyLayout[i * 8 + 7] = getLowByte(location[1] + btns[i].getHeight());
        }
        return keyLayout;
    }

    /**
     * Keeps bits 8 to 15 only, so a coordinate above 65535 loses its upper bits.
     */
    private byte getHighByte(final int value) {
        return (byte) ((value >> 8) & 0xFF);
    }

    private byte getLowByte(final int value) {
        return (byte) (value & 0xFF);
    }

    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback) {
        this.pinPadCallback = pinPadCallback;
    }

    @Override
    public int startOnlinePinEntry(String panDigits, final byte[] playingKey) throws CryptoDeviceException {
        // Rejects the request when an external pin pad is not supported and the type is 1; with
        // the field defaults false and 0 the check passes.
        if (!supportExtPinPad && pinPadType == 1) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
        preparation(playingKey);
        // Capture starts asynchronously on the main thread, so 0 is returned before the pin pad
        // has begun; the outcome arrives through the listener.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> handlePinEntry(createPinPadBundle(panDigits)));
        return 0;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        try {
            // Clears the inherited button map before stopping the service; a RemoteException
            // becomes INPUT_ONLINE_PIN.
            clearButtons();
            pinPad.stopGetPin();
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }

    @Override
    public void interruptOnlinePinEntry() {
        // Delegates timeout handling entirely to the base class default.
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(byte[] pinBlock) {
        return defaultOnlinePinEntered(pinBlock);
    }

    @Override
    public int getPinScreenId() {
        return 149;
    }
}
