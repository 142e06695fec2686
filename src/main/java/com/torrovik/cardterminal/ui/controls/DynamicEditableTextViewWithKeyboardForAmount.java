/*
 * Text view that collects a money amount from hardware keys or a pinpad and returns it as a digit
 * string in minor units, with no decimal point. Keys reach it through the key listener set in
 * initView and through onKeyDown, which adds the point (DPAD_UP) and handles backspace. In masked
 * mode the real digits are kept in enteredDigits and the visible text is rebuilt as asterisks;
 * otherwise characters go straight into the visible text. updateLengthFilter widens the length
 * limit by one while a point is present. getData pads or cuts the value to two decimals, drops the
 * point and passes the result through CryptoBuffer.
 */
package com.torrovik.cardterminal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.entities.Option;
import com.sdk.common.CryptoBuffer;
import com.sdk.common.ui.controls.Editable;

import java.lang.reflect.Field;

public class DynamicEditableTextViewWithKeyboardForAmount extends AppCompatTextView implements Editable {
    protected final String logTag = this.getClass().getCanonicalName();
    /**
     * Limit read from the view's LengthFilter when it is built, or -1 when there is none. A value
     * of 6 turns on masked mode and also selects getData's branch for input with no point.
     */
    int maxInput = 0;
    protected PinpadBaseImageButton.PinpadButtonListener callback;
    /**
     * In masked mode this holds the real input, because the visible text shows only asterisks and
     * points.
     */
    private String enteredDigits = "";
    private boolean masked = false;
    private int baseMaxLength = 0;  // the limit without decimal
    /**
     * Last decimal state applied to the filter; updateLengthFilter compares against it so the
     * filter is only replaced when the state changes.
     */
    private boolean hasDecimal = false;

    public DynamicEditableTextViewWithKeyboardForAmount(Context context) {
        super(context);
        initView();
    }

    public DynamicEditableTextViewWithKeyboardForAmount(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicEditableTextViewWithKeyboardForAmount(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {

        // initView runs after the super constructor, so getFilters already holds any length limit
        // set by the layout attributes.
        maxInput = getMaxLength();
        baseMaxLength = maxInput; // keep original limit (without decimal)

        this.masked = maxInput == 6;

        setInputType(InputType.TYPE_CLASS_NUMBER);
        Logger.instance().d(this.logTag, "maxInput = " + maxInput);
        setBackgroundColor(this.getResources().getColor(android.R.color.white));

        setFocusableInTouchMode(true);
        // The touch listener consumes every event, so default text-view touch handling never runs;
        // only ACTION_DOWN does anything, and it requests focus.
        setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                requestFocus();
            }
            return true;
        });

        this.setOnKeyListener((view, keyCode, event) -> {
            // ENTER calls onOkPressed on key-down only, and only when a callback is set. ENTER is
            // always consumed, so no newline is appended to the entered text.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && this.callback != null) {
                    this.callback.onOkPressed();
                }
                return true;
            }

            // Only key-down events from a real device (device id not 0) whose source includes the
            // keyboard or button class are handled here. Other events return false and go on to
            // onKeyDown and default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getDeviceId() != 0 &&
                    0 != (event.getSource() & (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_CLASS_BUTTON))) {
                char character = (char) event.getUnicodeChar();
                if (character != '\0') { // Avoid pseudo-AlphaNum events on Pinpad
                    if (masked && keyCode != KeyEvent.KEYCODE_ENTER) { // Intercept keyboard events
                        // Once the limit is reached, further characters are dropped. For example,
                        // with baseMaxLength 6 the limit is 7 once a point is in, so "12.34"
                        // (length 5) still accepts a digit.
                        if (enteredDigits.length() < (hasDecimalPoint() ? baseMaxLength + 1 : baseMaxLength))
                            this.enteredDigits = enteredDigits + String.valueOf(character);
                        updateLengthFilter();
                        this.refreshMaskedText();
                    } else {// Forward physical devices keyboard events
                        // Without masking, the character is appended to the visible text, and the
                        // length filter caps how long it can get.
                        this.append(String.valueOf(character));
                        updateLengthFilter();
                    }
                    return true;
                }
            }
            return false;
        });
    }

    private boolean hasDecimalPoint() {
        String content = masked ? enteredDigits : getText().toString();
        return content.contains(".");
    }

    private void refreshMaskedText() {
        StringBuilder text = new StringBuilder();
        for (int ii = 0; ii < enteredDigits.length(); ii++) {
            // Points stay visible and every other character becomes '*'; for example "12.5" is
            // shown as "**.*".
            text.append(enteredDigits.charAt(ii) == '.' ? "." : "*");
        }
        setText(text.toString());
    }

    /**
     * Dynamically adjusts the LengthFilter so that:
     *  - If no decimal => maxLength = baseMaxLength
     *  - If user typed "." => maxLength = baseMaxLength + 1
     * Only re-applies when hasDecimal flag changes.
     */
    private void updateLengthFilter() {
        boolean nowHasDecimal = hasDecimalPoint();
        if (nowHasDecimal != hasDecimal) {
            hasDecimal = nowHasDecimal;

            // Re-apply LengthFilter dynamically
            InputFilter[] filters = getFilters();
            // Only the first LengthFilter is replaced, in the array returned by getFilters, which
            // is then set back. If there is no LengthFilter, the limit does not change.
            for (int ii = 0; ii < filters.length; ii++) {
                if (filters[ii] instanceof InputFilter.LengthFilter) {
                    int newMax = hasDecimal ? (baseMaxLength + 1) : baseMaxLength;
                    filters[ii] = new InputFilter.LengthFilter(newMax);
                    setFilters(filters);
                    break;
                }
            }
        }
    }

    public void setCallback(PinpadBaseImageButton.PinpadButtonListener cb) {
        callback = cb;
    }

    /**
     * Reads the private mMax field of the first LengthFilter by reflection. If that fails, the
     * stack trace is printed and the search moves on to the next filter. Returns -1 when nothing
     * is found.
     */
    public int getMaxLength() {
        for (InputFilter filter : this.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                Logger.instance().v(this.logTag, "filter: " + ((InputFilter.LengthFilter) filter).getMax());
                try {
                    Field fields = filter.getClass().getDeclaredField("mMax");
                    fields.setAccessible(true);
                    return (int) fields.get(filter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Focus is requested on every draw, so key events keep reaching this view.
        this.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A point is added only in masked mode, when some text exists and there is no point yet.
        // The key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            //show .
            if (!hasDecimalPoint() && getText().length() != 0 && masked) {
                this.enteredDigits = enteredDigits + ".";
                updateLengthFilter();
                this.refreshMaskedText();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) { // Backspace
            // Masked mode removes the last stored character and redraws the asterisks. Otherwise
            // the last visible character is cut and the length limit is rechecked.
            if (length() > 0) {
                if (masked) {
                    if (!this.enteredDigits.isEmpty())
                        this.enteredDigits = enteredDigits.substring(0, enteredDigits.length() - 1);
                    this.refreshMaskedText();
                } else {
                    setText(getText().subSequence(0, length() - 1));
                    updateLengthFilter();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isValid() {
        String data = getData();
        Logger.instance().v(this.logTag, "data length: " + (data != null ? data.length() : 0));

        if (data != null //check on null
                && !data.isEmpty()) {//check on empty

            // Points are stripped from getData's result, and the method returns true at the first
            // character that is not '0'.
            char[] fields = data.replace(".", "").toCharArray();
            for (char field : fields) {
                if (field != 0x30) {
                    return true;
                }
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
        String value = masked ? enteredDigits : getText().toString();
        String data = "";
        if (hasDecimalPoint()) {// With point
            // Make it an integer
            String decimal = value.split("\\.", 2)[1];
            String integer = value.split("\\.", 2)[0];
            data = integer + decimal;
            // Fill the rest by 0
            if (decimal.length() < 2) {
                int oldSize = data.length();
                while (data.length() < oldSize + (2 - decimal.length())) {
                    data = data + "0";
                }
            }
            // Extra decimals are cut, not rounded. For "1.234", data is "1234" and oldSize is 4,
            // so the target is 3 and the result is "123".
            if (decimal.length() > 2) {
                int oldSize = data.length();
                while (data.length() > oldSize + (2 - decimal.length())) {
                    data = data.substring(0, data.length() - 1);
                }
            }

        } else { //If the edtText is masked then the entered value is get from enteredDigits field
            // without decimal point
            if (maxInput == 6) {
                data = enteredDigits;
            } else {
                data = value + "00";
            }
        }

        // The returned string is CryptoBuffer's data, not the normalized digits themselves.
        CryptoBuffer crypto = new CryptoBuffer(data);
        return new String(crypto.getData());

    }
}
