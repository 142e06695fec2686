/*
 * A text view that shows the terminal serial number as "SN: <value>" with an optional custom font,
 * configured from layout XML. parse reads the serial from AbstractTerminal. When
 * AppConfig.isTap2Phone() is true, it checks the serial against a stored hash and puts a
 * translated placeholder in place of a null or empty serial; otherwise it applies the XML height
 * instead. Fonts are loaded from a file and cached by file name in ResourceCache.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.Translator;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.entities.Option;
import com.sdk.common.keystore.HashVerifier;
import com.sdk.common.ui.LayoutAttributes;
import com.sdk.common.ui.ResourceCache;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.XmlControl;

import error.codes.DesktopErrorCode;

import java.io.File;

public class BottomBarSerialNumberTextView extends AppCompatTextView implements XmlControl {

    protected String elementId;
    private final String logTag = BottomBarSerialNumberTextView.class.getName();

    private static final String textFontAttr = "text_font_custom";

    public BottomBarSerialNumberTextView(Context context) {
        super(context);
    }

    public BottomBarSerialNumberTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBarSerialNumberTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the font file name from the text_font_custom attribute; a null parser or a missing or
     * empty name keeps the current typeface. Passing getTypeface().getStyle() keeps the existing
     * bold or italic style with the new font.
     */
    private void setFont(XmlResourceParser parser) {
        if (parser == null) {
            return;
        }
        String fileName = parser.getAttributeValue(ViewRegistry.attributeNamespace, textFontAttr);

        if (fileName != null && !fileName.isEmpty()) {

            if (ResourceCache.getInstance().hasTypeface(fileName)) {
                Typeface font = ResourceCache.getInstance().getTypeface(fileName);
                setTypeface(font, getTypeface().getStyle());
            } else {
                try {

                    // The font is read from the conffiles folder; Typeface.createFromFile throws a
                    // RuntimeException when the file cannot be read, which is caught and logged,
                    // leaving the text in its current font.
                    final File fontFile = FilesUtils.getFile(getContext(), "conffiles", fileName);
                    Typeface tf = Typeface.createFromFile(fontFile);
                    ResourceCache.getInstance().putTypeface(fileName, tf);
                    if (tf != null) {
                        setTypeface(tf, getTypeface().getStyle());
                        Logger.instance().w(logTag, DesktopErrorCode.ERROR_FONT_NOT_FOUND + "not found font: " + fileName);
                    }
                } catch (RuntimeException e) {
                    Logger.instance().w(logTag, DesktopErrorCode.ERROR_FONT_NOT_FOUND + " = " + android.util.Log.getStackTraceString(e));

                }
            }
        }
    }

    @Override
    public void setId(String elementId) {
        this.elementId = elementId;
    }

    @Override
    public void parse(XmlResourceParser parser, Option options) {
        String sn = AbstractTerminal.getInstance().getSN();

        if (AppConfig.isTap2Phone()) {
            // Serial number integrity check
            if (sn != null && !HashVerifier.verifyHash(getContext(), HashVerifier.PreferenceKey.VSN, sn)) {
                // Runs only for a non-null serial; on a mismatch a byte is written through
                // ByteValueWriter, and the serial is still displayed below.
                new ByteValueWriter().write(8, (byte) 128);
            }
            sn = sn == null || sn.isEmpty() ? Translator.getInstance().get("SN_NOT_SET") : sn;
        }

        // Outside the isTap2Phone path there is no placeholder, so a null serial is formatted as
        // "SN: null".
        setText(String.format("SN: %1$s", sn));
        setFont(parser);
        if (!AppConfig.isTap2Phone()) {
            LayoutAttributes.applyHeight(this, parser, getContext());
        }
    }
}
