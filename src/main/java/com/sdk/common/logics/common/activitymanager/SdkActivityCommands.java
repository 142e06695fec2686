/*
 * Lists the screen commands sent to the SDK's activity: fragments, battery state, toasts,
 * orientation, screen lock, and session and activity end; ActivityManager forwards each one to a
 * BaseActivity.
 */
package com.sdk.common.logics.common.activitymanager;

import androidx.fragment.app.Fragment;

import com.sdk.common.BaseActivity;

public interface SdkActivityCommands {

    void showFragment(Fragment fragment, boolean noAnimation);

    void showFragment(Fragment fragment);

    void resetTimeout();

    void updateBatteryState(boolean isCharging, int level);

    void showToast(BaseActivity.ToastSettings settings);

    void setOrientation(int orientation);

    void setScreenLock(boolean lock);

    void refreshScreen();

    void stopSession();

    void finish();

    void closeSession();

}
