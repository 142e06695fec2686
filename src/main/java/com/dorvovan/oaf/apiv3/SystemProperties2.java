/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class,
 * with string, string-with-default, boolean and int lookups. Each method looks up the class, picks
 * an invocation target, resolves the matching get method by its parameter types and invokes it. No
 * method throws: a reflection failure is printed and the method returns its starting value (null,
 * false or 0). Callers therefore cannot tell a missing property from a failed lookup. The methods
 * share no state.
 */
package com.dorvovan.oaf.apiv3;

import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemProperties2 {
    public static String getProperty(String key) {
        String value = null;
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Object target = spClass;
            // Below API level P an instance is built through the public no-arg constructor and
            // used as the target; from P on the Class object itself is passed, which Method.invoke
            // ignores for static methods.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Constructor<?> cls = spClass.getConstructor();
                target = cls.newInstance();
            }
            Method method = spClass.getMethod(
                    "get",
                    new Class<?>[]{String.class, String.class});
            // The key is passed with a null default; if any reflective step throws, value stays
            // null.
            value = (String) method.invoke(target, key, null);
        } catch (ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | InvocationTargetException
                | InstantiationException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getPropertyOrDefault(String key, String defaultValue) {
        String value = null;
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Object target = spClass;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Constructor<?> cls = spClass.getConstructor();
                target = cls.newInstance();
            }
            Method method = spClass.getMethod(
                    "get",
                    new Class<?>[]{String.class, String.class});
            // A reflection failure returns null rather than defaultValue, so callers such as
            // readModelCode can still receive null.
            value = (String) method.invoke(target, key, defaultValue);
        } catch (NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | InstantiationException
                | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean getBooleanProperty(String key) {
        boolean value = false;
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Object target = spClass;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Constructor<?> cls = spClass.getConstructor();
                target = cls.newInstance();
            }
            Method method = spClass.getMethod(
                    "getBoolean",
                    new Class<?>[]{String.class, boolean.class});
            // The platform default is fixed at false, so an unset key and a failed lookup both
            // give false.
            value = (boolean) method.invoke(target, key, false);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getIntProperty(String key) {
        int value = 0;
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Object target = spClass;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Constructor<?> cls = spClass.getConstructor();
                target = cls.newInstance();
            }
            Method method = spClass.getMethod(
                    "getInt",
                    new Class<?>[]{String.class, int.class});
            // The default is fixed at 0, so an unset key and a failed lookup both return 0.
            value = (int) method.invoke(target, key, 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return value;
    }

}
