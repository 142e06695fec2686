/*
 * Handles back presses by finding the fragment tagged ROOT_FRAGMENT in the activity that the
 * ActivityManager currently holds. A LayoutFragment there receives a user-cancelled form result
 * through the TerminalFragmentLogic; any other fragment refreshes the screen, but only when the
 * activity is a BaseActivity. One shared instance is built lazily with double-checked locking and
 * dropped by clearInstance, which the state router calls when it is torn down.
 */
package com.sdk.common.logics.common.staterouter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.BaseActivity;
import com.sdk.common.logics.common.activitymanager.ActivityManager;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.ui.FormResult;
import com.sdk.common.ui.fragment.LayoutFragment;

public class ActivityListenerImpl implements ActivityListener{
    private static final String TAG = ActivityListenerImpl.class.getSimpleName();

    private final ActivityManager activityManager;
    private final TerminalFragmentLogic terminalFragmentLogic;

    public ActivityListenerImpl(ActivityManager activityManager, TerminalFragmentLogic terminalFragmentLogic) {
        this.activityManager = activityManager;
        this.terminalFragmentLogic = terminalFragmentLogic;
    }

    private static ActivityListenerImpl ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Not synchronized; the next getInstance builds a new listener from the arguments it receives.
     */
    public static void clearInstance() {
        ourInstance = null;
    }

    /**
     * Arguments matter only on the first call after a clear; later calls return the existing
     * listener and ignore them.
     */
    public static ActivityListenerImpl getInstance (ActivityManager activityManager, TerminalFragmentLogic terminalFragmentLogic){
        if (null == ourInstance) {
            synchronized (instanceLock) {
                if (null == ourInstance) {
                    ourInstance = new ActivityListenerImpl(activityManager, terminalFragmentLogic);
                }
            }
        }
        return  ourInstance;
    }

    @Override
    public void onActivityBackPressed() {

        AppCompatActivity appCompatActivity = activityManager.getActivity();
        // A missing activity or root fragment ends handling after an error log, so the press has
        // no effect.
        if (null == appCompatActivity) {
            Logger.instance().e(TAG, "backPressed but activity is null");
            return;
        }

        Fragment currentFragment = appCompatActivity.getSupportFragmentManager().findFragmentByTag("ROOT_FRAGMENT");
        if (null == currentFragment) {
            Logger.instance().e(TAG, "backPressed but currentFragment is null");
            return;
        }

        if (currentFragment instanceof LayoutFragment) {
            // Sends empty first two fields with the user-cancelled error code, so the open form
            // ends as cancelled by the user.
            terminalFragmentLogic.setFormResult(new FormResult("", "",
                    ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code()));
        } else if (appCompatActivity instanceof BaseActivity){
            activityManager.refreshScreen();
        }
    }
}
