package com.dorvovan.oaf.apiv3;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;

/**
 * 终端能力判断：按机型判断是否有安全密码控件，按提示音文件判断是否用声音代替蜂鸣器
 */
public final class DeviceSupport {
    private static final String[] BEEP_FILES = {"/private2/media/beep.wav", "/system/media/beep.wav"};

    private DeviceSupport() {
    }

    private static String model() {
        String model = SystemProperties2.getProperty("ro.xgd.type");
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model == null ? "" : model.toUpperCase();
    }

    /**
     * 机型带安全密码控件（密码输入由 PinControl 显示与读取）
     */
    public static boolean hasPinControl() {
        String model = model();
        return model.contains("N5") || model.contains("N6") || model.contains("N86");
    }

    /**
     * 与 hasPinControl 相同：密码输入走 PinControl 事件
     */
    public static boolean c() {
        return hasPinControl();
    }

    /**
     * 终端没有蜂鸣器而带提示音文件时用声音代替
     */
    public static boolean useSoundBeeper() {
        for (String path : BEEP_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBeeperSupported() {
        return useSoundBeeper();
    }

    /**
     * 受限机型不允许明文密码提示输入
     */
    public static boolean isRestricted() {
        return false;
    }
}
