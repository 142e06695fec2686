package com.torrovik.pinpad.hal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bitmap.print.BmpUtil;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenRenderer {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static String outputPath;
    private static LinearLayout layout;

    static {
        String fs = File.separator;
        outputPath = Environment.getExternalStorageDirectory().getPath() + fs + "dorvafen" + fs + "1.bmp";
    }

    /**
     * Packs each pixel into 16-bit RGB565, high byte first, row by row, so the output holds
     * width*height*2 bytes. For example, 0xFF8040 becomes 0xFC08, stored as 0xFC then 0x08.
     */
    public static byte[] toRgb565(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        byte[] data = new byte[w * h * 2];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int color = bmp.getPixel(x, y);
                int rgb565 = ((color >> 16) & 0xf8) << 8
                        | ((color >> 8) & 0xfc) << 3
                        | ((color & 0xff) >> 3);
                int idx = (y * w + x) * 2;
                data[idx] = (byte) (rgb565 >> 8);
                data[idx + 1] = (byte) (rgb565 & 0xff);
            }
        }

        return data;
    }

    /**
     * Measures without a size limit, so the bitmap takes the view's natural size. Every call also
     * writes the bitmap to filePath.
     */
    public static Bitmap captureView(View view, String filePath) {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        saveBitmap(bitmap, filePath);
        return bitmap;
    }

    /**
     * Creates missing parent directories. Failures are only printed, and the method always returns
     * null.
     */
    private static String saveBitmap(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            FileOutputStream bos = new FileOutputStream(file);
            bos.write(BmpUtil.encodeBmp(bitmap));
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] renderTextImage(Context context, String text) {
        // addTextLine appends to this static layout, so a layout must be created here before rows
        // are added.
        layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(WIDTH, HEIGHT));
        layout.removeAllViews();

        // Three rows of 80 pixels fill HEIGHT (3 x 80 = 240). The blank first and last rows keep
        // the text in the middle row.
        addTextLine("", Gravity.LEFT, context);
        addTextLine(text, Gravity.CENTER, context);
        addTextLine("", Gravity.RIGHT, context);

        // Overwrites the same file at outputPath on every call.
        Bitmap bitmap = captureView(layout, outputPath);
        return toRgb565(bitmap);
    }

    public static void addTextLine(String strTitle, int gravity, Context activity) {
        TextView row = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WIDTH, 80);
        layoutParams.gravity = gravity;
        row.setLayoutParams(layoutParams);

        SpannableString content = new SpannableString(strTitle);
        // AbsoluteSizeSpan(20) without the dip flag sets the size in pixels.
        content.setSpan(new AbsoluteSizeSpan(20), 0, content.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        row.setPadding(0, -1, 0, -1);
        row.setBackgroundColor(Color.WHITE);
        row.setTextColor(Color.BLACK);
        row.setGravity(gravity);
        row.getPaint().setFakeBoldText(false);
        row.setText(content);

        layout.addView(row);
    }
}
