/*
 * Drives on-screen online PIN entry. startOnlinePinEntry waits for the pin pad buttons, then binds
 * each one to a handler that stores a digit in hdg, clears or cancels the entry, or builds the PIN
 * block for the PAN. pinLength counts the digits. The entered, cancelled and error flags and
 * currentPinBlock change only under LOCK, and a PinPadCallback set beforehand hears of each press.
 * stopOnlinePinEntry unbinds the buttons and drops the callback, so the next entry needs the
 * callback set again.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.util.HidingArray;

import java.security.GeneralSecurityException;
import java.util.Random;

public abstract class AbstractOnlinePinEntryHandler extends AbstractPinEntryHandler {

    private static final String TAG = AbstractOnlinePinEntryHandler.class.getSimpleName();

    protected final Context context;
    protected final AndroidCypher androidCypher;
    protected final Random random;
    /**
     * Holds up to 12 PIN digits, one slot per digit from index 0; its slots start out filled with
     * bytes drawn from random.
     */
    protected final HidingArray<Byte> hdg;
    protected int pinLength = 0;
    private final int MIN_PIN_LENGTH = 4;
    private final int MAX_PIN_LENGTH = 12;
    private PinPadCallback pinPadCallback;

    protected AbstractOnlinePinEntryHandler(Context context, BaseKeyManager baseKeyManager,  Random random, AndroidCypher androidCypher) {
        super(null, baseKeyManager);
        this.random = random;
        this.context = context;
        this.androidCypher = androidCypher;

        hdg = HidingArray.instance((source) -> (byte) source.nextInt(0x100), 12)
                .random(random).build();
    }

    /**
     * Binds the ten digit keys, enter and back from the superclass buttons map; the PAN is
     * captured so that enter can build the PIN block.
     */
    private void initButtons(final String pan) {
        buttons.get("1").setOnClickListener(v -> numPressed((byte) 1));
        buttons.get("2").setOnClickListener(v -> numPressed((byte) 2));
        buttons.get("3").setOnClickListener(v -> numPressed((byte) 3));
        buttons.get("4").setOnClickListener(v -> numPressed((byte) 4));
        buttons.get("5").setOnClickListener(v -> numPressed((byte) 5));
        buttons.get("6").setOnClickListener(v -> numPressed((byte) 6));
        buttons.get("7").setOnClickListener(v -> numPressed((byte) 7));
        buttons.get("8").setOnClickListener(v -> numPressed((byte) 8));
        buttons.get("9").setOnClickListener(v -> numPressed((byte) 9));
        buttons.get("0").setOnClickListener(v -> numPressed((byte) 0));
        buttons.get("enter").setOnClickListener(v -> successClicked(pan));
        buttons.get("back").setOnClickListener(v -> backspaceClicked());
    }

    private void numPressed(byte aByte) {
        // With pinLength at 12 a further digit is dropped and no callback fires.
        if (pinLength == MAX_PIN_LENGTH) return;
        hdg.set(pinLength++, aByte);
        if (pinPadCallback != null) pinPadCallback.onNumPressed();
    }

    private void backspaceClicked() {
        // Back on an empty entry cancels PIN entry under LOCK. With digits entered it clears all
        // of them, not just the last one: 5 digits and then back leaves pinLength at 0.
        if (pinLength == 0) {
            try {
                LOCK.lock();
                currentPinBlock = null;
                hdg.muddle();
                if (pinPadCallback != null) pinPadCallback.onCancelPressed();
                isPinEntered = false;
                isPinCancelled = true;
                isPinError = false;
            } finally {
                LOCK.unlock();
            }
        } else {
            pinLength = 0;
            hdg.muddle();
            if (pinPadCallback != null) pinPadCallback.onClearPressed();
        }
    }

    private void successClicked(String pan) {
        // Enter is ignored outside 4 to 12 digits; with 3 digits nothing changes and pinLength
        // keeps its value.
        if (pinLength < MIN_PIN_LENGTH || pinLength > MAX_PIN_LENGTH) return;
        // On an exception the pin stays marked as not entered and erroneous
        boolean failed = false;
        try {
            LOCK.lock();
            isPinEntered = false;
            isPinError = true;
            currentPinBlock = createPinBlock(pan);
            if (pinPadCallback != null) pinPadCallback.onOkPressed();
            hdg.muddle();
            isPinCancelled = false;
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        } finally {
            if (!failed) {
                isPinEntered = true;
                isPinError = false;
            }
            // The count is reset even when building the block failed, so a failed enter needs the
            // whole PIN typed again.
            pinLength = 0;
            LOCK.unlock();
        }
    }

    /**
     * Subclasses build the PIN block for the PAN while LOCK is held and hdg and pinLength still
     * hold the digits; if it throws, currentPinBlock keeps its previous value and onOkPressed is
     * not called.
     */
    abstract byte[] createPinBlock(String pan) throws GeneralSecurityException;

    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback) {
        this.pinPadCallback = pinPadCallback;
    }

    @Override
    public int startOnlinePinEntry(String pan, byte[] amount) throws CryptoDeviceException {
        final byte KEY_NO = 0;

        preparation(amount);

        // Wait until the pin pad buttons are available
        try {
            // Polls every 50 ms until the superclass reports the buttons ready. An interrupt or
            // any other exception ends the wait and sets the interrupt flag, and the buttons are
            // still bound.
            while (!checkPinPadButtons(false)) {
                Thread.sleep(50);
            }
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }

        initButtons(pan);

        return KEY_NO;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        clearButtons();
        pinPadCallback = null;
    }

    @Override
    public void interruptOnlinePinEntry() {
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(byte[] resultCode) {
        return defaultOnlinePinEntered(resultCode);
    }

    @Override
    public int getPinScreenId() {
        return 147;
    }
}
