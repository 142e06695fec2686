/*
 * Runs online PIN entry on the PIN pad with an on-screen keypad and writes the device's answers
 * into the state fields and LOCK inherited from AbstractPinEntryHandler. startOnlinePinEntry runs
 * the base preparation, sets the pad mode and beep, registers a listener, waits until the buttons
 * are ready, and then starts input either under DUKPT or with a stored key. The listener passes
 * key presses to an optional PinPadCallback. When the device reports the digit order, it relabels
 * the buttons and sends their screen rectangles back as the pad layout. Confirm, cancel and error
 * each update currentPinBlock and the entered, cancelled and error flags while holding LOCK.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import app.util.codec.ByteUtils2;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.basewin.aidl.OnPinInputListener;
import com.basewin.services.PinpadBinder;
import com.basewin.utils.BCDHelper;
import com.basewin.utils.PinpadBeepManager;

/**
 *
 * Handler for online PIN entry operation.
 *
 */
public class OnlinePinEntryHandler extends AbstractPinEntryHandler {
    private static final String TAG = OnlinePinEntryHandler.class.getSimpleName();

    private final PinpadBinder pinPad;
    private final DUKPTOperator dukptOperator;
    /**
     * Number of PIN block bytes kept in DUKPT mode.
     */
    private final int PIN_BLOCK_LENGTH = 8;
    /**
     * Holds 12 buttons at 8 coordinate bytes each, 96 bytes in total. initPinpadLayout fills it,
     * and the same array is overwritten on every layout.
     */
    private byte[] layout = new byte[96];

    /**
     * May stay null; each event reads it again, so it can be set or replaced while entry is
     * running.
     */
    private PinPadCallback pinPadCallback;

    public OnlinePinEntryHandler(PinpadBinder pinPad, BaseKeyManager keyManager,
                                 DUKPTOperator dukptOperator) {
        super(null, keyManager);
        this.pinPad = pinPad;
        this.dukptOperator = dukptOperator;
    }

    /**
     * Post preparation method for set PIN pad mode and enable beep.
     * @throws Exception if the PIN pad rejects a setting.
     */
    private void postPreparation() throws Exception {
        pinPad.setPinpadMode(0);
        pinPad.setPinpadBeep(true);
    }

    /**
     * The listener is registered before input starts so that device events have somewhere to go.
     * The method then polls every 50 ms until checkPinPadButtons(false) is true, and only then
     * starts input, so the buttons exist when onPinpadShow reads them.
     */
    private void handlePinEntry(final String pan) throws Exception {

        // Set callback while PIN entering
        pinPad.setOnPinInputListener(new OnPinInputListener() {

            @Override
            public void onInput(int len, int key) throws RemoteException {
                // A copy is read once into a local so a later change to the field cannot affect
                // this event; len 0 counts as clear, and any other length counts as a digit press.
                PinPadCallback pinPadCallback = OnlinePinEntryHandler.this.pinPadCallback;

                if (pinPadCallback != null) {
                    // If user press 'CLEAR' button
                    if (len == 0) {
                        pinPadCallback.onClearPressed();
                    }
                    // If user press row of 'NUM' buttons
                    else {
                        pinPadCallback.onNumPressed();
                    }
                }
            }

            @Override
            public void onError(int i) throws RemoteException {
                // Marks the attempt as an error and drops any stored block, with entered and
                // cancelled both false.
                LOCK.lock();
                try {
                    currentPinBlock = null;

                    isPinEntered = false;
                    isPinCancelled =false;
                    isPinError = true;
                } finally {
                    LOCK.unlock();
                }
            }

            // User press OK button.
            @Override
            public void onConfirm(byte[] pinBlock, boolean modified) throws RemoteException {
                LOCK.lock();
                try {
                    PinpadBeepManager.getInstance().beep();

                    // The flags start as an error and are cleared only when the block has the
                    // expected shape, so a null or wrongly sized block ends as an error.
                    isPinEntered = false;
                    isPinError = true;
                    if(pinBlock != null) {
                        if (dukptOperator.isEnableDUKPT()) {
                            // In DUKPT mode, a block longer than 8 bytes is kept from index 1 for
                            // 8 bytes. For example, a 9-byte block keeps its last 8 bytes, and a
                            // 10-byte block drops both its first and last bytes.
                            if (pinBlock.length > PIN_BLOCK_LENGTH) {
                                currentPinBlock = new byte[PIN_BLOCK_LENGTH];
                                System.arraycopy(pinBlock, 1, currentPinBlock, 0, PIN_BLOCK_LENGTH);

                                isPinEntered = true;
                                isPinError = false;
                            }
                        } else {
                            // Without DUKPT, the block arrives as 16 ASCII hex characters, which
                            // decode into the 8-byte PIN block.
                            if (pinBlock.length == 16 ) {
                                String pinHex = new String(pinBlock);
                                currentPinBlock = ByteUtils2.fromHex(pinHex);
                                isPinEntered = true;
                                isPinError = false;
                            }
                        }
                    }
                    PinPadCallback pinPadCallback = OnlinePinEntryHandler.this.pinPadCallback;
                    // Callback about OK button was pressed.
                    if (pinPadCallback != null) {
                        // The callback runs while LOCK is still held, so it sees the flags already
                        // set.
                        pinPadCallback.onOkPressed();
                    }

                    isPinCancelled = false;
                } finally {
                    LOCK.unlock();
                }
            }

            // User pressed CANCEL button.
            @Override
            public void onCancel() throws RemoteException {
                LOCK.lock();
                try {
                    // The stored block is cleared before the callback runs; the flags are set
                    // afterwards, still under the lock.
                    currentPinBlock = null;

                    PinPadCallback pinPadCallback = OnlinePinEntryHandler.this.pinPadCallback;
                    if (pinPadCallback != null) {
                        pinPadCallback.onCancelPressed();
                    }
                    isPinEntered = false;
                    isPinCancelled = true;
                    isPinError = false;
                } finally {
                    LOCK.unlock();
                }
            }

            // Callback about showing PIN pad.
            @Override
            public void onPinpadShow(byte[] keymap) throws RemoteException {
                // The device supplies the digit order here; the layout is built and sent back from
                // inside this event.
                initPinpadLayout(keymap);
            }
        });

        // Supported PIN lengths.
        final byte[] supportPinLen = new byte[] {4, 5, 6, 7, 8, 9, 10, 11, 12};

        // Wait until screen will init.
        while (!checkPinPadButtons(false)) {
            // Polls every 50 ms until the buttons report ready.
            Thread.sleep(50);
        }

        // Start PIN entering for DUKPT operation.
        if (dukptOperator.isEnableDUKPT()) {
            // Both branches pass the PAN and allowed lengths from 4 to 12 digits. The non-DUKPT
            // branch uses (2, 3), the pair under which MPINKeyOperationHandler loads its key.
            pinPad.inputOnlinePinDukpt(1, 0, 60, pan, supportPinLen);
        //  Start PIN entering for MPIN operation.
        } else {
            pinPad.inputOnlinePinByArea(2, 3, pan, supportPinLen);
        }
    }

    /**
     * Method for setup PIN pad layout after built screen.
     *
     * @param keymap array of PIN pad values.
     */
    private void initPinpadLayout(byte[] keymap) {
        // Set new values of PIN-pad digits on buttons.
        ((Button) buttons.get("1")).setText(String.valueOf(keymap[0] - 0x30));
        ((Button) buttons.get("2")).setText(String.valueOf(keymap[1] - 0x30));
        ((Button) buttons.get("3")).setText(String.valueOf(keymap[2] - 0x30));
        ((Button) buttons.get("4")).setText(String.valueOf(keymap[3] - 0x30));
        ((Button) buttons.get("5")).setText(String.valueOf(keymap[4] - 0x30));
        ((Button) buttons.get("6")).setText(String.valueOf(keymap[5] - 0x30));
        ((Button) buttons.get("7")).setText(String.valueOf(keymap[6] - 0x30));
        ((Button) buttons.get("8")).setText(String.valueOf(keymap[7] - 0x30));
        ((Button) buttons.get("9")).setText(String.valueOf(keymap[8] - 0x30));
        ((Button) buttons.get("0")).setText(String.valueOf(keymap[10] - 0x30));

        // Merge to byte array locations of PIN-pad for correct view.
        int ptr = 0;
        // Digit labels come from keymap indexes 0 to 8 and 10, each being a character code minus
        // 0x30; indexes 9 and 11 are not read. Rectangles are appended in the order 1 to 9, back,
        // 0, enter, 8 bytes each, so ptr moves 0, 8, …, 96 and fills layout exactly.
        ptr = addToByteArray(getWidgetPosition(buttons.get("1")), layout, ptr);
        ptr = addToByteArray(getWidgetPosition(buttons.get("2")), layout, ptr);
        ptr = addToByteArray(getWidgetPosition(buttons.get("3")), layout, ptr);
        ptr = addToByteArray(getWidgetPosition(buttons.get("4")), layout, ptr);
        ptr = addToByteArray(getWidgetPosition(buttons.get("5")), layout, ptr);
        ptr = addToByteArray(getWidgetPosition(buttons.get("6")), layout, ptr);
        ptr = addToByteArray(getWidgetPosition(buttons.get("7")), layout, ptr);
        ptr = addToByteArray(getWidgetPosition(buttons.get("8")), layout, ptr);
        ptr = addToByteArray(getWidgetPosition(buttons.get("9")), layout, ptr);
        ptr = addToByteArray(getWidgetPosition(buttons.get("back")), layout, ptr);
        ptr = addToByteArray(getWidgetPosition(buttons.get("0")), layout, ptr);
        ptr = addToByteArray(getWidgetPosition(buttons.get("enter")), layout, ptr);

        // Set new layout.
        try {
            // A failure here is only logged; PIN entry still goes ahead.
            pinPad.setPinpadLayout(layout);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Add to array of bytes.
     *
     * @param x array from which copying.
     * @param y array to which copying.
     * @param ptr start position in second array.
     * @return end copied array position.
     */
    private int addToByteArray(byte[] x, byte[] y, int ptr) {
        // y needs room for ptr + x.length bytes, or System.arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(x, 0, y, ptr, x.length);

        return ptr + x.length;
    }

    /**
     * Get widget position of screen.
     *
     * @param widget Android widget view.
     * @return 8 byte array which describe location of widget on current screen.
     */
    private byte[] getWidgetPosition(View widget) {
        int[] pos = new int[2];
        // The four values are screen pixels of the top-left and bottom-right corners.
        widget.getLocationOnScreen(pos);
        int x = pos[0];
        int y = pos[1];

        // For example, a button at x = 100 with width 200 gives x2 = 300.
        int x2 = pos[0] + widget.getWidth();
        int y2 = pos[1] + widget.getHeight();

        byte[] xb = BCDHelper.intToBytes(x);
        byte[] yb = BCDHelper.intToBytes(y);
        byte[] x2b = BCDHelper.intToBytes(x2);
        byte[] y2b = BCDHelper.intToBytes(y2);

        // Each coordinate keeps bytes 2 and 3 of its intToBytes result: four coordinates × 2
        // bytes = 8 bytes.
        return new byte[]{xb[2], xb[3], yb[2], yb[3], x2b[2], x2b[3], y2b[2], y2b[3]};
    }

    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback) {
        this.pinPadCallback = pinPadCallback;
    }

    @Override
    public int startOnlinePinEntry(String pan, byte[] panForEncryption) throws CryptoDeviceException {
        // result is never changed, so the method returns 0 whenever it does not throw.
        int result = 0;

            try {
                // The order is base preparation with the PAN for encryption, then mode and beep,
                // then the listener and the start of input.
                preparation(panForEncryption);
                postPreparation();
                handlePinEntry(pan);
            } catch (CryptoDeviceException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));

                // A new exception is built with the same error code; the original is not kept as
                // its cause.
                throw new CryptoDeviceException((CryptoDeviceErrors)e.getErrorCode());
            } catch (Exception e) {
                Logger.instance().e(TAG, "input online pin error " + Log.getStackTraceString(e));

                // Any other failure, including InterruptedException from the polling sleep,
                // becomes INPUT_ONLINE_PIN.
                throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
            }

        return result;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        // The on-screen buttons are cleared before the device pad is closed.
        clearButtons();
        pinPad.ClosePinpad();
    }

    @Override
    public void interruptOnlinePinEntry() {
        // Delegates to the base class timeout handling.
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(byte[] pinBlock) {
        // Delegates to the base class and returns its result unchanged.
        return defaultOnlinePinEntered(pinBlock);
    }

    @Override
    public int getPinScreenId() {
        return 147;
    }


}
