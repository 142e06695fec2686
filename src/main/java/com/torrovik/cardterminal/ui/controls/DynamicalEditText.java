/*
 * Configurable text input control built from an XML element and an optional Option. parse reads
 * background and font attributes, derives an input mode and length limits from the option's edit
 * mask, and attaches one TextWatcher. That watcher trims overlong input, formats VSN input against
 * a fixed mask and reports the alphanumeric text to a TextCallback on the main thread. The mode,
 * the limits and maskedText are shared by parse, the watcher, formatText, isValid and getData, so
 * validation and data reads reflect the mask only after parse has run. getData returns the plain
 * text, or, for a field the option marked secure, the text encrypted with the device key, padded
 * and Base64-encoded.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.utils.FilesUtils;
import com.sdk.common.CryptoBuffer;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.LayoutAttributes;
import com.sdk.common.ui.ResourceCache;
import com.sdk.common.ui.Utils;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.Editable;
import com.sdk.common.ui.resources.ResourcesManager;

public class DynamicalEditText extends AppCompatEditText implements Editable {
    private static final String ATTR_CUSTOM_BG = "edit_external_customBG";
    private static final String ATTR_VECTOR_BG = "edit_external_vectorBG";
    private static final String ATTR_FONT_CUSTOM = "text_font_custom";

    /**
     * Last output of formatText. It lets formatText skip text it produced itself, and restore the
     * previous value when input exceeds the mask length.
     */
    private String maskedText = "";
    private TextCallback callback;
    protected String elementId;

    /**
     * Stays NUM when parse gets no Option, and in that case setMode is never called, so the input
     * type is left as it was.
     */
    private InputMode mode = InputMode.NUM;
    /**
     * Either null, meaning no limits, or {min, max} from parseLengthLimit; isValid treats both
     * bounds as inclusive.
     */
    private int[] limitLength = null;
    /**
     * Set once parse sees a secure value on the Option and never cleared in this class; it
     * switches getData to the encrypted form.
     */
    private boolean secure = false;

    public DynamicalEditText(Context context) {
        super(context);
    }

    public DynamicalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicalEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds VSN text against the mask. Dashes are stripped, each remaining character is kept
     * only if it matches the class of the current mask position (letter for S, digit for 9), and
     * letters are upper-cased. Example: "x12345678" gives "X12345-678".
     */
    private void formatText(android.text.Editable s) {
        // Equal text means formatText's own output is coming back through the watcher; returning
        // here stops a rewrite loop.
        if (s.toString().equals(maskedText)) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        String pattern = "S99999-9999-9999-9999-9";
        // Raw text longer than the 23-character mask, dashes included, is not truncated; the
        // previous formatted value is restored instead.
        if (s.toString().length() > pattern.length()) {
            s.replace(0, s.length(), maskedText);
            return;
        }

        // A character that does not fit the current mask position is dropped without advancing the
        // position, so "1x2" gives "X2".
        for (char cod : s.toString().replace("-", "").toCharArray()) {
            // stop once the mask is full
            if (stringBuilder.length() >= pattern.length()) {
                break;
            }
            char maskKey = pattern.charAt(stringBuilder.length());
            // The dash is appended as soon as the next input character is examined, even if that
            // character is then dropped: "X12345a" becomes "X12345-".
            if (maskKey == '-') {
                stringBuilder.append("-");
                maskKey = pattern.charAt(stringBuilder.length());
            }

            if (isLetter(maskKey) && isLetter(cod)) {
                stringBuilder.append(Character.toUpperCase(cod));
            } else if (isDigit(maskKey) && isDigit(cod)) {
                stringBuilder.append(Character.toUpperCase(cod));
            }
        }

        maskedText = stringBuilder.toString();
        // Replacing the Editable re-enters the TextWatcher; the selfEditing flag and the equality
        // check above stop that nested call from formatting again.
        s.replace(0, s.length(), stringBuilder.toString());
    }

    /**
     * Only ASCII letters count, so accented or non-Latin letters are dropped by formatText.
     */
    private boolean isLetter(char c) {
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".contains("" + c);
    }

    private boolean isDigit(char c) {
        return "1234567890".contains("" + c);
    }

    /**
     * An ActionMode callback whose onCreateActionMode returns false stops the copy/paste action
     * mode from starting; long-click and text selection are turned off as well.
     */
    private void disableSelection() {
        ActionMode.Callback emptyActionCallback = new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        };

        this.setCustomSelectionActionModeCallback(emptyActionCallback);
        this.setLongClickable(false);
        this.setTextIsSelectable(false);
    }

    private void showKeyboard() {
        this.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Posted so the keyboard request runs later from the message queue, after the focus
        // request above, rather than inside parse.
        post(() -> imm.showSoftInput(this, InputMethodManager.SHOW_FORCED));
    }

    /**
     * Stores the mode and maps it to an input type. Only PIN also replaces the transformation
     * method, so its characters show as asterisks.
     */
    private void setMode(InputMode mode) {
        this.mode = mode;

        switch (mode) {
            case TEXT:
                this.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case PASSWORD:
                this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case PIN:
                this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                this.setTransformationMethod(new MaskTransformation());
                break;
            case VSN:
                this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case NUM:
                this.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                this.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Takes the part of the mask before the first underscore and matches it against each
     * constant's toString(). "PIN_4_6" gives PIN, and an unknown prefix falls back to TEXT.
     */
    private InputMode parseMode(String mask) {
        String typeInput = mask.split("_")[0];
        for (InputMode it : InputMode.values()) {
            if (it.toString().equals(typeInput)) {
                return it;
            }
        }

        return InputMode.TEXT;
    }

    /**
     * Reads the numbers after the mode: "PIN_4" gives {4, Integer.MAX_VALUE} and "PIN_4_6" gives
     * {4, 6]. A mask with no numbers, or with more than two, gives null, meaning no limits. A
     * non-numeric part throws NumberFormatException out of parse.
     */
    private int[] parseLengthLimit(String mask) {
        String[] parts = mask.split("_");
        if (parts.length == 2) {
            int minLength = Integer.parseInt(parts[1]);
            return new int[]{minLength, Integer.MAX_VALUE};
        } else if (parts.length == 3) {
            int minLength = Integer.parseInt(parts[1]);
            int maxLength = Integer.parseInt(parts[2]);
            return new int[]{minLength, maxLength};
        }

        return null;
    }

    private void setLimitLength(int[] limitLength) {
        this.limitLength = limitLength;
    }

    /**
     * Overload that takes a resource name. Null leaves the background untouched; otherwise the
     * drawable is loaded from the resources path on first use and cached by name for later
     * controls.
     */
    private void setBackground(String resourceName) {
        if (resourceName != null) {
            if (ResourceCache.getInstance().hasDrawable(resourceName)) {
                setBackground(ResourceCache.getInstance().getDrawable(resourceName));
            } else {
                Drawable drawable = Drawable.createFromPath(Utils.getResourcesPath(getContext(), resourceName));
                ResourceCache.getInstance().putDrawable(resourceName, drawable);
                setBackground(drawable);
            }
        }
    }

    /**
     * Same caching as setBackground(String), but the drawable is resolved by name from the
     * drawable resources. parse calls this second, so a vector background replaces a custom one
     * when both are given.
     */
    private void setBackgroundXml(String resourceName) {
        if (resourceName != null) {
            if (ResourceCache.getInstance().hasDrawable(resourceName)) {
                setBackground(ResourceCache.getInstance().getDrawable(resourceName));
            } else {
                Drawable drawable = Utils.getCurrentDrawable(ResourcesManager.getInstance(getContext()).getResources(ResourcesManager.ResourceType.DRAWABLE), resourceName, "com.torrovik.svg_res");
                ResourceCache.getInstance().putDrawable(resourceName, drawable);
                setBackground(drawable);
            }
        }
    }

    /**
     * Loads the font file named by the custom font attribute from the conffiles directory, caches
     * the typeface by file name and keeps the current style. A RuntimeException while loading is
     * logged, and the current typeface stays.
     */
    private void setFont(XmlResourceParser xpp) {
        if (xpp == null) {
            return;
        }

        String fontFile = xpp.getAttributeValue(ViewRegistry.attributeNamespace, ATTR_FONT_CUSTOM);
        if (fontFile != null && !fontFile.isEmpty()) {
            if (ResourceCache.getInstance().hasTypeface(fontFile)) {
                setTypeface(ResourceCache.getInstance().getTypeface(fontFile), getTypeface().getStyle());
            } else {
                Typeface newTypeface;
                try {
                    newTypeface = Typeface.createFromFile(FilesUtils.getFile(getContext(), "conffiles", fontFile));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                ResourceCache.getInstance().putTypeface(fontFile, newTypeface);
                if (newTypeface != null) {
                    setTypeface(newTypeface, getTypeface().getStyle());
                }
            }
        }
    }

    public boolean isSecure() {
        return this.secure;
    }

    public void setCallback(TextCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setId(String id) {
        this.elementId = id;
    }

    /**
     * Order matters here. The watcher is attached before the VSN serial prefill so that setText
     * runs through formatText and the callback, and the mode must be set before that VSN check.
     */
    @Override
    public void parse(XmlResourceParser xpp, Option option) {
        String customBackground = xpp.getAttributeValue(ViewRegistry.attributeNamespace, ATTR_CUSTOM_BG);
        String vectorBackground = xpp.getAttributeValue(ViewRegistry.attributeNamespace, ATTR_VECTOR_BG);
        setBackground(customBackground);
        setBackgroundXml(vectorBackground);

        if (option != null) {
            setMode(parseMode(option.getEditMask()));
            setLimitLength(parseLengthLimit(option.getEditMask()));
            // Only the presence of a secure value counts, not its content.
            if (option.getSecure() != null) {
                secure = true;
            }
        }

        this.addTextChangedListener(new TextWatcher() {
            private boolean deleting = false;
            private boolean selfEditing = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A change that removes more than it inserts counts as a deletion; formatting is
                // skipped for it, so the deletion is left as typed rather than reshaped by the
                // mask.
                deleting = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Only the upper bound is enforced while typing; the lower bound is checked only
                // in isValid.
                int maxLength = limitLength != null && limitLength.length >= 2 ? limitLength[1] : Integer.MAX_VALUE;
                if (s.length() > maxLength) {
                    // Removes just the last character. The delete re-enters this watcher, which
                    // trims again until the text fits, so a 9-character paste into a maximum of 6
                    // loses its last 3 characters.
                    s.delete(s.length() - 1, s.length());
                }

                if (!selfEditing && !deleting && mode == InputMode.VSN) {
                    selfEditing = true;
                    formatText(s);
                    selfEditing = false;
                    // The caret moves to the end because formatting can change the length and
                    // insert dashes.
                    setSelection(s.toString().length());
                }

                if (callback != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The lambda reads s only when it runs, so the callback gets the text as it
                    // stands then, with non-alphanumeric characters removed: "X12345-678" arrives
                    // as "X12345678".
                    handler.post(() -> callback.onTextChanged2(s.toString().replaceAll("[^\\p{Alnum}]", "")));
                }
            }
        });

        // Repeats the mode and limit setup from the first block with the same mask; the secure
        // flag is set only in that first block.
        if (option != null) {
            setMode(parseMode(option.getEditMask()));
            setLimitLength(parseLengthLimit(option.getEditMask()));
        }

        showKeyboard();
        disableSelection();
        setFont(xpp);

        // Prefills the terminal's serial number when one is present. The watcher is already
        // attached, so the serial is formatted and reported like typed input.
        if (mode == InputMode.VSN) {
            String sn = AbstractTerminal.getInstance().getSN();
            if (sn != null && !sn.isEmpty()) {
                setText(sn);
            }

            // Replaces the callback set by disableSelection with one that refuses action modes in
            // the same way.
            this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });

        }

        // Height, width and text size are applied from the XML only when AppConfig.isTap2Phone()
        // is false.
        if (!com.sdk.common.AppConfig.isTap2Phone()) {
            LayoutAttributes.applyHeight(this, xpp, getContext());
            LayoutAttributes.applyWidth(this, xpp, getContext());
            LayoutAttributes.applyTextSize(this, xpp, getContext());
        }
    }

    /**
     * Empty text is never encrypted and comes back empty. For a secure field the buffer is
     * encrypted with the device key, padded and Base64-encoded, in that order. A
     * CryptoDeviceException is logged and gives "" rather than the plain text.
     */
    @Override
    public String getData() {
        CryptoBuffer data = new CryptoBuffer(getText().toString());
        if (secure && !data.isEmpty()) {
            try {
                data.encryptWithDeviceKey().padDefault().base64Encode();
            } catch (CryptoDeviceException e) {
                e.printStackTrace();
                return "";
            }
        }

        return new String(data.getData());
    }

    /**
     * Inclusive length check against limitLength; with no limits every length passes, empty
     * included. With "PIN_4_6", 3 characters fail and 4 to 6 pass.
     */
    @Override
    public boolean isValid() {
        int minLength = 0;
        int maxLength = Integer.MAX_VALUE;
        if (limitLength != null && limitLength.length >= 2) {
            minLength = limitLength[0];
            maxLength = limitLength[1];
        }
        return getText().length() >= minLength && getText().length() <= maxLength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Takes focus back on redraw unless another input field holds it, so that this field
        // keeps receiving key input.
        if (!(getRootView().findFocus() instanceof Editable)) {
            this.requestFocus();
        }
    }

    /**
     * Receives the field text after each change, stripped to letters and digits, on the main
     * thread.
     */
    public interface TextCallback {
        void onTextChanged2(String text);
    }

    /**
     * Display-only mask for PIN mode. The view shows one '*' per character while the Editable
     * keeps the real digits, so getText and getData still see them.
     */
    private static class MaskTransformation implements TransformationMethod {
        private char maskChar = '*';

        @Override
        public CharSequence getTransformation(final CharSequence text, final View view) {
            return new MaskedCharSequence(text);
        }

        @Override
        public void onFocusChanged(final View view, final CharSequence sourceText,
                                   final boolean focused, final int direction, final Rect previouslyFocusedRect) {

        }

        class MaskedCharSequence implements CharSequence {
            private final CharSequence text;

            public MaskedCharSequence(final CharSequence text) {
                this.text = text;
            }

            /**
             * Each position reads as the mask character, whatever the underlying text is.
             */
            @Override
            public char charAt(final int index) {
                return maskChar;
            }

            @Override
            public int length() {
                return text.length();
            }

            /**
             * Sub-ranges stay masked, so partial reads by the view also show only asterisks.
             */
            @Override
            public CharSequence subSequence(final int start, final int end) {
                return new MaskedCharSequence(text.subSequence(start, end));
            }
        }
    }
}
