/*
 * A process-wide singleton that holds weak references to a Context and the current activity. It
 * forwards each screen command to that activity when it is a BaseActivity. activityLock guards
 * both the reference and the wait latch, so waitForActivity and setActivity can't miss each other.
 * One fragment can be parked and shown again later.
 */
package com.sdk.common.logics.common.activitymanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ActivityManager implements ActivityContextProvider, SdkActivityCommands, FragmentRestorer {

    protected static final Object instanceLock = new Object();
    private static final String TAG = "ActivityManager";
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    protected static volatile ActivityManager instance;
    /**
     * Guards activityRef together with activityLatch, so a latch created by waitForActivity can't
     * miss a setActivity running on another thread.
     */
    private final Object activityLock = new Object();

    /**
     * Created by waitForActivity only when no activity is held, and counted down by setActivity;
     * it is never reset, and counting down a spent latch does nothing.
     */
    @Nullable
    private CountDownLatch activityLatch = null;

    /**
     * Weak references keep the singleton from holding a context or activity in memory; the empty
     * initial references make get() return null.
     */
    private WeakReference<Context> contextRef = new WeakReference<>(null);
    private volatile WeakReference<AppCompatActivity> activityRef = new WeakReference<>(null);
    private Fragment ignoredFragment;

    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * With no activity held, or with an activity that isn't a BaseActivity, the command is
     * silently dropped.
     */
    private void runOnSdkActivity(Consumer<BaseActivity> runnable) {
        BaseActivity activity = getSdkActivity();
        if (activity != null) {
            runnable.accept(activity);
        }

    }

    @Nullable
    private BaseActivity getSdkActivity() {
        synchronized (activityLock) {
            AppCompatActivity activity = activityRef.get();
            if (activity instanceof BaseActivity) {
                return (BaseActivity) activity;
            }
        }

        return null;
    }

    @Override
    public void setContext(final Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Prefers the set context; if it was never set or has been collected, falls back to the held
     * activity's application context, and returns null only when both are gone.
     */
    @Override
    public Context getContext() {
        Context context = contextRef.get();
        if (context == null) {
            AppCompatActivity activity = activityRef.get();
            if (activity == null) {
                Logger.instance().e(TAG, "Activity and Context is null");
                return null;
            }
            return activity.getApplicationContext();
        } else {
            return context;
        }
    }

    /**
     * Swapping the reference and counting down under activityLock wakes a thread waiting in
     * waitForActivity; passing null wakes it too, and it then returns null.
     */
    @Override
    public synchronized void setActivity(AppCompatActivity activity) {
        synchronized (activityLock) {
            activityRef = new WeakReference<>(activity);
            if (activityLatch != null) {
                activityLatch.countDown();
            }
        }
    }

    @Override
    public AppCompatActivity getActivity() {
        synchronized (activityLock) {
            return activityRef.get();
        }
    }

    /**
     * Returns at once when an activity is held; otherwise waits for the next setActivity or the
     * timeout and may return null. A null timeout means 10000 in the given unit, for example 10
     * seconds with TimeUnit.MILLISECONDS.
     */
    @Override
    public AppCompatActivity waitForActivity(final Long timeout, final TimeUnit unit) {
        synchronized (activityLock) {
            if (activityRef.get() != null) {
                return activityRef.get();
            }
            activityLatch = new CountDownLatch(1);
        }

        try {
            activityLatch.await(timeout != null ? timeout : 10000, unit);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so callers still see it; the method then returns
            // whatever activity is held.
            Thread.currentThread().interrupt();
        }
        return activityRef.get();
    }

    @Override
    public void showFragment(Fragment fragment, boolean noAnimation) {
        runOnSdkActivity(activity -> activity.replaceFragment(fragment, noAnimation));
    }

    @Override
    public void showFragment(Fragment fragment) {
        runOnSdkActivity(activity -> activity.addFragment(fragment));
    }

    @Override
    public void resetTimeout() {
        runOnSdkActivity(BaseActivity::popFragment);
    }

    @Override
    public void updateBatteryState(boolean isCharging, int level) {
        runOnSdkActivity(activity -> activity.updateBatteryState(isCharging, level));
    }

    @Override
    public void showToast(BaseActivity.ToastSettings settings) {
        runOnSdkActivity(activity -> activity.showToast(settings));
    }

    /**
     * Applies the requested orientation only while the current configuration is not landscape; in
     * landscape the call has no effect.
     */
    @Override
    public void setOrientation(int orientation) {
        runOnSdkActivity(activity -> {
            int currentOrientation = activity.getResources().getConfiguration().orientation;
            if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(orientation);
            }
        });
    }

    @Override
    public void setScreenLock(boolean lock) {
        runOnSdkActivity(activity -> activity.setCaptureAllowed(lock));
    }

    @Override
    public void refreshScreen() {
        runOnSdkActivity(BaseActivity::handleBackPress);
    }

    @Override
    public void stopSession() {
        runOnSdkActivity(BaseActivity::exitApp);
    }

    @Override
    public void finish() {
        runOnSdkActivity(Activity::finish);
    }

    @Override
    public void closeSession() {
        runOnSdkActivity(BaseActivity::hideSystemUi);
    }

    /**
     * Shows the parked fragment with animation and then clears it, so each parked fragment is
     * restored at most once.
     */
    @Override
    public void restoreFragment() {
        if (ignoredFragment != null) {
            showFragment(ignoredFragment, false);
        }
        ignoredFragment = null;
    }

    public void setIgnoredFragment(final Fragment fragment) {
        ignoredFragment = fragment;
    }

    /**
     * Drops the held activity and the parked fragment once the screen is gone. The context stays:
     * work started before (the cashbox service stop) still reads it.
     */
    public void release() {
        synchronized (activityLock) {
            activityRef = new WeakReference<>(null);
        }
        ignoredFragment = null;
    }

}
