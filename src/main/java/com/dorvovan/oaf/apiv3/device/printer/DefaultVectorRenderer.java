/*
 * Lays out and draws one print item with plain Android Canvas text drawing, taking sizes from the
 * shared Paint after styling it for the item. Every measuring and drawing path calls setStyle
 * first, so the Paint reflects the current item whatever the previous item left in it. Bitmap
 * items are drawn directly, and text is aligned with Paint.Align and drawn with Canvas.drawText.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dorvovan.common.Logger2;

/**
 * Vector text renderer drawing with the Android canvas.
 */
class DefaultVectorRenderer implements TextRenderer {

    /**
     * Inverse doubles the text size, while double height widens by scaling X. With font size 24,
     * inverse alone gives size 48 at scale 0.5, double height alone gives size 24 at scale 2, and
     * both give 48 at scale 1. Bold and underline are handled by the Paint flags.
     */
    private void setStyle(Paint paint, PrintItem dataItem) {
        // Reset first because two branches below leave the scale unset and would otherwise inherit
        // it from the previous item.
        paint.setTextScaleX(1.0f);
        if (dataItem.isDoubleHeight() && dataItem.isInverse()) {
            paint.setTextSize(dataItem.getFontSize() * 2);
        } else if (dataItem.isInverse()) {
            paint.setTextSize(dataItem.getFontSize() * 2);
            paint.setTextScaleX(0.5f);
        } else if (dataItem.isDoubleHeight()) {
            paint.setTextSize(dataItem.getFontSize());
            paint.setTextScaleX(2.0f);
        } else {
            paint.setTextSize(dataItem.getFontSize());
        }
        paint.setFakeBoldText(dataItem.isBold());
        paint.setUnderlineText(dataItem.isUnderline());
    }

    @Override
    public int measureText(Paint paint, PrintItem dataItem, String text) {
        setStyle(paint, dataItem);
        int textLength = text.length();
        float[] textWidth = new float[textLength];
        paint.getTextWidths(text, textWidth);

        int width = 0;
        for (int i = 0 ; i < textLength ; i++) {
            // Each glyph width is rounded up before summing, so widths of 5.2 and 5.2 give 12
            // rather than 11.
            width += (int) Math.ceil(textWidth[i]);
        }

        return width;
    }

    @Override
    public int measureHeight(Paint paint, PrintItem dataItem) {
        setStyle(paint, dataItem);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The full ascent-to-descent span of the styled font, rounded up.
        return (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    public int measureChar (Paint paint, PrintItem dataItem, char c) {
        setStyle(paint, dataItem);
        // The cast truncates, so this can be smaller than the same character's share in
        // measureText, which rounds up.
        return (int)paint.measureText(new char[] {c}, 0, 1);
    }

    @Override
    public void drawToBitmap(Bitmap bm, Canvas canvas, Paint paint, int height, PrintItem dataItem) {
        Logger2.log("sdk_DefaultVectorConvert drawToBitmap");
        int startX = 0;
        setStyle(paint, dataItem);

        // mode 1: bitmap item
        if (dataItem.getMode() == 1) {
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
            String text = dataItem.getText();
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            measureText(paint, dataItem, text);
            // fontMetrics.top is negative and bottom is positive, so this places the baseline
            // where the top-to-bottom box is centred in the line that starts at height.
            float y = height + (measureHeight(paint, dataItem) - fontMetrics.bottom - fontMetrics.top) / 2;
            switch (dataItem.getIndent()) {
            case 0: // left
                startX = dataItem.getSpacing();
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case 1: // right
                // With RIGHT or CENTER alignment, drawText anchors at the right edge (384) or the
                // middle (192), so no text width is needed here.
                startX = WIDTH;
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            case 2: // center
                startX = WIDTH >> 1;
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            }

            canvas.drawText(text, startX, y, paint);

            String caption = dataItem.getCaption();
            if (!TextUtils.isEmpty(caption)) {
                // The caption reuses the text baseline and is anchored to the right edge.
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(caption, WIDTH, y, paint);
            }

            // Puts the shared Paint back to LEFT alignment after this item.
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
