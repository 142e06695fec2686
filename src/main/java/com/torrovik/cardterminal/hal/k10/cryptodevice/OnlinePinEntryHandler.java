/*
 * Runs online PIN entry on the pin pad. startOnlinePinEntry prepares base-class state, then posts
 * work to the main thread that builds the PIN settings and starts the pin pad's PIN request with a
 * callback. That callback turns each pin pad event into a button event on pinPadCallback and
 * writes the base-class flags and the PIN block. setPinPadCallback must be called before entry
 * starts, because every callback event uses that field without checking it for null.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.pos.sdk.pinpad.PinPadPinCallback;
import com.pos.sdk.pinpad.PinPadSettings;
import com.pos.sdk.pinpad.KeyManagerImpl;

import java.util.Locale;

public class OnlinePinEntryHandler extends AbstractPinEntryHandler {
    private static final String TAG = OnlinePinEntryHandler.class.getSimpleName();
    private final KeyManagerImpl pinPad;
    /**
     * Set only through setPinPadCallback. Every pin pad event is forwarded here.
     */
    private PinPadCallback pinPadCallback;

    public OnlinePinEntryHandler(final KeyManagerImpl pinPad, final BaseKeyManager keyManager) {
        super(null, keyManager);
        this.pinPad = pinPad;
    }

    @SuppressLint("HandlerLeak")
    private final Handler PIN_HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void handlePinEntry(final PinPadSettings settings) {
        pinPad.requestKeyInfo(settings, new PinPadPinCallback.PinPadPinCallbackStub() {
            // Keeps the previous star count so that each onReadingPin call can tell a new digit
            // from a deletion.
            private int pinSize = 0;

            @Override
            public void onReadingPin(final int length, final String starStr) {
                logAndSendMessage("onReadingPin = " + length + " " + starStr, getStar(length) + String.format(Locale.getDefault(), " %d ", length));

                // A longer length counts as a digit press and any other length counts as back. For
                // example, lengths 1, 2, 1 produce num, num, back, and an unchanged length also
                // reports back.
                if (length > pinSize) pinPadCallback.onNumPressed();
                else pinPadCallback.onBackPressed();

                pinSize = length;
            }

            @Override
            public void onReadPinSuccess(byte[] pin) {
                LOCK.lock();
                // The status text gets a suffix only when the pin pad returns a null PIN block.
                // The block itself is never logged.
                String realPin = pin == null ? ",You entered null password" : "";
                // The PIN block is kept out of the log
                logAndSendMessage("onReadPinSuccess", "PIN entered successfully" + realPin);

                // Stores the block and sets the entered flag while LOCK is held, then notifies, so
                // code holding LOCK sees both values together.
                currentPinBlock = pin;
                isPinEntered = true;

                pinPadCallback.onOkPressed();
                LOCK.unlock();
            }

            @Override
            public void onReadPinCancel() {
                LOCK.lock();
                logAndSendMessage("onReadPinCancel", "You canceled the PIN entry");
                isPinCancelled = true;
                pinPadCallback.onCancelPressed();
                LOCK.unlock();
            }

            @Override
            public void onError(final int errorCode, final String description) {
                logAndSendMessage("onError = " + errorCode + " " + description, "Read PIN input error, error code" + errorCode + " " + description);
                // Unlike success and cancel, this sets isPinError without taking LOCK, and it
                // reports the error to the callback as a cancel.
                isPinError = true;
                pinPadCallback.onCancelPressed();
            }

            private void logAndSendMessage(final String logStr, final String messageStr) {
               Logger.instance().i(TAG, logStr);
                PIN_HANDLER.obtainMessage(0, messageStr).sendToTarget();
            }
        });
    }

    private PinPadSettings createPinPadInfo(final String cardNumber) {
        // Uses the KLK slot as the key index and allows 4 to 12 digits with a timeout value of 60.
        // Entry is confirmed by the enter key rather than automatically.
        return PinPadSettings.forAccount(cardNumber)
                .withKeyIndex(KeyManager.KLK_KEY_IDX)
                .withAutoConfirm(false)
                .withVibrateEnabled(false)
                .withMinLength(4)
                .withMaxLength(12)
                .withTimeout(60)
                .withPadEnabled(true)
                .withSoundEnabled(true)
                .withFinishOnEnter(true)
                .build();
    }

    @Override
    public void setPinPadCallback(final PinPadCallback pinPadCallback) {
        this.pinPadCallback = pinPadCallback;
    }

    @Override
    public int startOnlinePinEntry(String cardNumber, final byte[] pinBytes) throws CryptoDeviceException {
        // The base-class preparation runs on the calling thread before the pin pad request is
        // queued.
        preparation(pinBytes);
        Handler handler = new Handler(Looper.getMainLooper());
        // The settings are built and the PIN request is started later, on the main thread.
        handler.post(() -> {
            final PinPadSettings settings = createPinPadInfo(cardNumber);
            handlePinEntry(settings);
        });

        // Returns 0 right away without waiting for the PIN, and the result arrives through the
        // callback.
        return 0;
    }

    @Override
    public void stopOnlinePinEntry() {
        // Clears the button state, then resets the pin pad.
        clearButtons();
        pinPad.resetPinpad();
    }

    @Override
    public void interruptOnlinePinEntry() {
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(byte[] encryptedKey) {
        return defaultOnlinePinEntered(encryptedKey);
    }

    @Override
    public int getPinScreenId() {
        return 151;
    }
}
