// Stand-in for the terminal vendor SDK's PrintTemplate (not served by any registry): collects text
// lines and renders them into a bitmap as wide as the 58 mm print head (384 dots), each line in the
// typeface that was current when it was added.
package com.topwise.cloudpos.aidl.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class PrintTemplate {
    public static final int PAPER_WIDTH = 384;

    private static PrintTemplate instance;

    private final List<TextUnit> units = new ArrayList<>();
    private final List<Typeface> typefaces = new ArrayList<>();
    private Typeface typeface = Typeface.MONOSPACE;

    public static synchronized PrintTemplate getInstance() {
        if (instance == null) instance = new PrintTemplate();
        return instance;
    }

    public void init(Context context, Typeface typeface) {
        if (typeface != null) this.typeface = typeface;
        clear();
    }

    public void setTypeface(Typeface typeface) {
        if (typeface != null) this.typeface = typeface;
    }

    public void add(TextUnit unit) {
        units.add(unit);
        typefaces.add(typeface);
    }

    /** The lines added since the last clear, as the printer was given them. */
    public List<TextUnit> getUnits() {
        return new ArrayList<>(units);
    }

    public void clear() {
        units.clear();
        typefaces.clear();
    }

    public Bitmap getPrintBitmap() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] heights = new int[units.size()];
        int total = 0;
        for (int i = 0; i < units.size(); i++) {
            paint.setTextSize(units.get(i).getFontSize());
            paint.setTypeface(typefaces.get(i));
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            heights[i] = fm.descent - fm.ascent;
            total += heights[i];
        }
        Bitmap bitmap = Bitmap.createBitmap(PAPER_WIDTH, Math.max(total, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (int i = 0; i < units.size(); i++) {
            TextUnit unit = units.get(i);
            paint.setTextSize(unit.getFontSize());
            paint.setTypeface(typefaces.get(i));
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            if (unit.isReverse()) {
                paint.setColor(Color.BLACK);
                canvas.drawRect(0, top, PAPER_WIDTH, top + heights[i], paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.BLACK);
            }
            String text = unit.getText() == null ? "" : unit.getText();
            float width = paint.measureText(text);
            float x;
            switch (unit.getAlign() == null ? Align.LEFT : unit.getAlign()) {
                case CENTER:
                    x = (PAPER_WIDTH - width) / 2f;
                    break;
                case RIGHT:
                    x = PAPER_WIDTH - width;
                    break;
                default:
                    x = 0;
            }
            canvas.drawText(text, x, top - fm.ascent, paint);
            top += heights[i];
        }
        return bitmap;
    }
}
