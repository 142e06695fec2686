package com.dorvovan.common;

import android.util.Log;

// SDK 日志：消息模板中的 {} 依次替换为参数值
public final class Logger2 {
    private static final String TAG = "DorvovanSdk";

    private Logger2() {
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, MessageFormatter.format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, MessageFormatter.format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, MessageFormatter.format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, MessageFormatter.format(format, args));
    }

    public static void trace(String format, Object... args) {
        Log.v(TAG, MessageFormatter.format(format, args));
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, MessageFormatter.format(format, args));
    }

    public static void logFormat(String format, Object... args) {
        Log.d(TAG, MessageFormatter.format(format, args));
    }

    public static void print(String format, Object... args) {
        Log.i(TAG, MessageFormatter.format(format, args));
    }

    public static void a(String format, Object... args) {
        Log.d(TAG, MessageFormatter.format(format, args));
    }

    public static void b(String format, Object... args) {
        Log.e(TAG, MessageFormatter.format(format, args));
    }
}
