/*
 * Logs the name of each method called on a proxy, then forwards the call and its arguments to the
 * wrapped target and returns its result unchanged.
 */
package com.inuker.bluetooth.library.utils.hook;

import com.inuker.bluetooth.library.utils.BluetoothLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GattBinderInvocationHandler implements InvocationHandler {

    private Object target;

    GattBinderInvocationHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
        String methodname = method.getName();

        BluetoothLog.d(String.format("IBluetoothGatt method: %s", methodname));

        try {
            return method.invoke(target, objects);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
