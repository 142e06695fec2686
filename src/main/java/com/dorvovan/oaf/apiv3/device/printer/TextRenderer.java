package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Measures and draws a print item onto the print bitmap.
 */
interface TextRenderer {
    /** Line width used for alignment, in pixels. */
    public static final int WIDTH = 384;

    /**
     * Widths and heights here are in pixels. Right and center offsets subtract them from WIDTH.
     */
    int measureText(Paint paint, PrintItem dataItem, String text);

    int measureHeight(Paint paint, PrintItem dataItem);

    int measureChar(Paint paint, PrintItem dataItem, char c);

    void drawToBitmap(Bitmap bm, Canvas canvas, Paint paint, int height, PrintItem dataItem);
}
