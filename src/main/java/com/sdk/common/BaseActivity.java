/*
 * Abstract base activity: subclasses supply colours, animation resources, the fragment container
 * id and a router, and this class uses them for fragment navigation, toasts, battery tinting and
 * window flags. A resumed flag, set in onResume and cleared in onPause, gates navigation. While
 * paused, replaceFragment hands the fragment to the StateRouter activity manager as ignored, and
 * addFragment drops it. Most UI work is posted with runOnUiThread, so those methods can be called
 * from any thread.
 */
package com.sdk.common;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.router.Router;
import com.sdk.common.logics.common.staterouter.StateRouter;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "a";
    private static final String LOW_BATTERY_KEY = "BATTERY_LOW_ENERGY";

    /**
     * True only between onResume and onPause; replaceFragment and addFragment read it on the
     * caller's thread before posting any work.
     */
    private boolean resumed = false;
    private Intent currentIntent;


    public void handleBackPress() {
        super.onBackPressed();
    }

    public void showToast(final ToastSettings toastSettings) {
        this.displayToast(toastSettings);
    }

    protected abstract int getNormalColor();

    protected abstract int getLowBatteryColor();

    /**
     * Uses an inclusive threshold of 20: level 20 while not charging counts as low, while level
     * 21, or any level while charging, restores the normal colours. Views and window are touched
     * directly here rather than posted, so call this on the UI thread. Each call resets padding
     * and background, so a later normal reading undoes the red frame.
     */
    public void updateBatteryState(final boolean batteryCharging, final int batteryLevel) {
        int colorRes = getNormalColor();
        // -1 is opaque white. On low battery it becomes red with 5 px padding, so red shows as a
        // border.
        int backgroundColor = -1;
        int paddingAmount = 0;

        if (batteryLevel <= 20 && !batteryCharging) {
            colorRes = getLowBatteryColor();
            backgroundColor = Color.RED;
            paddingAmount = 5;
            // toString keeps only the text of the Spanned, so at level 15 the toast reads as the
            // translated label, a space, then 15%.
            final Spanned warningMsg = Html.fromHtml("<font color='#ff0000'>" + Translator.getInstance().get(LOW_BATTERY_KEY) + " " + batteryLevel + "%</font>");
            this.displayToast(new BaseActivity.ToastSettings(warningMsg.toString(), Toast.LENGTH_LONG, Gravity.TOP));
        }
        this.findViewById(android.R.id.content).setPadding(paddingAmount, paddingAmount, paddingAmount, paddingAmount);
        this.findViewById(android.R.id.content).setBackgroundColor(backgroundColor);
        // colorRes holds resource ids from the subclass, resolved here into actual colour values.
        getWindow().setNavigationBarColor(getResources().getColor(colorRes));
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }

    /**
     * System.exit ends the process at once, without running further activity lifecycle callbacks.
     */
    public void exitApp() {
        Logger.instance().d(TAG, "System exit");
        System.exit(0);
    }

    protected abstract int getEnterAnimation();

    protected abstract int getExitAnimation();

    protected abstract int getContainerId();

    protected abstract int getPushEnterAnimation();

    protected abstract int getPushExitAnimation();

    /**
     * The same enter and exit animations are used for both forward and pop transitions unless
     * ignoreAnimation is set. Any exception from the transaction, such as committing after state
     * is saved, is caught and logged, so the caller never sees a failure.
     */
    public void replaceFragment(final Fragment fragment, boolean ignoreAnimation) {
        if (!resumed) {
            Logger.instance().d(TAG, "Fragment is ignored: " + fragment.getClass().getName());
            StateRouter.getInstance().getGlobalManager().getActivityManager().setIgnoredFragment(fragment);
            return;
        }
        this.runOnUiThread(() -> {
            try {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (!ignoreAnimation) {
                    fragmentTransaction.setCustomAnimations(getEnterAnimation(), getExitAnimation(), getEnterAnimation(), getExitAnimation());
                }
                // Replace removes whatever is in the container, so any fragments added with
                // addFragment are replaced too.
                fragmentTransaction.replace(getContainerId(), fragment, "ROOT_FRAGMENT").commit();
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
            }
        });
    }

    /**
     * Unlike replaceFragment, a fragment offered while paused is simply dropped with no record
     * kept. Added fragments go on the back stack with push animations; the exit and pop-enter
     * animations are 0, so the fragment underneath does not animate.
     */
    public void addFragment(final Fragment fragment) {
        if (!resumed) return;
        this.runOnUiThread(() -> {
            try {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(getPushEnterAnimation(), 0, 0, getPushExitAnimation()).add(getContainerId(), fragment, "ROOT_FRAGMENT").addToBackStack(null).commit();
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
            }
        });
    }

    /**
     * Passing null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, not just the top
     * one. executePendingTransactions applies the pops at once instead of later. There is no
     * resumed check here.
     */
    public void popFragment() {
        this.runOnUiThread(() -> {
            try {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
            }
        });
    }

    /**
     * FLAG_SECURE blocks screenshots and screen recording of the window, so passing true clears it
     * and passing false sets it.
     */
    public void setCaptureAllowed(final boolean isEnable) {
        this.runOnUiThread(() -> {
            if (isEnable) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    protected void displayToast(final ToastSettings toastSettings) {
        this.runOnUiThread(() -> {
            Toast toast = Toast.makeText(getApplicationContext(), toastSettings.getMessage(), toastSettings.getDuration());
            // Gravity 0 keeps the system's default toast position; any other value is applied with
            // zero offsets.
            if (toastSettings.getGravity() != 0) toast.setGravity(toastSettings.getGravity(), 0, 0);
            toast.show();
        });
    }

    /**
     * Sticky immersive mode hides both bars; a swipe shows them briefly, and they hide again on
     * their own. This call is not posted, so call it on the UI thread.
     */
    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    protected abstract Router getRouter();

    public Intent getCurrentIntent() {
        return currentIntent;
    }

    public void setCurrentIntent(Intent currentIntent) {
        this.currentIntent = currentIntent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Immutable holder of the message, duration and gravity, set once in the constructor and read
     * by displayToast.
     */
    public static class ToastSettings {
        private String message;
        private int duration;
        private int gravity;

        public ToastSettings(String message, int duration, int gravity) {
            this.message = message;
            this.duration = duration;
            this.gravity = gravity;
        }

        public String getMessage() {
            return this.message;
        }

        public int getDuration() {
            return this.duration;
        }

        public int getGravity() {
            return this.gravity;
        }

        @Override
        public String toString() {
            return "BaseActivity.ToastSettings(message=" + this.getMessage() + ", duration=" + this.getDuration() + ", gravity=" + this.getGravity() + ")";
        }
    }
}
