/*
 * Looks up a field declared directly on the given class, ignoring inherited ones, and returns it
 * if it is accessible or once forceAccess has made it so.
 */
package com.inuker.bluetooth.library.utils.hook.utils;

import com.inuker.bluetooth.library.utils.StringUtils;

import java.lang.reflect.Field;

public class FieldFinder {

    public static Field findField(Class<?> clazz, String name, boolean forceAccess) {
        Preconditions.checkArgument(clazz != null, "The class must not be null");

        Preconditions.checkArgument(StringUtils.isNotBlank(name), "The field name must not be blank/empty");

        try {
            final Field field = clazz.getDeclaredField(name);

            if (MemberUtils.isAccessible(field)) {
                return field;
            }
            if (forceAccess) {
                field.setAccessible(true);
                return field;
            }

            // Without forceAccess an inaccessible field is reported as null, the same as a missing
            // one.
            return null;
        } catch (NoSuchFieldException e) {
            return null;
        }

    }
}
