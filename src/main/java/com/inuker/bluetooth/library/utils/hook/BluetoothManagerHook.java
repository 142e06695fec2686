/*
 * Fetches the real bluetooth_manager binder by reflection, wraps it in a dynamic proxy
 * implementing only IBinder, and stores that proxy under the same name in the map from
 * ServiceManagerAccess.getServiceCache, so calls reaching the proxy run through
 * BluetoothManagerBinderHandler.
 */
package com.inuker.bluetooth.library.utils.hook;

import android.os.IBinder;

import com.inuker.bluetooth.library.utils.hook.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import hook.service.ServiceManagerAccess;

public class BluetoothManagerHook {

    private static final String SERVICE_NAME = "bluetooth_manager";

    public static void hookBluetoothManager() {
        Method method = ServiceManagerAccess.getGetServiceMethod();

        IBinder binder = ReflectionUtils.invokeMethod(method, null, SERVICE_NAME);

        IBinder proxy = (IBinder) Proxy.newProxyInstance(
                binder.getClass().getClassLoader(),
                new Class[]{IBinder.class},
                new BluetoothManagerBinderHandler(binder));

        ServiceManagerAccess.getServiceCache().put(SERVICE_NAME, proxy);
    }
}
