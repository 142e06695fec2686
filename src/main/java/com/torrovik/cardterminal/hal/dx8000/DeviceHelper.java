package com.torrovik.cardterminal.hal.dx8000;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.utils.logger.Logger;
import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.beeper.UBeeper;
import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.led.ULed;
import com.usdk.apiservice.aidl.magreader.UMagReader;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.aidl.rfreader.URFReader;
import com.usdk.apiservice.aidl.serialport.USerialPort;
import com.usdk.apiservice.aidl.vectorprinter.UVectorPrinter;

/**
 * Binds the device service once and hands out its parts. bindService reports the bind through its
 * callback; the service listener is told when the service is connected, also when it is set after.
 */
public class DeviceHelper implements ServiceConnection {
    private static final String TAG = "DeviceHelper";
    private static final DeviceHelper INSTANCE = new DeviceHelper();

    private Context context;
    private UDeviceService deviceService;
    private BindCallback bindCallback;
    private ServiceReadyListener serviceListener;

    public interface BindCallback {
        void onSuccess();

        void onError();
    }

    public interface ServiceReadyListener {
        void onReady(UDeviceService service);
    }

    public static DeviceHelper me() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void bindService(BindCallback callback) {
        bindCallback = callback;
        Intent intent = new Intent(UDeviceService.ACTION);
        intent.setPackage(UDeviceService.PACKAGE);
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            Logger.instance().e(TAG, "bindService refused");
            callback.onError();
        }
    }

    public void setServiceListener(ServiceReadyListener listener) {
        serviceListener = listener;
        if (deviceService != null) listener.onReady(deviceService);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        deviceService = UDeviceService.Stub.asInterface(binder);
        if (deviceService == null) {
            Logger.instance().e(TAG, "no device service behind " + name);
            if (bindCallback != null) bindCallback.onError();
            return;
        }
        if (bindCallback != null) bindCallback.onSuccess();
        if (serviceListener != null) serviceListener.onReady(deviceService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.instance().e(TAG, "device service disconnected");
        deviceService = null;
    }

    private UDeviceService service() throws RemoteException {
        if (deviceService == null) throw new RemoteException("device service not bound");
        return deviceService;
    }

    public void register(boolean useEpay) throws RemoteException {
        service().register(useEpay);
    }

    public UDeviceManager getDeviceManager() throws RemoteException {
        return service().getDeviceManager();
    }

    public UBeeper getBeeper() throws RemoteException {
        return service().getBeeper();
    }

    public ULed getLed(String rfDeviceName) throws RemoteException {
        return service().getLed(rfDeviceName);
    }

    public UVectorPrinter getVectorPrinter() throws RemoteException {
        return service().getVectorPrinter();
    }

    public UPinpad getPinpad(KAPId kapId, int keySystem, String deviceName) throws RemoteException {
        return service().getPinpad(kapId, keySystem, deviceName);
    }

    public UMagReader getMagReader() throws RemoteException {
        return service().getMagReader();
    }

    public URFReader getRFReader(String deviceName) throws RemoteException {
        return service().getRFReader(deviceName);
    }

    public UICCpuReader getICCpuReader() throws RemoteException {
        return service().getICCpuReader();
    }

    /**
     * Null when the service is not bound or refuses the port; Serial reports that as a hardware
     * error when it opens.
     */
    public USerialPort getSerialPort(String deviceName) {
        try {
            return service().getSerialPort(deviceName);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }
}
