/*
 * Runs online PIN entry on the device pin pad and mirrors its progress in the app's on-screen
 * buttons. startOnlinePinEntry calls the inherited preparation, then handlePinEntry.
 * handlePinEntry waits for the buttons, starts device entry with a config Bundle built from the
 * PAN, and uses the returned string to relabel the buttons and send their screen geometry and key
 * map to the device. Device events arrive on a PinPadCallback2.Stub. Under the inherited LOCK, the
 * stub records the PIN block and the entered, cancelled and error flags, and forwards key presses
 * to the PinPadCallback set through setPinPadCallback.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.sunmi.pay.hardware.aidlv2.bean.KeyInfo2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadCallback2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;

public class OnlinePinEntryHandler extends AbstractPinEntryHandler {
    private static final String TAG = "OnlinePinEntryHandler";

    /* Number of bytes taken from the PIN block returned by the pin pad */
    private final int PIN_BLOCK_SIZE = 8;

    private final PinPadOptV2 pinPadOptV2;
    /**
     * Null until setPinPadCallback is called. The device callbacks read it from their own thread;
     * onConfirm and onCancel copy it to a local and skip the call when it is null.
     */
    private PinPadCallback pinPadCallback;

    public OnlinePinEntryHandler(PinPadOptV2 pinPadOptV2, BaseKeyManager keyManager){
        super(null, keyManager);
        this.pinPadOptV2 = pinPadOptV2;
    }

    private void handlePinEntry(String primaryAccountNumber) throws Exception {
        PinPadCallback2.Stub pinPinPadCallbackStub =
                new PinPadCallback2.Stub() {

                    // Last length reported by onPinLength. It starts at 0 on every handlePinEntry
                    // call, because a new stub is built each time.
                    private int pinSize = 0;

                    @Override
                    public void onPinLength(int i) {
                        Logger.instance().i(TAG, "onPinLength: " + i);
                        // A shorter length than before is read as a deletion and anything else as
                        // a digit. For example, 3 to 2 calls onClearPressed, while 2 to 3 or 3 to
                        // 3 calls onNumPressed. This runs outside LOCK.
                        if(pinSize > i) {
                            pinPadCallback.onClearPressed();
                        }else{
                            pinPadCallback.onNumPressed();
                        }
                        pinSize = i;
                    }

                    @Override
                    public void onConfirm(int type, byte[] data) {
                        Logger.instance().i(TAG, "onConfirm: " + type);

                        LOCK.lock();
                        try {
                            // Only the first PIN_BLOCK_SIZE bytes are copied. A null or shorter
                            // array still marks the PIN as entered, but leaves currentPinBlock
                            // null.
                            if (data != null && data.length >= PIN_BLOCK_SIZE) {
                                currentPinBlock = new byte[PIN_BLOCK_SIZE];
                                System.arraycopy(data, 0, currentPinBlock, 0, PIN_BLOCK_SIZE); //Don't take the whole thing
                            } else {
                                currentPinBlock = null;
                            }
                            isPinEntered = true;
                            isPinError = false;
                            isPinCancelled = false;

                            PinPadCallback callback = pinPadCallback;
                            if(callback != null){
                                callback.onOkPressed();
                            }

                        }finally {
                            LOCK.unlock();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Logger.instance().i(TAG, "onCancel");
                        LOCK.lock();
                        try {
                            // The callback is told of the cancel while LOCK is held and before the
                            // flags change, so during that call the flags still hold their
                            // previous values.
                            currentPinBlock = null;
                            PinPadCallback callback = pinPadCallback;
                            if(callback != null){
                                callback.onCancelPressed();
                            }
                            isPinEntered = false;
                            isPinCancelled = true;
                            isPinError = false;

                        }finally {
                            LOCK.unlock();
                        }
                    }

                    @Override
                    public void onError(int i) {
                        Logger.instance().i(TAG, "onError: " + W.b_2.valueOf(i).getMsg());
                        LOCK.lock();
                        try {
                            // An error clears the PIN block and sets only isPinError. Unlike
                            // confirm and cancel, it calls no PinPadCallback method.
                            currentPinBlock = null;
                            isPinEntered = false;
                            isPinCancelled = false;
                            isPinError = true;

                        }finally {
                            LOCK.unlock();
                        }
                    }
                };

        // checkPinPadButtons(true) is polled every 50 ms with no upper bound, so device entry
        // starts only once it reports true. An interrupt during the sleep is caught below, logged
        // and rethrown.
        try {
            // Wait until the pin pad buttons are ready
            while(!checkPinPadButtons(true))
                Thread.sleep(50);

            String macResult = pinPadOptV2.getEncryptedPin(
                    createBundle(primaryAccountNumber),
                    pinPinPadCallbackStub);

            // A null or empty string is only logged. The method then returns normally without
            // touching the layout, so startOnlinePinEntry still returns 0.
            if(macResult == null || macResult.isEmpty()) {
                Logger.instance().e(TAG, "initPinPad failed");
                return;
            }
            Logger.instance().i(TAG, "initPinPadEx result = " +  macResult);
            setPinPadLayout(macResult);

        } catch (Exception e) {
            // Every exception is logged with its stack trace and rethrown unchanged;
            // startOnlinePinEntry maps it to an error code.
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * The PAN entry takes the 12 characters before the last one; for a 16-character PAN that is
     * substring(3, 15). A PAN shorter than 13 characters throws StringIndexOutOfBoundsException,
     * which startOnlinePinEntry turns into INPUT_ONLINE_PIN.
     */
    private Bundle createBundle(String primaryAccountNumber) throws Exception {

        Bundle pinPadCfg = new Bundle();

        pinPadCfg.putInt("pinPadType", 1);
        pinPadCfg.putInt("pinType", 0);
        pinPadCfg.putInt("isOrderNumKey", 1);
        pinPadCfg.putByteArray("pan", primaryAccountNumber.substring(primaryAccountNumber.length() - 13, primaryAccountNumber.length() - 1).getBytes("US-ASCII"));
        // Index 10 is the same number SPINKeyOperationHandler sends as keyIndex when it loads its
        // key.
        pinPadCfg.putInt("pinKeyIndex", 10);
        pinPadCfg.putInt("minInput", 0);
        pinPadCfg.putInt("maxInput", 6);
        pinPadCfg.putInt("inputStep", 1);
        pinPadCfg.putInt("timeout", 60000);
        pinPadCfg.putInt("isSupportbypass",1);
        pinPadCfg.putInt("pinblockFormat", 0 );
        pinPadCfg.putInt("algorithmType", 0 );
        pinPadCfg.putInt("keySystem", 0);

        return pinPadCfg;
    }
    /**
     * Buttons "1" to "9" get the first nine characters of sequence and button "0" gets the tenth,
     * so sequence needs at least 10 characters or substring throws. The inherited buttons map must
     * already hold these keys and "cancel".
     */
    private void setPinPadLayout(String sequence) {
        ((Button) buttons.get("1")).setText(sequence.substring(0, 1));
        ((Button) buttons.get("2")).setText(sequence.substring(1, 2));
        ((Button) buttons.get("3")).setText(sequence.substring(2, 3));
        ((Button) buttons.get("4")).setText(sequence.substring(3, 4));
        ((Button) buttons.get("5")).setText(sequence.substring(4, 5));
        ((Button) buttons.get("6")).setText(sequence.substring(5, 6));
        ((Button) buttons.get("7")).setText(sequence.substring(6, 7));
        ((Button) buttons.get("8")).setText(sequence.substring(7, 8));
        ((Button) buttons.get("9")).setText(sequence.substring(8, 9));
        ((Button) buttons.get("0")).setText(sequence.substring(9, 10));

        int[] nums = new int[2];
        nums[0] = 0;
        nums[1] = 0;
        int[] canceless = new int[2];
        canceless[0] = 0;
        canceless[1] = 0;

        // Only the "1" button and the cancel button are measured. getLocationOnScreen fills each
        // two-element array with x then y, so the views must already be laid out for these
        // positions and sizes to be meaningful.
        View button0 = (Button) buttons.get("1");
        View button0Del = buttons.get("cancel");
        // screen coordinates of the first number key
        button0.getLocationOnScreen(nums);
        int width = button0.getWidth();
        int height = button0.getHeight();
        button0Del.getLocationOnScreen(canceless);
        int width0Del = button0Del.getWidth();
        int height0Del = button0Del.getHeight();

        KeyInfo2 keyInfo = new KeyInfo2();
        // The coordinates must be set
        // number keys
        keyInfo.a = nums[0];
        keyInfo.b = nums[1];
        keyInfo.d = width;
        keyInfo.c = height;
        // cancel key
        keyInfo.f = canceless[0];
        keyInfo.g = canceless[1];
        keyInfo.i = width0Del;
        keyInfo.h = height0Del;
        keyInfo.e = 0;
        keyInfo.j = 5;
        keyInfo.k = 3;
        // Sets the value of the keyboard
        keyMapLTR(sequence, keyInfo);
        // A device failure here is printed and thrown, so the entry does not go on without the
        // device layout.
        try {
            pinPadOptV2.updateKeyInfo(keyInfo);
        } catch(Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes 15 of the 64 bytes in keyInfo.l; the remaining bytes stay 0.
     */
    private void keyMapLTR(String sequence, KeyInfo2 keyInfo) {
        keyInfo.l = new byte[64];

        // Positions 9 and 11..14 hold function key codes, the others take the next digit of the sequence
        int index = 0;
        // index is decremented at each function position so that no character is skipped.
        // Positions 0 to 8 take sequence characters 0 to 8, position 9 a code, position 10
        // character 9, and positions 11 to 14 codes. The result is exactly the ten characters used
        // for the button labels.
        for(int i = 0; i < 15; i++,index++){
            switch (i){
                case 9:
                case 12:
                    keyInfo.l[i] = 0x1B;
                    index--;
                    break;
                case 11:
                case 14:
                    keyInfo.l[i] = 0x0D;
                    index--;
                    break;
                case 13:
                    keyInfo.l[i] = 0x0C;
                    index--;
                    break;
                default:
                    keyInfo.l[i] = (byte) sequence.charAt(index);
                    break;
            }
        }
    }

    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback) {
        this.pinPadCallback = pinPadCallback;
    }

    @Override
    public int getPinScreenId() {
        return 149;
    }

    @Override
    public int startOnlinePinEntry(String pan, byte[] fcParameter) throws CryptoDeviceException {
        // Both catch branches log and throw a new CryptoDeviceException. One keeps the caught
        // error code; the other maps every other failure, including the PAN substring and the
        // layout update's IllegalStateException, to INPUT_ONLINE_PIN.
        try{
            preparation(fcParameter);
            handlePinEntry(pan);
            return 0;

        }catch (CryptoDeviceException e){
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException((CryptoDeviceErrors) e.getErrorCode());

        }catch (Exception e){
            Logger.instance().e(TAG, "input online pin error " + Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        // The on-screen buttons are cleared before the device cancel is sent, so they end up
        // cleared even when cancelPinInput fails and the RemoteException becomes INPUT_ONLINE_PIN.
        clearButtons();
        try {
            pinPadOptV2.cancelPinInput();
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }

    @Override
    public void interruptOnlinePinEntry() {
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(byte[] bytes) {
        return defaultOnlinePinEntered(bytes);
    }
}
