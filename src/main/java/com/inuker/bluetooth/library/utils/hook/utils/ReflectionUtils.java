/*
 * Wraps reflection so that failures come back as null instead of checked exceptions. Class
 * loading, field reading and method invoking print the stack trace and return null, while field
 * and method lookup delegate to FieldFinder and MethodFinder.
 */
package com.inuker.bluetooth.library.utils.hook.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        return MethodFinder.findMethod(clazz, name, parameterTypes);
    }


    public static Field findField(Class<?> clazz, String fieldName) {
        // forceAccess is passed as true, so private fields come back already made accessible.
        return clazz != null
                ? FieldFinder.findField(clazz, fieldName, true)
                : null;
    }


    public static <T> T getFieldValue(Field field) {
        // A null instance works only for static fields; for an instance field, Field.get throws
        // NullPointerException.
        return getFieldValue(field, null);
    }

    public static <T> T getFieldValue(Field field, Object instance) {
        if (field == null) {
            return null;
        }

        T result = null;
        try {
            // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
            // assignment, not here.
            result = (T) field.get(instance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Exceptions thrown inside the invoked method are printed and swallowed, so a null result may
     * mean failure, a void method or a genuine null return.
     */
    public static <T> T invokeMethod(Method method, Object receiver, Object... args) {
        T result = null;
        try {
            result = (T) method.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return result;
    }


}
