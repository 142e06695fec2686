/*
 * Lays out and draws one print item as dot-matrix text through native Ddi_BT calls. Character
 * cells come from the item's TextFormat rather than from the Paint: single-byte characters use the
 * primary font's cell and all others the secondary font's. isDoubleHeight doubles cell width and
 * isInverse doubles cell height, the same pairing passed to the native draw as h and w.
 * RendererFactory picks this renderer only when the item has a TextFormat, which every text path
 * here dereferences. Bitmap items are drawn directly on the Canvas.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface2.Ddi_BT;

/**
 * Dot matrix text renderer backed by the DDI library.
 */
class DotMatrixRenderer  implements TextRenderer {
    private Ddi_BT mDdiBt = new Ddi_BT();

    /**
     * Width of the primary font cell, doubled by double height; a font 12 wide gives 24.
     */
    private int getAsciiWidth(PrintItem dataItem) {
        return dataItem.getOptions().getPrimaryFont().getWidth() * (dataItem.isDoubleHeight() ? 2 : 1);
    }

    private int getCJKWidth(PrintItem dataItem) {
        return dataItem.getOptions().getSecondaryFont().getWidth() * (dataItem.isDoubleHeight() ? 2 : 1);
    }
    /**
     * Heights are doubled by inverse, not by double height.
     */
    private int getAsciiHeight(PrintItem dataItem) {
        return dataItem.getOptions().getPrimaryFont().getHeight() * (dataItem.isInverse() ? 2 : 1);
    }

    private int getCJKHeight(PrintItem dataItem) {
        return dataItem.getOptions().getSecondaryFont().getHeight() * (dataItem.isInverse() ? 2 : 1);
    }

    @Override
    public int measureText (Paint paint, PrintItem dataItem, String text) {
        int width = 0;
        for (char c: text.toCharArray()) {
            width += measureChar(paint, dataItem, c);
        }
         return width;
    }

    @Override
    public int measureHeight (Paint paint, PrintItem dataItem) {
        // The taller of the two fonts sets the line height, so mixed text fits in one row.
        return Math.max(getAsciiHeight(dataItem), getCJKHeight(dataItem));
    }

    @Override
    public int measureChar(Paint paint, PrintItem dataItem, char c) {
        // single-byte characters use the primary font, others the secondary font
        return (char)(byte)c == c ? getAsciiWidth(dataItem) : getCJKWidth(dataItem);
    }

    @Override
    public void drawToBitmap (Bitmap bm, Canvas canvas, Paint paint, int height, PrintItem dataItem) {
        Logger2.log("sdk_DotMatrixConvert drawToBitmap");
        int startX = 0;
        // mode 1: bitmap item
        if (dataItem.getMode() == 1) {
            // Indent 0, 1 and 2 select left, right and centre; other values leave startX at 0.
            switch (dataItem.getIndent()) {
            case 0: // left
                startX = dataItem.getSpacing();
                break;
            case 1: // right
                startX = Math.max(0, WIDTH - dataItem.getBitmap().getWidth());
                break;
            case 2: // center
                startX = Math.max(0, WIDTH - dataItem.getBitmap().getWidth()) / 2;
                break;
            }

            canvas.drawBitmap(dataItem.getBitmap(), startX, height, null);
        } else {
            TextFormat options = dataItem.getOptions();
            FontType asciiFont = options.getPrimaryFont();
            FontType cjkFont = options.getSecondaryFont();
            int h = dataItem.isDoubleHeight() ? 2 : 1;
            int w = dataItem.isInverse() ? 2 : 1;
            int bold = dataItem.isBold() ? 1 : 0;
            String text = dataItem.getText();
            int textWidth = measureText(paint, dataItem, text);
            int textHeight = measureHeight(paint, dataItem);
            switch (dataItem.getIndent()) {
            case 0: // left
                startX = dataItem.getSpacing();
                break;
            case 1: // right
                // Clamped at 0, so text 400 wide right aligned starts at 0 rather than -16. Text
                // 100 wide centred starts at 142.
                startX = Math.max(0, WIDTH - textWidth);
                break;
            case 2: // center
                startX = Math.max(0, WIDTH - textWidth) / 2;
                break;
            }

            // Secondary fonts declared after CH_SONG_20X20 in FontType go through
            // drawdottextblod_TW, which always receives the bold flag; earlier fonts use the plain
            // or bold call below. Each call gets the secondary font's height and the primary
            // font's position in FontType.
            if (cjkFont.ordinal() > FontType.CH_SONG_20X20.ordinal()) {
                mDdiBt.drawdottextblod_TW(bm, ByteUtils2.stringToBytes(text), cjkFont.getHeight(), asciiFont.ordinal(), startX,height, h, w, bold);
            } else {
                if (dataItem.isBold()) {
                    // If the loaded native library lacks the bold call, the plain call draws the
                    // same text without bold instead of failing.
                    try {
                        mDdiBt.drawdottextblod(bm, ByteUtils2.stringToBytes(text), cjkFont.getHeight(), asciiFont.ordinal(), startX, height, h, w, bold);
                    } catch (UnsatisfiedLinkError | NoSuchMethodError e) {
                        mDdiBt.drawdottext(bm, ByteUtils2.stringToBytes(text), cjkFont.getHeight(), asciiFont.ordinal(), startX, height, h, w);
                    }
                } else {
                    mDdiBt.drawdottext(bm, ByteUtils2.stringToBytes(text), cjkFont.getHeight(), asciiFont.ordinal(), startX, height, h, w);
                }
            }

            // The underline runs at height plus the line height, across the measured width of the
            // text.
            if (dataItem.isUnderline()) {
                canvas.drawLine(startX, height + textHeight, startX + textWidth, height + textHeight, paint);
            }

            // A caption shares the text row, flush right at WIDTH minus its own width and clamped
            // at 0. It uses the same font branch and bold fallback as the text.
            String caption = dataItem.getCaption();
            if (!TextUtils.isEmpty(caption)) {
                int captionWidth = measureText(paint, dataItem, caption);
                startX = Math.max(0, WIDTH - captionWidth);

                if (cjkFont.ordinal() > FontType.CH_SONG_20X20.ordinal()) {
                    mDdiBt.drawdottextblod_TW(bm, ByteUtils2.stringToBytes(caption), cjkFont.getHeight(), asciiFont.ordinal(), startX,height, h, w, bold);
                } else {
                    if (dataItem.isBold()) {
                        try {
                            int ret = mDdiBt.drawdottextblod(bm, ByteUtils2.stringToBytes(caption), cjkFont.getHeight(), asciiFont.ordinal(), startX, height, h, w, bold);
                            // The native return value is only logged here, not checked.
                            Logger2.logFormat("drawdottextblod ret:{}", ret);
                        } catch (UnsatisfiedLinkError | NoSuchMethodError e) {
                            mDdiBt.drawdottext(bm, ByteUtils2.stringToBytes(caption), cjkFont.getHeight(), asciiFont.ordinal(), startX, height, h, w);
                        }
                    } else {
                        int ret = mDdiBt.drawdottext(bm, ByteUtils2.stringToBytes(caption), cjkFont.getHeight(), asciiFont.ordinal(), startX, height, h, w);
                        Logger2.logFormat("drawdottext ret:{}", ret);
                    }
                }

                if (dataItem.isUnderline()) {
                    canvas.drawLine(startX, height + textHeight, startX + captionWidth, height + textHeight, paint);
                }
            }
        }
    }

}
