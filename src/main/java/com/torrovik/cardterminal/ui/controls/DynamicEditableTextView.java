/*
 * Keypad-driven input field that keeps the entered value in its own state and shows it formatted.
 * parse reads an edit mask such as "AMOUNT_2_1" from the Option; the first segment picks the input
 * mode, and the numbers set the decimal display and length limits. It also applies backgrounds,
 * font and decimal separator. appendSymbol, deleteLast and clearAmount change the state for the
 * current mode (amount, manualAmount, pinValue, textValue or numValue) and refresh the shown text.
 * isValid checks the entry, and getData returns it, encrypted with the device key for secure
 * options. The amount paths read limitLength[0], which parse sets.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.utils.FilesUtils;
import com.sdk.common.AppConfig;
import com.sdk.common.CryptoBuffer;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.LayoutAttributes;
import com.sdk.common.ui.ResourceCache;
import com.sdk.common.ui.Utils;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.Editable;
import com.sdk.common.ui.resources.ResourcesManager;
import com.sdk.common.utils.FormatAmount;

public class DynamicEditableTextView extends AppCompatTextView implements Editable
{

    protected String viewId;
    /**
     * Replaced in parse by the configured separator; a typed symbol equal to it is stored
     * internally as ".".
     */
    private String decSeparator = ".";
    private String pinValue = "";
    private String textValue = "";
    /**
     * All digits typed in AMOUNT mode as one integer; the last limitLength[0] digits are shown as
     * decimals.
     */
    private long amount = 0;
    /**
     * Raw AMOUNT_MANUAL_DOT entry, always using "." as its decimal point.
     */
    private String manualAmount = "";
    private String numValue = "";
    private String tag = DynamicEditableTextView.class.getCanonicalName();
    private InputMode mode = InputMode.AMOUNT;
    private DotMode amountMode = DotMode.SHOW_DOT;
    private boolean secure = false;
    /**
     * One element (decimal places) for the amount modes; two elements for other modes, read as
     * minimum and maximum length.
     */
    private int[] limitLength = null;

    public DynamicEditableTextView(Context context)
    {
        super(context);
    }

    public DynamicEditableTextView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DynamicEditableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the second mask segment as the number of decimals and the third as the dot flag.
     * Example: "AMOUNT_2_1" gives SHOW_DOT, "AMOUNT_2_0" gives MANUAL_DOT, and "AMOUNT_2_N" or
     * "AMOUNT_0_1" gives HIDE_DOT.
     */
    private DotMode parseAmountMode(String editMask)
    {
        DotMode amountModeResult;
        String[] parts = editMask.split("_");
        if (parts.length > 2)
        {
            int limitDecimals = Integer.parseInt(parts[1]);
            String  dotmode = parts[2];
            amountModeResult = (limitDecimals != 0 && !dotmode.equals("N")) ?
                                (dotmode.equals("0") ? DotMode.MANUAL_DOT : DotMode.SHOW_DOT):
                               DotMode.HIDE_DOT;
        }
        else if(parts.length == 2)
        {
            // With two segments, "X_0" hides the dot and any other number means the user types the
            // dot; a mask with one segment also means a manual dot.
            amountModeResult = (parts[1].equals("0")) ? DotMode.HIDE_DOT : DotMode.MANUAL_DOT;
        }
        else
        {
            amountModeResult = DotMode.MANUAL_DOT;
        }
        return amountModeResult;
    }

    private void setLimitLength(int[] limits)
    {
        this.limitLength = limits;
    }

    /**
     * Example with 2 decimals and SHOW_DOT: amount 5 becomes "5", is zero-padded to "005", is
     * split into "0" and "05", and "0.05" is formatted. Other modes format the bare digits.
     */
    private void updateAmountText()
    {
        String result;
        int limitDecimals = this.limitLength[0];
        String amountStr = Long.toString(this.amount);
        if (limitDecimals > 0 && this.amountMode == DotMode.SHOW_DOT)
        {
            if(amountStr.length() <= limitDecimals)
            {
                // Pads to one more digit than the decimals, so there is always at least one
                // integer digit before the split.
                amountStr = String.format("%0" + (limitDecimals+1) +"d", this.amount);
            }

            String integer = amountStr.substring(0, amountStr.length() - limitDecimals);
            String decimal = amountStr.substring(amountStr.length() - limitDecimals);

            result = formatAmount(integer + "." + decimal, limitDecimals);
        }
        else
        {
            result = formatAmount(amountStr, limitDecimals);
        }
        this.setText(result);
    }

    /**
     * Shows one asterisk for each PIN character, so the PIN itself never reaches the displayed
     * text.
     */
    private void updatePinText()
    {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < this.pinValue.length(); i++)
        {
            sb.append("*");
        }
        this.setText(sb.toString());
    }

    /**
     * True when one more character fits. AMOUNT is capped at 12 digits. Other modes use
     * limitLength[1] when there are two limits, and otherwise a practically unlimited value.
     */
    private boolean canAddDigit(int size)
    {
        size += 1;
        int maxLength = Integer.MAX_VALUE - 1;
        if(this.mode != InputMode.AMOUNT)
        {
            if(limitLength != null)
            {
                if( limitLength.length >= 2)
                {
                    maxLength = limitLength[1];
                }
            }
        }
        else
        {
            maxLength = 12;
        }

        return size <= maxLength;
    }

    /**
     * Depends on this.mode, so it has to run after the mode is set. Other modes: "PIN_4_6" gives
     * {4, 6}, "PIN_4" gives {4, Integer.MAX_VALUE - 1}, and any other segment count gives null.
     * Amount modes give only the decimal count.
     */
    private int[] parseLimits(String editMask)
    {
        String[] parts = editMask.split("_");
        if(this.mode != InputMode.AMOUNT && this.mode != InputMode.AMOUNT_MANUAL_DOT)
        {
            if(parts.length == 2)
            {
                int max = Integer.parseInt(parts[1]);
                int min = 2147483647 - 1;
                return new int[]{ max, min };
            }
            else if(parts.length == 3)
            {
                int max = Integer.parseInt(parts[1]);
                int min = Integer.parseInt(parts[2]);
                return new int[] { max, min };
            }
            return null;
        }
        else
        {
            if(parts.length >= 2)
            {
                int decimalsLimit = Integer.parseInt(parts[1]);
                return new int[]{decimalsLimit};
            }
            else
            {
                // With no number in the mask, amounts default to 2 decimals.
                return new int[]{2};
            }
        }
    }

    /**
     * Matches the first mask segment against each InputMode's toString(); an unknown mode falls
     * back to AMOUNT.
     */
    private InputMode parseMode(String editMask)
    {
        String[] parts = editMask.split("_");
        String match = parts[0];

        for(InputMode mode : InputMode.values())
        {
            if(mode.toString().equals(match))
            {
                return mode;
            }
        }
        return InputMode.AMOUNT;
    }

    private boolean hasDecimalPoint()
    {
        return this.manualAmount.contains(".");
    }

    /**
     * Loads the image from the file path that Utils.getResourcesPath builds, and caches it by
     * name.
     */
    private void setBackground(String imageName)
    {
        if(imageName == null) return;

        Drawable drawable;
        if(ResourceCache.getInstance().hasDrawable(imageName))
        {
            drawable = ResourceCache.getInstance().getDrawable(imageName);
            this.setBackground(drawable);
        }
        else
        {
            drawable = Drawable.createFromPath(Utils.getResourcesPath(this.getContext(), imageName));
            ResourceCache.getInstance().putDrawable(imageName, drawable);
            this.setBackground(drawable);
        }
    }

    /**
     * Resolves the name in the drawable resources under the "com.torrovik.svg_res" package.
     * ResourceCache is keyed by name only, so a name already cached by either loader is reused
     * here.
     */
    private void setBackgroundXml(String imageName)
    {
        if(imageName == null) return;

        Drawable drawable;
        if(ResourceCache.getInstance().hasDrawable(imageName))
        {
            drawable = ResourceCache.getInstance().getDrawable(imageName);
            this.setBackground(drawable);
        }
        else
        {
            ResourcesManager resourcesManager = ResourcesManager.getInstance(getContext());
            Resources drawableResources = resourcesManager.getResources(ResourcesManager.ResourceType.DRAWABLE);
            drawable = Utils.getCurrentDrawable(drawableResources, imageName, "com.torrovik.svg_res");
            ResourceCache.getInstance().putDrawable(imageName, drawable);
            this.setBackground(drawable);
        }
    }

    private static final String customBackgroundAttr = "edit_external_customBG";
    private static final String vectorBackgroundAttr = "edit_external_vectorBG";

    private static final String fontAttr = "text_font_custom";
    /**
     * Same font loading as the button: cached by file name, read from "conffiles", and the current
     * style kept. Errors are printed and leave the typeface unchanged.
     */
    private void setFont(XmlResourceParser parser)
    {
        Typeface type;
        if(parser == null) return;
        final String fontFileName = parser.getAttributeValue(ViewRegistry.attributeNamespace, fontAttr);
        if(fontFileName != null && !fontFileName.isEmpty())
        {
            if(ResourceCache.getInstance().hasTypeface(fontFileName) ) {
                this.setTypeface(ResourceCache.getInstance().getTypeface(fontFileName), this.getTypeface().getStyle());
            } else{
                try {
                    type = Typeface.createFromFile(FilesUtils.getFile(getContext(), "conffiles", fontFileName));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                ResourceCache.getInstance().putTypeface(fontFileName, type);
                if(type != null)
                {
                    this.setTypeface(type, this.getTypeface().getStyle());
                }
            }
        }
    }

    /**
     * Removes every "." and passes the digits plus a decimal count to FormatAmount. A positive
     * decimals argument is used as is; for 0 it counts the digits after the point, e.g. "12.3"
     * gives "123" with 1, and "12." or "12" gives 0.
     */
    private String formatAmount(String amount, int decimals)
    {
        String digits = amount.replaceAll("\\.", "");
        int decimalPointIndex = amount.indexOf('.');
        int decimalDigitCount = (decimals > 0) ? decimals : decimalPointIndex < 0 ? 0 : amount.length() - (decimalPointIndex+1);

        return FormatAmount.ConvertStringToPrintableAmount(this.getContext(), digits, decimalDigitCount);
    }

    public String getDecSeparator()
    {
        return this.decSeparator;
    }

    public void setDecimalSeparator(String decimal)
    {
        this.decSeparator = decimal;
    }

    public boolean isSecure()
    {
        return this.secure;
    }

    /**
     * A null option keeps the previous mode, dot mode and limits. Backgrounds, font, separator and
     * layout are always applied.
     */
    @Override
    public void parse(XmlResourceParser parser, Option option)
    {
        if(option != null)
        {
            String editMask = option.getEditMask();
            InputMode inputMode = parseMode(editMask);
            this.setMode(inputMode);

            DotMode amountMode = parseAmountMode(editMask);
            this.setAmountMode(amountMode);

            // An AMOUNT mask whose dot mode is manual is switched to AMOUNT_MANUAL_DOT, which
            // parseLimits below relies on.
            if(this.mode == InputMode.AMOUNT && this.amountMode == DotMode.MANUAL_DOT)
            {
                this.setMode(InputMode.AMOUNT_MANUAL_DOT);
            }

            int[] serverLimitLengths = this.parseLimits(editMask);
            this.setLimitLength(serverLimitLengths);

            // Any non-null secure value turns on encryption in getData.
            if(option.getSecure() != null)
            {
                this.secure = true;
            }
        }

        if(this.mode == InputMode.AMOUNT)
        {
            int limitDecimals = this.limitLength[0];
            // Example: 2 decimals with SHOW_DOT shows "0.00"; HIDE_DOT or 0 decimals shows "0".
            String toShow = (limitDecimals > 0 && this.amountMode == DotMode.SHOW_DOT) ? "0." + String.format("%0"+limitDecimals+"d", 0) : "0";
            this.setText(toShow);
        }
        else if (this.mode == InputMode.AMOUNT_MANUAL_DOT)
        {
            this.setText("0");
        }

        String externalVectorBgIdName = parser.getAttributeValue(ViewRegistry.attributeNamespace, customBackgroundAttr);
        String vectorBackgroundIdName = parser.getAttributeValue(ViewRegistry.attributeNamespace, vectorBackgroundAttr);

        // The file-based background is set first and the vector one second, so a vector
        // background, when given, is the one that stays.
        this.setBackground(externalVectorBgIdName);
        setBackgroundXml(vectorBackgroundIdName);
        setFont(parser);

        // Overwrites the default "." with the configured separator, which appendSymbol compares
        // typed symbols against.
        Character configSeparator = FormatAmount.GetDecimalAmountSeparator(this.getContext());
        this.setDecimalSeparator(String.valueOf(configSeparator));

        if(!AppConfig.isTap2Phone()) {
            LayoutAttributes.applyHeight(this, parser, getContext());
            LayoutAttributes.applyWidth(this, parser, getContext());
            LayoutAttributes.applyTextSize(this, parser, getContext());
        }
    }

    @Override
    public void setId(String id)
    {
        this.viewId = id;
    }

    /**
     * For modes other than AMOUNT, the entry must parse as a non-zero long, and the shown text
     * length must lie between limitLength[0] and limitLength[1] when both exist. In AMOUNT mode,
     * the digit count of amount must be at most 12, and an amount of 0 counts as one digit.
     */
    @Override
    public boolean isValid()
    {
        int minLength = 0;
        int maxLength = 12;
        int valueSize = 0;
        if(this.mode != InputMode.AMOUNT)
        {
            long numericValue;
            String value = this.plainData();
            try
            {
                numericValue = Long.parseLong(value);
            }
            catch(NumberFormatException e)
            {
                // Any non-numeric entry, including an empty one, is invalid.
                return false;
            }

            if(numericValue == 0) return false;

            if(this.limitLength != null)
            {
                if( this.limitLength.length >= 2)
                {
                    minLength = this.limitLength[0];
                    maxLength = this.limitLength[1];
                }
                else
                {
                    maxLength = Integer.MAX_VALUE - 1;
                }
            }
            else
            {
                maxLength = Integer.MAX_VALUE - 1;
            }
            // Measured on the shown text, which for PIN is the asterisks and for AMOUNT_MANUAL_DOT
            // the formatted amount.
            valueSize = this.getText().length();
        }
        else
        {
            valueSize = String.valueOf(this.amount).length();
        }

        return (valueSize >= minLength && valueSize <= maxLength);
    }

    /**
     * The entered value as getData gives it, before a secure field encrypts it.
     */
    private String plainData()
    {
        String output = "";
        if (this.mode == InputMode.AMOUNT)
        {
            // A zero amount gives an empty string rather than "0".
            output = (this.amount != 0) ? String.valueOf(this.amount) : "";
        }
        else if (this.mode == InputMode.AMOUNT_MANUAL_DOT)
        {
            if (this.hasDecimalPoint())
            {
                // Joins the integer and decimal parts and pads with zeros up to the decimal limit.
                // Example with limit 2: "5.1" gives "51" then "510", and "5." gives "500".
                String decimal = this.manualAmount.split("\\.", 2)[1];
                String integer = this.manualAmount.split("\\.", 2)[0];

                output = integer+decimal;

                if (decimal.length() < this.limitLength[0])
                {
                    int lenBefore = output.length();

                    while (output.length() < lenBefore + (this.limitLength[0] - decimal.length()))
                    {
                        output += "0";
                    }
                }
            }
            else
            {
                 // With no point, the limit is added in full as zeros, e.g. "5" with limit 2
                 // becomes "500".
                 output = this.manualAmount;

                int lenBefore = output.length();

                while (output.length() < lenBefore + this.limitLength[0])
                {
                    output += "0";
                }
            }
        }
        else if (this.mode == InputMode.PIN)
        {
            output = this.pinValue;
        }
        else if (mode == InputMode.TEXT)
        {
            output = textValue;
        }
        else if (this.mode == InputMode.NUM)
        {
            output = this.numValue;
        }
        return output;
    }

    @Override
    public String getData()
    {
        // Encrypts only when the option was secure and there is data. A CryptoDeviceException
        // returns an empty string instead of the plain value.
        CryptoBuffer cryptoBuffer = new CryptoBuffer(plainData());

        // CIFRAR DATOS
        if(this.secure && !cryptoBuffer.isEmpty())
        {
            try
            {
                cryptoBuffer.encryptWithDeviceKey().padDefault().base64Encode();
            }
            catch (CryptoDeviceException e)
            {
                e.printStackTrace();
                return "";
            }
        }

        return new String(cryptoBuffer.getData());
    }

    public DotMode getAmountMode()
    {
        return amountMode;
    }

    public void setAmountMode(DotMode amountMode)
    {
        this.amountMode = amountMode;
    }

    /**
     * Appends one typed symbol according to the mode and refreshes the display; a symbol past a
     * limit is ignored and the state is left unchanged.
     */
    public void appendSymbol(String symbol)
    {
        if (this.mode == InputMode.AMOUNT)
        {
            // AMOUNT mode expects each symbol to be one decimal digit.
            int value = Integer.parseInt(symbol);

            if(!canAddDigit(String.valueOf(this.amount).length())) return;

            long newAmount = this.amount * 10 + value;
            // Example: amount 12 and symbol "3" give 123; any result above twelve nines is
            // dropped.
            if(newAmount > 999999999999l) return;

            this.amount = this.amount * 10 + value;
            updateAmountText();
        }
        else if (this.mode == InputMode.AMOUNT_MANUAL_DOT)
        {
            boolean hasDecimalPoint = this.hasDecimalPoint();

            // A second decimal point is ignored.
            if (symbol.equals(this.getDecSeparator()) && hasDecimalPoint) return;

            symbol = symbol.equals(this.getDecSeparator()) ? "." : symbol;

            // hasDecimalPoint was read before this symbol, so a newly typed point is checked
            // against the 10-character limit. Only later digits get the 13-character limit.
            String strToSum = this.manualAmount + symbol;

            //Verifica que la longitud del valor ingresado no sea mayor al máximo
            if ((!hasDecimalPoint && strToSum.length() > (10)) || (hasDecimalPoint && strToSum.length() > (13)))
            {
                return;
            }

            // The decimal part is checked only once a point is already present. Example with limit
            // 2: "5.12" plus "3" makes "123", which is rejected.
            String decimal = !hasDecimalPoint ? "" : strToSum.split("\\.", 2)[1];

            //Verifica que la longitud de los decimales no sea superior al limit en la config. Si es 0 ignora.
            if (this.limitLength[0] > 0 && decimal.length() > limitLength[0])
            {
                return;
            }

            String resultStr = this.manualAmount + symbol;
            this.manualAmount = resultStr;

            // Decimals are passed as 0 so formatAmount counts the typed decimals and shows them as
            // entered.
            this.setText(formatAmount(resultStr, 0));
        }
        else if (mode == InputMode.PIN)
        {
            if(canAddDigit(this.pinValue.length()))
            {
                this.pinValue += symbol;
                updatePinText();
            }
        }
        else if (mode == InputMode.TEXT)
        {
            if(canAddDigit(this.textValue.length()))
            {
                this.textValue += symbol;
                this.setText(this.textValue);
            }
        }
        else if (mode == InputMode.NUM)
        {
            if(canAddDigit(this.numValue.length()))
            {
                // In NUM mode the configured separator is stored as "." in numValue and shown that
                // way.
                symbol = symbol.equals(this.getDecSeparator()) ? "." : symbol;

                this.numValue += symbol;
                this.setText(this.numValue);
            }
        }
    }

    /**
     * Removes the last entered character for the current mode, doing nothing on an empty value.
     */
    public void deleteLast()
    {
        if (this.mode == InputMode.AMOUNT)
        {
            // Integer division drops the last digit, e.g. 123 becomes 12; 0 stays 0.
            this.amount /= 10;
            updateAmountText();
        }
        else if (this.mode == InputMode.AMOUNT_MANUAL_DOT)
        {
            if (this.manualAmount.length() > 0)
            {
                this.manualAmount = this.manualAmount.substring(0, this.manualAmount.length()-1);
                this.setText(formatAmount(this.manualAmount, 0));
            }
        }
        else if (this.mode == InputMode.PIN)
        {
            if (this.pinValue.length() > 0)
            {
                this.pinValue = this.pinValue.substring(0, this.pinValue.length()-1);
            }
            // Runs even when the PIN is already empty, so the mask is redrawn either way.
            updatePinText();
        }
        else if (this.mode == InputMode.TEXT)
        {
            if (this.textValue.length() > 0)
            {
                this.textValue = this.textValue.substring(0, this.textValue.length()-1);
                this.setText(this.textValue);
            }
        }
        else if (this.mode == InputMode.NUM)
        {
            if(this.numValue.length() > 0)
            {
                this.numValue = this.numValue.substring(0, this.numValue.length()-1);
                this.setText(this.numValue);
            }
        }
    }

    /**
     * Resets AMOUNT to its zero display, AMOUNT_MANUAL_DOT to empty text and PIN to an empty mask.
     */
    public void clearAmount()
    {
        if (this.mode == InputMode.AMOUNT)
        {
            this.amount = 0;
            updateAmountText();
        }
        else if (this.mode == InputMode.TEXT)
        {
            //TODO clear text
        }
        else if (this.mode == InputMode.AMOUNT_MANUAL_DOT)
        {
            this.manualAmount = "";
            this.setText("");
        }
        else if (this.mode == InputMode.PIN)
        {
            this.pinValue = "";
            updatePinText();
        }
    }

    public void setMode(InputMode mode)
    {
        this.mode = mode;
    }

    public InputMode getMode()
    {
        return this.mode;
    }

    /**
     * How amount input handles the decimal point: SHOW_DOT inserts it at a fixed place, MANUAL_DOT
     * lets the user type it, and HIDE_DOT shows digits only.
     */
    public enum DotMode
    {
        MANUAL_DOT,
        SHOW_DOT,
        HIDE_DOT
    }
}
