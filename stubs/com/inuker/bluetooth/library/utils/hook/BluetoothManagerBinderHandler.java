// Stand-in for the BLE client library's handler of the hooked "bluetooth_manager" binder (no
// registry serves the library). Calls go to the real binder; the local interface it hands out
// wraps the manager so that the GATT interface it returns logs each call through
// GattBinderInvocationHandler.
package com.inuker.bluetooth.library.utils.hook;

import android.os.IBinder;

import com.inuker.bluetooth.library.utils.hook.utils.ReflectionUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class BluetoothManagerBinderHandler implements InvocationHandler {

    private final IBinder binder;

    BluetoothManagerBinderHandler(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("queryLocalInterface".equals(method.getName())) {
            Class<?> managerClass = ReflectionUtils.loadClass("android.bluetooth.IBluetoothManager");
            Class<?> stubClass = ReflectionUtils.loadClass("android.bluetooth.IBluetoothManager$Stub");
            Method asInterface = ReflectionUtils.findMethod(stubClass, "asInterface", IBinder.class);
            final Object manager = ReflectionUtils.invokeMethod(asInterface, null, binder);
            return Proxy.newProxyInstance(managerClass.getClassLoader(), new Class[]{managerClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                            Object result = call(m, manager, a);
                            if ("getBluetoothGatt".equals(m.getName()) && result != null) {
                                return Proxy.newProxyInstance(result.getClass().getClassLoader(),
                                        result.getClass().getInterfaces(),
                                        new GattBinderInvocationHandler(result));
                            }
                            return result;
                        }
                    });
        }
        return call(method, binder, args);
    }

    private static Object call(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
