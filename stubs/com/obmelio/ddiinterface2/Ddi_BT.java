/*
 * Stand-in for com.obmelio.ddiinterface2.Ddi_BT, the native font renderer of the terminal's
 * driver library: draws receipt text into the print bitmap. Drawn here with the platform Canvas
 * in the font size asked for; the bold and double-width flags widen the stroke and the text.
 */
package com.obmelio.ddiinterface2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Ddi_BT {
    private static final Charset GBK = Charset.forName("GBK");

    private static int draw(Bitmap bm, String text, int size, int x, int y, boolean wide, boolean bold) {
        if (bm == null) {
            return -1;
        }
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        paint.setFakeBoldText(bold);
        paint.setTextScaleX(wide ? 2f : 1f);
        new Canvas(bm).drawText(text, x, y, paint);
        return 0;
    }

    /** text in GBK, y the top of the line */
    public int drawdottext(Bitmap bm, byte[] text, int cjkHeight, int asciiFont, int x, int y, int h, int w) {
        return draw(bm, new String(text, GBK), cjkHeight, x, y + cjkHeight, w != 0, false);
    }

    public int drawdottextblod(Bitmap bm, byte[] text, int cjkHeight, int asciiFont, int x, int y, int h, int w, int bold) {
        return draw(bm, new String(text, GBK), cjkHeight, x, y + cjkHeight, w != 0, bold != 0);
    }

    public int drawdottextblod_TW(Bitmap bm, byte[] text, int cjkHeight, int asciiFont, int x, int y, int h, int w, int bold) {
        return draw(bm, new String(text, GBK), cjkHeight, x, y + cjkHeight, w != 0, bold != 0);
    }

    /** text in UTF-8, y the bottom of the line */
    public int drawIntoBitmapDouble(Bitmap bm, byte[] text, int fontSize, int x, int y, int h, int w, int bold) {
        return draw(bm, new String(text, StandardCharsets.UTF_8), fontSize, x, y, w != 0, bold != 0);
    }
}
