/*
 * Reproduces the app's own PIN screen on the SDK pin pad and then hands PIN entry to it. The
 * parameter Bundle for getPinBlockEx carries a bitmap snapshot of the root view as the background,
 * plus a JSON layout that gives each app key's on-screen rectangle, so the SDK keys sit over the
 * app's keys. startOnlinePinEntry runs preparation, waits until the buttons are ready, then builds
 * the parameters and makes the call. The inner listener passes key presses to the PinPadCallback
 * and turns confirm, cancel, timeout and error into setFlags calls. stopOnlinePinEntry ends SDK
 * input before clearing the buttons and the view references.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.pinpad.PinPadProviderImpl;
import com.selderix.sdk.pinpad.listener.PinInputListener;

import app.util.codec.ByteUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Set;

/**
 * Drives online PIN entry on the SDK pin pad, placing the SDK keys over the app's own keypad
 * views. The outcome comes back through PinpadInputListener, which sets the shared flags; a failed
 * SDK call sets the error flag directly.
 */
public class OnlinePinEntryHandler extends AbstractPinEntryHandler {

    private static final String TAG = "OnlinePinEntryHandler";

    private final PinPadProviderImpl pinPad;
    /**
     * A single listener instance is created with the handler and reused for every entry, so all
     * SDK results land in this handler's flags.
     */
    private PinpadInputListener pinpadListener = new PinpadInputListener();
    /**
     * Stays null until setPinPadCallback is called; the listener checks for null and then skips
     * key-press notifications.
     */
    private PinPadCallback pinPadCallback;

    public OnlinePinEntryHandler(PinPadProviderImpl pinPad, BaseKeyManager keyManager, PinPadViewConfigurator pinPadViewConfigurator) {
        super(pinPadViewConfigurator, keyManager);
        this.pinPad = pinPad;
    }

    /**
     * SDK failures are logged and not rethrown, so startOnlinePinEntry still returns 0; the error
     * flag is set by this path.
     */
    private void handlePinEntry(Bundle param) {
        try {
            pinPad.getPinBlockEx(param, pinpadListener);
        } catch (Exception e) {
            Logger.instance().e(TAG, "handle pin entry exception: " + Log.getStackTraceString(e));
            // These are the same flag values that the listener's onError sets, so callers see an
            // SDK call failure the same way as an error reported by the SDK.
            setFlags(null, false, false, true);//Error
        }
    }
    private Bundle getPinPadParams(String cardNumber) {
        // All 14 colour slots start white, then slot 2 becomes black and slot 3 transparent; the
        // other twelve stay white.
        int[] textColor = new int[14];
        Arrays.fill(textColor, Color.WHITE);
        textColor[2] = Color.BLACK;
        textColor[3] = Color.TRANSPARENT;

        Bundle param = new Bundle();
        param.putString("cardNo", cardNumber);
        param.putBoolean("sound", true);
        param.putBoolean("bypass", false);
        // Lists every allowed PIN length from 4 through 12.
        param.putString("supportPinLen", "4,5,6,7,8,9,10,11,12");
        param.putBoolean("FullScreen", true);
        param.putBoolean("onlinePin", true);
        // The 7 is the same index that SPINKeyOperationHandler passes to loadWorkKey when it saves
        // its key.
        param.putInt("PINKeyNo", 7);
        // 60 * 1000 = 60000 ms; a timeout reported through onTimeOut sets the same flags as a
        // cancel.
        param.putLong("timeOutMS", 60 * 1000);
        param.putIntArray("textColor", textColor);
        param.putBoolean("inputBySP", false);
        param.putBoolean("randomKeyboard", false);
        param.putBoolean("randomKeyboardLocation", false);
        param.putBoolean("customization", true);
        String json = createCustomKeyboardJson();
        param.putString("strJson", json);
        // The PIN-entered view must have been set and still be reachable: its root view is
        // captured, so the whole screen becomes the SDK background image.
        param.putParcelable("bodyBitmap", getBitmapFromView(pinPadViewConfigurator.getPinEnteredView()));

        return param;
    }

    /**
     * Draws the whole root view, not just v, into an ARGB_8888 bitmap of the root's current size.
     * The layout call re-applies the existing bounds before drawing. A root with zero width or
     * height makes createBitmap throw IllegalArgumentException.
     */
    private Bitmap getBitmapFromView(View v) {
        View rootView = v.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootView.layout(rootView.getLeft(), rootView.getTop(), rootView.getRight(), rootView.getBottom());
        rootView.draw(canvas);
        return bitmap;
    }

    private String createCustomKeyboardJson() {
        // Base layout for a 720x1280 body with the key area starting at top 600. Backspace, head
        // and money are hidden, and key_cancel, key_blank1 and key_blank2 have zero size until a
        // matching button overwrites them in the loop below.
        String defaultJson = "{\"body_area\":{\"left\":0,\"top\":0,\"height\":1280,\"width\":720,\"backgroundImage\":\"\"}," +
                "\"body_imageview\":{\"left\":0,\"top\":0,\"height\":1280,\"width\":720,\"backgroundImage\":\"bodyImage\",\"borderStyle\":\"none\",\"display\":\"\"}," +
                "\"backspace\":{\"left\":0,\"top\":0,\"height\":0,\"width\":0,\"backgroundImage\":\"\",\"borderStyle\":\"none\",\"display\":\"none\"}," +
                "\"title\":{}," +
                "\"head\":{\"left\":0,\"top\":70,\"height\":70,\"width\":720,\"display\":\"none\",\"borderStyle\":\"solid\"}," +
                "\"money\":{\"left\":0,\"top\":140,\"height\":70,\"width\":480,\"display\":\"none\",\"borderStyle\":\"solid\"}," +
                "\"info\":{}," +
                "\"imageview\":{\"left\":0,\"top\":180,\"height\":201,\"width\":720,\"backgroundImage\":\"\",\"borderStyle\":\"top\"}," +
                "\"view\":{\"left\":0,\"top\":240,\"height\":0,\"width\":480,\"backgroundImage\":\"\",\"borderStyle\":\"\"}," +
                "\"key_area\":{\"left\":0,\"top\":600,\"height\":640,\"width\":720,\"backgroundImage\":\"\"}," +
                "\"key_imageview\":{\"left\":0,\"top\":0,\"height\":590,\"width\":720,\"backgroundImage\":\"\"}," +
                "\"key_cancel\":{\"left\":0,\"top\":0,\"height\":0,\"width\":0,\"backgroundImage\":\"\",\"fontSize\":20,\"display\":\"\",\"borderStyle\":\"none\"}," +
                "\"key_blank1\":{\"left\":0,\"top\":0,\"height\":0,\"width\":0,\"backgroundImage\":\"\",\"fontSize\":20,\"display\":\"\",\"borderStyle\":\"none\"}," +
                "\"key_blank2\":{\"left\":0,\"top\":0,\"height\":0,\"width\":0,\"backgroundImage\":\"\",\"fontSize\":20,\"display\":\"\",\"borderStyle\":\"none\"}}";
        // If parsing or a put fails, the empty string is what gets returned and passed to the SDK
        // as strJson.
        String newJson = "";
        try {
            JSONObject obj = new JSONObject(defaultJson);
            Set<String> butonNames = buttons.keySet();
            // Each inherited button name is mapped through getKey, so a button replaces any
            // default entry with the same key name.
            for (String name : butonNames) {
                obj.put(getKey(name), getKeyBody(buttons.get(name)));
            }
            // The echo area is added last, taken from the echo view's position.
            obj.put("echo", getPinEchoBody(pinPadViewConfigurator.getPinEchoView()));
            newJson = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w(TAG, newJson);
        return newJson;
    }

    private JSONObject getKeyBody(View keyView) throws JSONException {
        int[] coordinates = new int[2];
        keyView.getLocationOnScreen(coordinates);
        JSONObject body = new JSONObject();
        body.put("left", coordinates[0]);
        // Key tops are made relative to the key area, which starts at top 600 in the base layout;
        // a key at screen y 850 gets top 250. Left is not shifted because the key area's left is
        // 0.
        body.put("top", coordinates[1] - 600);
        body.put("width", keyView.getWidth());
        body.put("height", keyView.getHeight());
        body.put("fontSize", 30);
        body.put("borderStyle", "none");
        body.put("backgroundImage", "");
        body.put("display", "");
        return body;
    }

    private JSONObject getPinEchoBody(View keyView) throws JSONException {
        int[] coordinates = new int[2];
        keyView.getLocationOnScreen(coordinates);
        JSONObject body = new JSONObject();
        body.put("left", coordinates[0]);
        // Unlike the keys, the echo top stays in absolute screen coordinates.
        body.put("top", coordinates[1]);
        body.put("width", keyView.getWidth());
        body.put("height", keyView.getHeight());
        body.put("borderStyle", "none");
        body.put("backgroundImage", "");
        return body;
    }

    /**
     * Maps app button names to SDK layout keys: "enter" becomes key_ok, "back" becomes key_del,
     * "." becomes key_blank1, "00" becomes key_blank2, and anything else is prefixed, so "5"
     * becomes key_5.
     */
    private String getKey(String name) {
        if ("enter".equals(name)) {
            return "key_ok";
        }
        else if ("cancel".equals(name)) {
            return "key_cancel";
        }
        else if ("back".equals(name)) {
            return "key_del";
        }
        else if (".".equals(name)) {
            return "key_blank1";
        }
        else if ("00".equals(name)) {
            return "key_blank2";
        }
        return "key_" + name;
    }

    @Override
    public void setPinPadCallback(PinPadCallback callback) {
        pinPadCallback = callback;
    }

    /**
     * Returns 0 once entry is handed to the SDK; the result arrives later through the listener.
     * Blocks the calling thread, polling every 50 ms with no upper bound, until the buttons are
     * ready, because their screen positions feed the layout JSON. An interrupt during polling
     * restores the interrupt flag and aborts with a RuntimeException.
     */
    @Override
    public int startOnlinePinEntry(String cardNumber, byte[] pinpadData) throws CryptoDeviceException {
        // preparation must run first, because checkPinPadButtons is then polled until the buttons
        // it sets up are ready.
        preparation(pinpadData);
        //Waiting for buttons preparation
        while (!checkPinPadButtons(true)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted while waiting for buttons", e);
            }
        }
        try {
            // Adds a further 200 ms after the buttons report ready, before their screen positions
            // and the snapshot are read in getPinPadParams.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("Interrupted while waiting for condition", e);
        }

        handlePinEntry(getPinPadParams(cardNumber));
        return 0;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        // SDK input is ended first; only then are the buttons and the weak view references
        // cleared.
        pinPad.EndPinInputEvent(0x10);
        clearButtons();
        pinPadViewConfigurator.clear();
    }

    @Override
    public void interruptOnlinePinEntry() {
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(byte[] pinpadData) {
        return defaultOnlinePinEntered(pinpadData);
    }

    @Override
    public int getPinScreenId() {
        return 149;
    }

    private class PinpadInputListener implements PinInputListener {
        @Override
        public void onInput(int eam_state, int lenth) {
            Logger.instance().d(TAG, "length=" + eam_state + "  value=" + lenth);

            if (pinPadCallback != null) {
                if (eam_state == 0) {//Remove
                    pinPadCallback.onClearPressed();
                }
                else {
                    pinPadCallback.onNumPressed();
                }
            }
        }

        @Override
        public void onConfirm(byte[] bytes, boolean isNonePin) {
            Logger.instance().i(TAG, "PIN confirmed");
            //Pinpad returns PinBlock in ASCII representation
            currentPinBlock = bytes != null? ByteUtils2.fromHex(new String(bytes)) : null;
            if (currentPinBlock == null) {
                setFlags(null, false, false, true);//Error
            }
            else {
                setFlags(currentPinBlock, true, false, false);//Success
            }
        }

        @Override
        public void onConfirm_dukpt(byte[] pinBlock, byte[] ksn) {}

        @Override
        public void onCancel() {
            Logger.instance().i(TAG, "PIN cancelled");
            setFlags(null, false, true, false);//Cancel
        }

        @Override
        public void onTimeOut() {
            Logger.instance().i(TAG, "PIN timeout");
            // A timeout sets exactly the flags that onCancel sets, so the flags alone cannot tell
            // the two apart.
            setFlags(null, false, true, false);//Timeout
        }

        @Override
        public void onError(int i) {
            Logger.instance().i(TAG, "PIN error. Error code: " + i);
            setFlags(null, false, false, true);//Error
        }
    }
}
