/*
 * Runs an online PIN entry on the pin pad's touch screen, using the app's on-screen buttons as the
 * keypad layout. startOnlinePinEntry calls preparation and then createPinPadParam, which blocks in
 * generateSoftKeyLayout until the buttons are ready and measures them. handlePinEntry then hands
 * the Bundle and a listener to startTouchScreenPinEntry. The listener reports key presses,
 * confirm, cancel and errors through the PinPadCallback and the inherited pin block and status
 * fields. setPinPadCallback must be called before entry starts, because the listener calls
 * pinPadCallback without a null check; stopOnlinePinEntry clears the buttons and cancels entry.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.KeyHandle;
import com.usdk.apiservice.aidl.pinpad.OnTouchScreenPinEntryListener;
import com.usdk.apiservice.aidl.pinpad.SoftKeyLayout;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

public class OnlinePinEntryHandler extends AbstractPinEntryHandler {

    //region FIELDS
    private final UPinpad pinPad;
    private static final String TAG = "OnlinePinEntryHandler";
    private PinPadCallback pinPadCallback;
    //endregion

    //region CONSTRUCTORS
    public OnlinePinEntryHandler(UPinpad upinpad, BaseKeyManager baseKeyManager) {
        super(null, baseKeyManager);
        this.pinPad = upinpad;
    }
    //endregion

    //region CONSTRUCTION HELPERS
    private void handlePinEntry(Bundle pinPadTermParam) throws RemoteException {

        // The key handle uses the value 5, the same third argument SPINKeyOperationHandler.saveKey
        // gives loadEncKey. Results come back through the listener's methods, not as a return
        // value.
        pinPad.startTouchScreenPinEntry(getKeyHandle(
                5),
                pinPadTermParam, new OnTouchScreenPinEntryListener.Stub() {

                    // PIN length from the last onInput call, used to tell a digit press from a
                    // deletion.
                    private int pinSize = 0;

                    @Override
                    public void onEvent(int event, Bundle bundle) throws RemoteException {
                        Logger.instance().i(TAG, ">>onEven t | event = " + event + ", bundle.hover_target = " + bundle.getInt("hover_target"));
                    }

                    @Override
                    public void onInput(int list, int other) throws RemoteException {
                        Logger.instance().i(TAG, "onInput = " + list + " "+ other);

                        // Compares the new length with the last one. 2 then 3 counts as a digit
                        // press, 3 then 2 as a back press, and an unchanged length fires nothing.
                        // A jump of several places still fires only one callback.
                        if (list != pinSize) {
                            if (list > pinSize)
                                pinPadCallback.onNumPressed();
                            else pinPadCallback.onBackPressed();
                        }

                        pinSize = list;
                    }

                    @Override
                    public void onConfirm(byte[] data, boolean success) throws RemoteException {
                        // Holds the inherited LOCK while storing the data from the pin pad in
                        // currentPinBlock and setting isPinEntered, and notifies the callback
                        // before releasing it.
                        LOCK.lock();
                        Logger.instance().i(TAG, "onConfirm");
                        currentPinBlock = data;
                        isPinEntered = true;
                        pinPadCallback.onOkPressed();
                        LOCK.unlock();
                    }

                    @Override
                    public void onCancel() throws RemoteException {
                        // Like onConfirm, it sets the cancel flag under LOCK and reports a cancel
                        // press.
                        LOCK.lock();
                        Logger.instance().i(TAG, "onCancel");
                        isPinCancelled = true;
                        pinPadCallback.onCancelPressed();
                        LOCK.unlock();
                    }

                    @Override
                    public void onError(int code) throws RemoteException {
                        Logger.instance().i(TAG, "onError = " + code);
                        // Errors set isPinError, but the callback hears about them as a cancel
                        // press, the same as a user cancel.
                        isPinError = true;
                        pinPadCallback.onCancelPressed();
                    }
                });

    }

    /**
     * Builds the entry settings: overall and between-key timeouts, allowed lengths in pinLimit,
     * the card PAN, the measured soft key layout and the touch timing values. Because it measures
     * the layout, it can block until the buttons exist, and it throws InterruptedException if that
     * wait is interrupted.
     */
    private Bundle createPinPadParam(String cardPan) throws InterruptedException {
        Bundle pinPadTermParam = new Bundle();

        pinPadTermParam.putByte("pinEncMode", (byte) 0);

        pinPadTermParam.putInt("timeout", 300);
        pinPadTermParam.putInt("betweenPinKeyTimeout", 30);
        pinPadTermParam.putByteArray("pinLimit", new byte[]{0, 4, 5, 6, 7, 8, 9, 10, 11, 12});

        pinPadTermParam.putString("cardNo", cardPan);

        pinPadTermParam.putParcelable("SoftKeyLayout", generateSoftKeyLayout());

        pinPadTermParam.putInt("t_mode", 1);
        pinPadTermParam.putInt("pin_trigger_mode", 0);
        pinPadTermParam.putInt("t_1st_down_ms", 1000);
        pinPadTermParam.putInt("t_2nd_down_ms", 1000);
        pinPadTermParam.putInt("t_up_ms", 1000);
        pinPadTermParam.putInt("hits_num", 2);
        pinPadTermParam.putInt("max_keep_active_ms", 3000);
        pinPadTermParam.putInt("min_report_move_ms", 300);
        pinPadTermParam.putInt("misc", 2);

        return pinPadTermParam;
    }

    private SoftKeyLayout generateSoftKeyLayout() throws InterruptedException {

        // wait until the pin pad buttons are available
        while (true) {
            // Polls every 50 ms with no upper limit, so if the buttons never become available,
            // this thread waits here until it is interrupted.
            boolean result = checkPinPadButtons(true);
            if (!result) {
                Thread.sleep(50);
            } else {
                break;
            }
        }

        // One coordinate array is reused, and each getLocationOnScreen call overwrites it, so the
        // read for "1" must come last: its x and y become the layout's left and top. For example,
        // enter at x 600 with width 120 gives a right edge of 720, and 0 at y 900 with height 100
        // gives a bottom edge of 1000.
        int[] coordinate = new int[2];
        buttons.get("enter").getLocationOnScreen(coordinate);
        int pinPadRight = coordinate[0] + buttons.get("enter").getWidth();
        buttons.get("0").getLocationOnScreen(coordinate);
        int pinPadBottom = coordinate[1] + buttons.get("0").getHeight();
        buttons.get("1").getLocationOnScreen(coordinate);
        SoftKeyLayout softKeyLayout = new SoftKeyLayout(coordinate[0], coordinate[1], pinPadRight, pinPadBottom);
        // Digits are registered under ASCII codes 48 to 57, the characters '0' to '9'; cancel,
        // back and enter use their own codes.
        createBtnLayout(softKeyLayout, buttons.get("0"), 48);
        createBtnLayout(softKeyLayout, buttons.get("1"), 49);
        createBtnLayout(softKeyLayout, buttons.get("2"), 50);
        createBtnLayout(softKeyLayout, buttons.get("3"), 51);
        createBtnLayout(softKeyLayout, buttons.get("4"), 52);
        createBtnLayout(softKeyLayout, buttons.get("5"), 53);
        createBtnLayout(softKeyLayout, buttons.get("6"), 54);
        createBtnLayout(softKeyLayout, buttons.get("7"), 55);
        createBtnLayout(softKeyLayout, buttons.get("8"), 56);
        createBtnLayout(softKeyLayout, buttons.get("9"), 57);
        createBtnLayout(softKeyLayout, buttons.get("cancel"), 27);
        createBtnLayout(softKeyLayout, buttons.get("back"), 101);
        createBtnLayout(softKeyLayout, buttons.get("enter"), 13);

        return softKeyLayout;
    }

    /**
     * Records one button's screen position and size with the code the pin pad reports for it.
     */
    private void createBtnLayout(SoftKeyLayout softKeyLayout, View view, int asciiCode) {
        int[] coordinate = new int[2];
        view.getLocationOnScreen(coordinate);
        SoftKeyLayout.PinButtonLayout btnLayout = new SoftKeyLayout.PinButtonLayout(coordinate[0], coordinate[1], view.getWidth(), view.getHeight(), asciiCode);
        softKeyLayout.addPinBtnLayout(btnLayout);
    }

    /**
     * Builds a handle whose KAP id and key system are zero, so only the key id selects the key.
     */
    private KeyHandle getKeyHandle(int keyIndex) {
        KeyHandle keyHandle = new KeyHandle();
        keyHandle.setKapId(new KAPId(0,
                0));
        keyHandle.setKeySystem(0);
        keyHandle.setKeyId(keyIndex);
        return keyHandle;
    }

    //endregion

    //region SETTERS
    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback) {
        this.pinPadCallback = pinPadCallback;
    }
    //endregion

    @Override
    public int getPinScreenId() {
        return 0x95;
    }

    @Override
    public int startOnlinePinEntry(String panNo, byte[] maskPan) throws CryptoDeviceException {
        // preparation gets the masked PAN; the plain panNo goes to the pin pad as cardNo.
        preparation(maskPan);

        try {
            // Any failure, including an interrupted layout wait or a remote error, becomes
            // INPUT_ONLINE_PIN. On success the method returns 0, and the entry's outcome arrives
            // later through the listener.
            handlePinEntry(createPinPadParam(panNo));
        } catch (Exception e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }

        return 0;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        try {
            // Buttons are cleared before the pin pad cancel, so they are cleared even when
            // cancelPinEntry throws RemoteException.
            clearButtons();
            pinPad.cancelPinEntry(2);
        } catch (RemoteException exception) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }

    @Override
    public void interruptOnlinePinEntry() {
        // Delegates to inherited timeout handling and does not call the pin pad.
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(byte[] keyBlock) {
        return defaultOnlinePinEntered(keyBlock);
    }

}
