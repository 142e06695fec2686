/*
 * Keeps a screen showing. keepWindowAwake and keepDialogAwake each set the keep-screen-on and
 * blur-behind window flags and OR NAV_FLAG into the decor view's system UI visibility; the dialog
 * version also swallows the volume keys. setActivityBrightness scales a 0 to 255 level into the
 * window's 0 to 1 brightness.
 */
package sunmi.paylib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

class DisplayHelper {
    protected static final int NAV_FLAG = 8;

    public static void applyUiFlags(View v) {
        int uiOptions = v.getSystemUiVisibility();
        // ORing keeps the flags that are already set.
        uiOptions |= NAV_FLAG;
        v.setSystemUiVisibility(uiOptions);
    }

    public static void applyWindowFlags(Window window) {
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
    }

    public static void bindVolumeKeys(Dialog dialog) {
        DialogInterface.OnKeyListener volumeKeysListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    Log.e("onKeyDown", "KEYCODE_VOLUME_DOWN");
                    // Returning true consumes the key, so the dialog does no further handling of
                    // it; other keys return false and get the default handling.
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    Log.e("onKeyDown", "KEYCODE_VOLUME_UP");
                    return true;
                }
                return false;
            }
        };

        dialog.setOnKeyListener(volumeKeysListener);
    }

    /**
     * 保持窗口可见性
     *
     * @param window 窗口
     */
    public static void keepWindowAwake(Window window) {
        applyWindowFlags(window);
        // window must not be null: the null check in applyWindowFlags does not guard getDecorView.
        applyUiFlags(window.getDecorView());
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 保持dialog可见性
     *
     * @param dialog 要保持显示的dialog
     */
    public static void keepDialogAwake(Dialog dialog) {
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        applyWindowFlags(window);
        applyUiFlags(window.getDecorView());
        bindVolumeKeys(dialog);
    }

    public static void setActivityBrightness(Activity ctx, int brightness) {
        WindowManager.LayoutParams lp = ctx.getWindow().getAttributes();
        // Scales 0 to 255 into 0 to 1, so 255 gives 1.0 and 51 gives 0.2; values outside that
        // range are not clamped.
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        ctx.getWindow().setAttributes(lp);
    }
}
