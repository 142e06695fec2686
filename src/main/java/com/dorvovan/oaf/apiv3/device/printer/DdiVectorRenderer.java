/*
 * Lays out and draws one print item for the DDI vector path. Text is sized from the item's font
 * size alone, and the Paint is used only for underlines. Text reaches the native Ddi_BT
 * drawIntoBitmapDouble as UTF-8 bytes, while bitmap items go straight to the Canvas. Width is
 * doubled by isDoubleHeight and height by isInverse, and the same pairing is passed to the native
 * call as h and w.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface2.Ddi_BT;

import java.io.UnsupportedEncodingException;

/**
 * Vector text renderer backed by the DDI library.
 */
class DdiVectorRenderer implements TextRenderer {
    private Ddi_BT mDdiBt = new Ddi_BT();

    /**
     * Sums measureChar over each character, so an empty string gives 0.
     */
    @Override
    public int measureText(Paint paint, PrintItem dataItem, String text) {
        int width = 0;
        for (char c : text.toCharArray()) {
            width += measureChar(paint, dataItem, c);
        }
        return width;
    }

    @Override
    public int measureHeight(Paint paint, PrintItem dataItem) {
        // Only isInverse doubles the height here; for example font size 24 gives 24, or 48 when
        // inverse.
        int height = dataItem.getFontSize() * (dataItem.isInverse() ? 2 : 1);
        return height;
    }

    @Override
    public int measureChar(Paint paint, PrintItem dataItem, char c) {
        int height = dataItem.getFontSize() * (dataItem.isDoubleHeight() ? 2 : 1);
        int width ;
        // single-byte characters take half the width
        if ((char)(byte)c == c) {
            // The round-trip cast passes for U+0000 to U+007F, and also for U+FF80 to U+FFFF
            // through sign extension. With font size 24 and no double height, 'A' is 12 wide and a
            // character outside those ranges is 24.
            width = height / 2;
        } else {
            width = height;
        }
        return width;
    }

    @Override
    public void drawToBitmap(Bitmap bm, Canvas canvas, Paint paint, int height, PrintItem dataItem) {
        Logger2.log("sdk_DdiVectorConvert drawToBitmap");

        // Indent 0, 1 and 2 select left, right and centre; any other value leaves startX at 0.
        int startX = 0;
        // mode 1: bitmap item
        if (dataItem.getMode() == 1) {
            switch (dataItem.getIndent()) {
            case 0: // left
                startX = dataItem.getSpacing();
                break;
            case 1: // right
                // Clamped at 0, so a bitmap wider than the 384 pixel line starts at the left edge.
                // A 184 pixel bitmap starts at 200 when right aligned and at 100 when centred.
                startX = Math.max(0, WIDTH - dataItem.getBitmap().getWidth());
                break;
            case 2: // center
                startX = Math.max(0, WIDTH - dataItem.getBitmap().getWidth()) / 2;
                break;
            }

            canvas.drawBitmap(dataItem.getBitmap(), startX, height, null);
        } else {
            int h = dataItem.isDoubleHeight() ? 2 : 1;
            int w = dataItem.isInverse() ? 2 : 1;
            int bold = dataItem.isBold() ? 1 : 0;
            String text = dataItem.getText();
            // Text offsets below are not clamped; text 100 wide starts at 284 right aligned and at
            // 142 centred.
            int textWidth = measureText(paint, dataItem, text);
            int textHeight = measureHeight(paint, dataItem);

            switch (dataItem.getIndent()) {
            case 0: // left
                startX = dataItem.getSpacing();
                break;
            case 1: // right
                startX = WIDTH - textWidth;
                break;
            case 2: // center
                startX = (WIDTH - textWidth) / 2;
                break;
            }

            try {
                // The y passed is height plus textHeight, the bottom of the line. UTF-8 is a
                // standard Java charset, so the catch does not fire in practice.
                mDdiBt.drawIntoBitmapDouble(bm, text.getBytes("utf-8"), dataItem.getFontSize(), startX, height + textHeight, h, w, bold);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (dataItem.isUnderline()) {
                canvas.drawLine(startX, height + textHeight, startX + textWidth, height + textHeight, paint);
            }

            // A caption shares the text line but is placed flush right at WIDTH minus its own
            // width, with the same scaling, boldness and underline.
            String caption = dataItem.getCaption();
            if (!TextUtils.isEmpty(caption)) {
                int captionWidth = measureText(paint, dataItem, caption);
                startX = WIDTH - captionWidth;
                try {
                    mDdiBt.drawIntoBitmapDouble(bm, caption.getBytes("utf-8"), dataItem.getFontSize(), startX, height + textHeight, h, w, bold);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (dataItem.isUnderline()) {
                    canvas.drawLine(startX, height + textHeight, startX + captionWidth, height + textHeight, paint);
                }
            }
        }
    }
}
