/*
 * Text view for typing a card number or a four-character expiry on hardware keys, keeping the
 * input as plain visible text. The key listener appends characters from keyboard or button devices
 * and fires the callback on ENTER. onKeyDown handles backspace and swallows DPAD up/down. isValid
 * checks a 4-character value as a month and any other length as a PAN of 7 to 19 characters, and
 * getData passes the text through CryptoBuffer.
 */
package com.torrovik.cardterminal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.entities.Option;
import com.sdk.common.CryptoBuffer;
import com.sdk.common.ui.controls.Editable;

public class DynamicEditableTextViewWithKeyboardForPan extends AppCompatTextView implements Editable {

    private static final int MIN_PAN_LENGTH = 7;
    private static final int MAX_PAN_LENGTH = 19;
    private static final int EXPIRY_LENGTH = 4;
    private final String logTag = this.getClass().getCanonicalName();
    private PinpadBaseImageButton.PinpadButtonListener callback;

    public DynamicEditableTextViewWithKeyboardForPan(Context context) {
        super(context);
        initView();
    }

    public DynamicEditableTextViewWithKeyboardForPan(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicEditableTextViewWithKeyboardForPan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        this.setFocusable(true);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setBackgroundColor(this.getResources().getColor(android.R.color.white));
        this.setFocusableInTouchMode(true);
        // Every touch is consumed; ACTION_DOWN only requests focus, so default text-view touch
        // handling is skipped.
        setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                requestFocus();
            }
            return true;
        });
        this.setOnKeyListener((view, keyCode, event) -> {
            // ENTER calls onOkPressed on key-down only, when a callback is set, and is always
            // consumed.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && this.callback != null) {
                    this.callback.onOkPressed();
                }
                return true;
            }
            // Handles only key-down events from a real device (device id not 0) with a keyboard or
            // button source. Anything else returns false and goes on to onKeyDown.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getDeviceId() != 0 &&
                    0 != (event.getSource() & (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_CLASS_BUTTON))
            ) {
                char character = (char) event.getUnicodeChar();
                if (character != '\0') {// Avoid pseudo-AlphaNum events on Pinpad
                    // Any character other than '\0' is appended as it is, digit or not, with no
                    // length limit here; only isValid judges the result.
                    append(String.valueOf(character));
                    return true;
                }
            }

            return false;
        });
    }

    private boolean isFourCharLength(String str) {
        return str.length() == EXPIRY_LENGTH;
    }

    private boolean isPanLengthValid(String value) {
        int len = value.length();

        return len >= MIN_PAN_LENGTH && len <= MAX_PAN_LENGTH;
    }

    private boolean isValidMonth(String result) {
        // The month is taken from the first two characters. For example, "0025" and "1325" are
        // invalid. Non-digit characters make the value invalid.
        try {
            int numMonth = Integer.parseInt(result.substring(0, 2));
            return numMonth != 0 && numMonth <= 12;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setCallback(PinpadBaseImageButton.PinpadButtonListener cb) {
        callback = cb;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.requestFocus();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        Log.w(this.logTag, "Input field focus: " + focused);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DPAD up and down are consumed and do nothing, so they never reach the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) { // Backspace
            if (this.length() > 0) {
                // Backspace cuts the last visible character and does nothing when the text is
                // empty.
                setText(getText().subSequence(0, this.length() - 1));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Check pan and expiry validity
     *
     * @return validity of the variable
     */
    @Override
    public boolean isValid() {
        String result = getData();
        Logger.instance().v(this.logTag, "data length: " + (result != null ? result.length() : 0));
        if (result != null && !result.isEmpty()) {
            // A value of EXPIRY_LENGTH characters is judged only by its month: "1225" passes and
            // "1325" fails. Any other length passes only from 7 to 19, with no check of the
            // characters, so 3, 5, 6 or 20 fail.
            if (this.isFourCharLength(result)) {
                return this.isValidMonth(result);
            } else {
                return isPanLengthValid(result);
            }
        }
        return false;
    }

    @Override
    public void parse(XmlResourceParser parser, Option option) {
    }

    @Override
    public void setId(String id) {
    }

    @Override
    public String getData() {
        CryptoBuffer crypt = new CryptoBuffer(this.getText().toString());
        return new String(crypt.getData());
    }
}
