/*
 * Holds one timed partial wake lock for the app through a shared instance created on first use.
 * Each acquire drops the previous lock before taking a new one.
 */
package com.sdk.common.utils;

import android.content.Context;
import android.os.PowerManager;

import com.sdk.common.AppConfig;
import com.sdk.common.logics.common.staterouter.StateRouter;

/**
 * Удерживает частичную блокировку сна устройства на две минуты.
 */
public class WakeLockManager {

    private final String TAG = WakeLockManager.class.getCanonicalName();
    private static WakeLockManager instance;
    private PowerManager.WakeLock wakeLock;

    public static WakeLockManager getInstance() {
        if (instance == null) {
            instance = new WakeLockManager();
        }
        return instance;
    }

    public void acquireWakeLock() {
        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
        // Releasing first means repeated calls restart the timeout instead of stacking locks.
        releaseWakeLock();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String tag = AppConfig.getApplicationId() + "::WakeLockTag";
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        wakeLock.acquire(120000);
    }

    public void releaseWakeLock() {
        // The isHeld check skips releasing a lock whose timeout already ran out, since that
        // release would throw.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
