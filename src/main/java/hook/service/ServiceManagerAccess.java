package hook.service;

import android.os.IBinder;

import com.inuker.bluetooth.library.utils.hook.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ServiceManagerAccess {
    private static Class<?> serviceManagerClass;
    private static Field sCacheField;
    private static Method getServiceMethod;

    static {
        // All three lookups run once, when the class loads. Any exception here fails class
        // initialization, and every later use of this class then throws NoClassDefFoundError.
        serviceManagerClass = ReflectionUtils.loadClass("android.os.ServiceManager");
        sCacheField = ReflectionUtils.findField(serviceManagerClass, "sCache");
        sCacheField.setAccessible(true);
        getServiceMethod = ReflectionUtils.findMethod(serviceManagerClass, "getService", new Class[]{String.class});
    }

    public static Class<?> getServiceManagerClass() {
        return serviceManagerClass;
    }

    public static Field getSCacheField() {
        return sCacheField;
    }

    /**
     * Unchecked cast: the sCache value is assumed to be a HashMap from service name to binder.
     */
    public static HashMap<String, IBinder> getServiceCache() {
        return (HashMap) ReflectionUtils.getFieldValue(sCacheField);
    }

    public static Method getGetServiceMethod() {
        return getServiceMethod;
    }
}
