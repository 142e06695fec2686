package com.selderix.sdk.utils;

import java.lang.reflect.Method;

/**
 * Reads a system property through the hidden android.os.SystemProperties.
 */
public class SystemProperties {

    /**
     * The property's value, or defaultValue when it is unset or cannot be read.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
