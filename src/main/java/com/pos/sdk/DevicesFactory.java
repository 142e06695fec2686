/*
 * Keeps one process-wide binding to a remote device service and hands the resulting DeviceSet to
 * callers. connect either answers at once from an existing set, or stores the callback as pending
 * and binds by package and action. onServiceConnected builds the set and fires the pending
 * callback once, while onServiceDisconnected clears the set and binds again. After a successful
 * bind, a package-install receiver also calls connect when the service package appears.
 * getInstance returns the set synchronously. connect and the connection callbacks change the
 * static state under lock.
 */
package com.pos.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import callback.DeviceCallback;

import java.util.Objects;

public class DevicesFactory {

    private static final String TAG = "DevicesFactory";

    private static final Object lock = new Object();
    private static final String servicePackage = new String(Base64.decode("Y29tLmNlbnRlcm0uc21hcnRwb3NzZXJ2aWNl",Base64.NO_WRAP));
    private static final ServiceConnection connection;

    static {
        // Created once and shared by every bind and unbind; unbindService needs this same instance
        // to release the binding.
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (lock) {
                    deviceSet = null;
                    Log.w(TAG, "Service disconnected, re-connecting...");
                    // Java monitors are reentrant, so connect can take lock again here. The
                    // cleared set sends it down the bind branch with the still-pending callback.
                    connect(appContext,pendingCallback);
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                synchronized (lock) {
                    deviceSet = new DeviceSet(IDeviceManager.IDeviceManagerStub.asInterface(service));
                    if(pendingCallback != null) {
                        // Fired once and then cleared, so a later reconnection does not report to
                        // the same callers again.
                        pendingCallback.onFinish(deviceSet);
                        pendingCallback = null;
                    }
                }
            }
        };
    }

    /**
     * Volatile so that getInstance, polling on a worker thread, sees the set written by the
     * connection callback.
     */
    private static volatile DeviceSet deviceSet = null;
    private static volatile DeviceCallback<DeviceSet> pendingCallback;
    private static Context appContext;
    /**
     * True only after bindService returned true; disconnect uses it to decide whether anything
     * must be unbound.
     */
    private static boolean bound = false;

    /**
     * 外置服务连接接口
     */
    public static void connect(Context context, DeviceCallback<DeviceSet> callback) {
        Objects.requireNonNull(context,"Context can't be null");
        //已经连接
        synchronized (lock) {
            // A set whose manager is null counts as not connected and leads to a new bind.
            if(deviceSet != null && deviceSet.getDeviceManager() != null) {
                if(callback != null) {
                    callback.onFinish(deviceSet);
                }
            } else {
                appContext = context.getApplicationContext();
                Intent intent = new Intent();
                intent.setPackage(servicePackage);
                intent.setAction("com.pos.sdk.device");
                // A bind is already pending, so the new callback is chained after the earlier one.
                // For example, A then B before the service connects gives onFinish to A, then B;
                // onError reports -1 to both whatever code it gets.
                if(pendingCallback != null) {
                    final DeviceCallback<DeviceSet> last = pendingCallback;
                    pendingCallback = new DeviceCallback<DeviceSet>() {
                        @Override
                        public void onFinish(DeviceSet deviceSet) {
                            last.onFinish(deviceSet);
                            if(callback != null) {
                                callback.onFinish(deviceSet);
                            }
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            last.onError(-1,msg);
                            if(callback != null) {
                                callback.onError(-1,msg);
                            }
                        }
                    };
                } else {
                    pendingCallback = callback;
                }
                // On failure only this call's callback gets -2, and pendingCallback keeps what was
                // stored above.
                if(appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    bound = true;
                    registerPackageReceiver(appContext);
                } else {
                    bound = false;
                    //服务未安装
                    if(callback != null) {
                        callback.onError(-2, "SDK NOT FOUND");
                    }
                }
            }
        }
    }

    /**
     * 断开连接，释放资源
     */
    public static void disconnect() {
        // Does nothing unless connect has set appContext. The service and the package receiver
        // are released only when the bind succeeded, as only then were they bound and registered.
        // Clearing the set makes getInstance stop returning it.
        if(appContext != null) {
            if(bound) {
                appContext.unbindService(connection);
                appContext.unregisterReceiver(packageReceiver);
            }
            bound = false;
            deviceSet = null;
            appContext = null;
        }
    }

    /**
     * 监听服务应用的安装
     */
    private static class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without data give an empty name, which passes the startsWith test below.
            String packageName = intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart();
            Log.d(TAG, "Action:" + action + ">>>PackageName:" + packageName);
            if (servicePackage.equals(packageName) || servicePackage.startsWith(packageName)) {
                Log.d(TAG, ">>" + packageName + ">>服务安装完成，正在绑定服务...");
                connect(appContext, pendingCallback);
            }
        }
    }

    private static PackageReceiver packageReceiver;

    private static void registerPackageReceiver(Context context){
        Log.d(TAG, "注册应用安装广播");
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addDataScheme("package");
        // One receiver instance is kept, so disconnect unregisters the same object that was
        // registered.
        if(packageReceiver == null){
            packageReceiver = new PackageReceiver();
        }
        // RECEIVER_EXPORTED lets broadcasts sent by the system, such as package additions, reach
        // the receiver.
        context.registerReceiver(packageReceiver, packageFilter, Context.RECEIVER_EXPORTED);
    }

    private DevicesFactory(){}

    /**
     * 获取设备实例
     */
    public static DeviceSet getInstance() {
        // Blocks while a bind is in progress. ServiceConnection callbacks arrive on the main
        // thread, so the main thread does not wait for a connection that cannot arrive meanwhile.
        if(deviceSet != null)
            return deviceSet;
        if(bound && Looper.myLooper() != Looper.getMainLooper()) {
            int retry = 0;
            // The pre-increment stops at 1100, so the body runs 1099 times: about 11 seconds of 10
            // ms sleeps before giving up.
            while(++retry < 1100) {
                SystemClock.sleep(10);
                if(deviceSet != null) {
                    return deviceSet;
                }
            }
        }
        // Also reached at once when no bind has succeeded, or when called on the main thread
        // without a set.
        throw new RuntimeException("Please call DevicesFactory.create() first.");
    }

}
