/*
 * Shows a small fixed-size text label pinned to the bottom-right corner as an overlay window that
 * takes no focus or touches and keeps the screen on. The constructor builds the label, the layout
 * params and the window manager. The view is added on the first showText and removed by hideLabel,
 * and the attached flag records whether it is in the window, so neither call adds or removes it
 * twice.
 */
package ui.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class ReleaseOverlay {
    private Context context;
    private TextView label;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private boolean attached = false;

    public ReleaseOverlay(Context context) {
        this.context = context;

        setupLabel();
    }

    private void setupLabel() {

        label = new TextView(context);
        label.setText("release");
        label.setTextColor(Color.parseColor("#ffffff"));
        label.setWidth(80);
        label.setHeight(50);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.parseColor("#cc000000"));

        // windowManager is always null on this constructor-only call, so the params are built
        // once, at offset 0, 0.
        if (windowManager == null) {
            buildLayoutParams(0, 0);

            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    private void buildLayoutParams(int x, int y) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = 80;
        layoutParams.height = 50;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
    }

    public void showText(String text) {
        // Concatenation turns a null text into the string "null".
        label.setText("" + text);
        if (!attached) {
            windowManager.addView(label, layoutParams);
            attached = true;
        }
    }

    public void hideLabel() {
        if (windowManager != null && label != null && attached) {
            windowManager.removeView(label);
            attached = false;
        }
    }

}
