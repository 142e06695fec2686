package com.inuker.bluetooth.library.utils.hook.utils;

import java.lang.reflect.Method;

public class MethodFinder {

    /**
     * Looks the method up on the class itself (hidden members included) and makes it callable.
     * A missing method yields null, as FieldFinder does for fields.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        Preconditions.checkArgument(clazz != null, "The class must not be null");

        try {
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            if (!MemberUtils.isAccessible(method)) {
                method.setAccessible(true);
            }
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
