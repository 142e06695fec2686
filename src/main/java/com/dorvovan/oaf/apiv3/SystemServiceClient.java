/*
 * Process-wide client for a bound system service. init stores the application context and binds,
 * and SystemServiceConnection publishes the shared manager field under lock and wakes waiters. The
 * typed getters block on that lock, ask the manager for a sub-service binder by numeric id, and
 * wrap it with the stub's asInterface. transmit skips the wait and forwards byte buffers directly.
 * init must run before any getter, or callers wait until a connection arrives.
 */
package com.dorvovan.oaf.apiv3;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorvovan.common.Logger2;
import com.synerio.smartpos.manager.ICloudService;
import com.synerio.smartpos.manager.app.AppManager;
import com.synerio.smartpos.manager.system.Network2;
import com.synerio.smartpos.manager.system.SystemManager;
import com.synerio.smartpos.manager.system.SystemUIOperate;

public class SystemServiceClient
{
    /* package */ ICloudService manager;
    /**
     * These ids are passed to getServiceBinder to pick a sub-service; each typed getter below uses
     * one of them.
     */
    private static final int APP_SERVICE_ID = 1;
    private static final int SYSTEM_SERVICE_ID = 2;
    private static final int DEVICE_SERVICE_ID = 5;
    private static final int CARD_SERVICE_ID = 8;
    public static final int ERROR_FAILED = -1;
    public static final int SUCCESS = 0;
    public static final int ERROR_PARAM = -2;
    public static final int ERROR_NOT_SUPPORTED = -13;
    /**
     * Computed once at class load from device properties. It must stay declared above the two
     * model codes, because static fields initialize in textual order and the codes would otherwise
     * read 0.
     */
    private static final int MODEL_BASE = readModelCode();
    public static final int MODEL_CODE_A = MODEL_BASE + 200431;
    /**
     * Example: base 30000000 gives MODEL_CODE_A 30200431 and MODEL_CODE_B 302203161; the largest
     * base, 80000000, gives 802203161, still within int range.
     */
    public static final int MODEL_CODE_B = (MODEL_BASE + 220316) * 10 + 1;
    private Context context;

    final Object lock = new Object();
    private ServiceConnection connection = new SystemServiceConnection(this);
    @SuppressLint("StaticFieldLeak")
    private static SystemServiceClient instance;

    private SystemServiceClient() {
    }

    public static SystemServiceClient getInstance() {
        synchronized (SystemServiceClient.class) {
            if (instance == null) {
                instance = new SystemServiceClient();
            }
        }
        return instance;
    }

    /**
     * Needs the context set by init. A false result from bindService is logged and rethrown as
     * RuntimeException, which init and RebindRunnable catch.
     */
    final void bindSystemService() {
        Logger2.debug("start bind system service");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.synerio.possystemservice", "com.synerio.smartpos.systemservice.SystemInterfaceService"));
        boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!result) {
            Logger2.error("bind system service fail");
            throw new RuntimeException("bind system service fail");
        }
    }
    // Base of the model codes, chosen by the device type property (falls back to the product model)
    private static int readModelCode() {
        // ro.xgd.type is read with ro.product.model as its default, so the product model is used
        // only when the type is unset; a reflection failure yields null, which matches no branch.
        String modelCode = SystemProperties2.getPropertyOrDefault(
                "ro.xgd.type",
                SystemProperties2.getPropertyOrDefault("ro.product.model", ""));
        int baseCode = 0;
        // Only N5s is matched case-insensitively; any unmatched or null value leaves base 0, which
        // makes MODEL_CODE_A 200431.
        if ("N5s".equalsIgnoreCase(modelCode) || "N6".equals(modelCode)) {
            baseCode = 30000000;
        } else if ("N5".equals(modelCode)) {
            baseCode = 10000000;
        } else if ("N86".equals(modelCode)) {
            baseCode = 50000000;
        } else if ("N3".equals(modelCode)) {
            baseCode = 20000000;
        }else if ("F900".equals(modelCode)) {
            baseCode = 40000000;
        }else if ("N5PRO".equals(modelCode)) {
            baseCode = 60000000;
        }else if ("UN20".equals(modelCode)) {
            baseCode = 70000000;
        } else if("N82".equals(modelCode)){
            baseCode = 80000000;
        }

        return baseCode;
    }
    // Waits for the service connection before asking it for the binder of a sub-service
    private IBinder getBinder(int serviceId) throws RemoteException {
        ICloudService service;
        synchronized (lock) {
            // Loops so that a wake-up from a disconnect, which leaves manager null, goes back to
            // waiting.
            while (manager == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag and stops waiting; manager is still null, so the
                    // check below throws RemoteException.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            service = manager;
        }
        if (service == null) {
            throw new RemoteException("system service not connected");
        }
        return service.getServiceBinder(serviceId);
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        try {
            bindSystemService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ICloudService getSystemManager() {
        // Waits for at most one notification, so a wake-up from a disconnect returns null; callers
        // must handle null.
        synchronized (lock) {
            if (manager == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return manager;
    }

    public SystemManager getSystemInterface() {
        try {
            // Any RemoteException, including the one getBinder throws after an interrupt, becomes
            // a null return; the other three getters behave the same way.
            return SystemManager.SystemManagerStub.asInterface(getBinder(SYSTEM_SERVICE_ID));
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public AppManager getAppInterface() {
        try {
            return AppManager.AppManagerStub.asInterface(getBinder(APP_SERVICE_ID));
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public SystemUIOperate getDeviceInterface() {
        try {
            return SystemUIOperate.Stub.asInterface(getBinder(DEVICE_SERVICE_ID));
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Network2 getCardInterface() {
        try {
            return Network2.NetworkStub.asInterface(getBinder(CARD_SERVICE_ID));
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int transmit(int deviceType, byte[] paramIn, byte[] requestParam, byte[] responseParam) {
        int result = -1;
        // Reads manager once, without the lock or any wait. If it is not yet connected, or paramIn
        // or requestParam is null, the method returns ERROR_PARAM; a RemoteException returns -1.
        ICloudService service = manager;
        if (service != null&&paramIn!=null&&requestParam!=null) {
            try {
                result = service.process(deviceType, paramIn, responseParam, requestParam);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else
            result = ERROR_PARAM;
        return result;
    }
}
