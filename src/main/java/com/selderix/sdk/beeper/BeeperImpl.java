/*
 * Drives the device beeper through the platform SEManager. getInstance lazily creates one shared
 * BeeperImpl and one SEManager. startBeep forwards a count and a duration, and stopBeep sends
 * zeros for every argument.
 */
package com.selderix.sdk.beeper;

import android.device.SEManager;

import com.selderix.file.logfile;

/**
 * Implementation of beeper
 * 实现蜂鸣器
 */

public class BeeperImpl {
    private static final String TAG = "BeeperImpl";

    public static BeeperImpl mBeeper = null;
    /**
     * Set only by getInstance, so startBeep and stopBeep throw NullPointerException if getInstance
     * has not run first.
     */
    public static SEManager mSeManager = null;

    public static BeeperImpl getInstance() {
        if (mBeeper == null) {              //如果蜂鸣器为空
            mBeeper = new BeeperImpl();         //那就创建一个蜂鸣器
        }
        if (mSeManager == null) {            //如果SE管理器为空
            mSeManager = new SEManager();       //那就创建一个SE管理器
        }
        return mBeeper;
    }
    /**
     * cnts 蜂鸣器打响次数
     * msecTime 蜂鸣器每次响动的时间?
     */
    //启动蜂鸣器
    public void startBeep(int cnts, int msecTime) {
        logfile.printLog(TAG + "startBeep ================= "+"cnts："+ cnts +", msecTime : "+ msecTime);
        mSeManager.setBeeper(cnts, 0xff, msecTime);
    }
    //停止蜂鸣器
    public void stopBeep() {
        logfile.printLog(TAG + "stopBeep ================= ");
        // Zero count, zero second argument and zero duration turn the beep off.
        mSeManager.setBeeper(0, 0, 0);
    }

}
