package com.dorvovan.oaf.apiv3;

import android.content.Context;

/**
 * 设备引擎的入口：整个进程共用一个引擎
 */
public final class DeviceManager2 {
    private static DeviceEngine engine;

    private DeviceManager2() {
    }

    public static synchronized DeviceEngine getInstance(Context context) {
        if (engine == null) {
            engine = new DeviceEngineImpl(context);
        }
        return engine;
    }
}
