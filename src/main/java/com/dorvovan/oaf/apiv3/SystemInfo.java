package com.dorvovan.oaf.apiv3;

import android.os.Build;

/**
 * 系统编译信息
 */
final class SystemInfo {
    private SystemInfo() {
    }

    /** user、userdebug 或 eng */
    static String getBuildType() {
        return Build.TYPE;
    }
}
