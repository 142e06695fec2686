/*
 * Keeps one process-wide connection to the terminal's device service and hands out typed AIDL
 * proxies for its hardware and payment modules. bindDeviceService starts an explicit bind. The
 * mConnection callbacks later store the service proxy and set isBind, or clear both when the
 * service goes away. Each getter asks the stored proxy for a module's binder and wraps it with
 * that module's Stub.asInterface. A getter returns null while no service is connected or when the
 * remote call fails. Binding completes asynchronously, so callers need isBind() to be true, not
 * just a true bind result, before the getters return anything.
 */
package com.torrovik.cardterminal.hal.t1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.utils.logger.Logger;
import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.buzzer.AidlBuzzer;
import com.topwise.cloudpos.aidl.camera.AidlCameraScanCode;
import com.topwise.cloudpos.aidl.cpucard.AidlCPUCard;
import com.topwise.cloudpos.aidl.decoder.AidlDecoderManager;
import com.topwise.cloudpos.aidl.emv.level2.AidlAmex;
import com.topwise.cloudpos.aidl.emv.level2.AidlEmvL2;
import com.topwise.cloudpos.aidl.emv.level2.AidlEntry;
import com.topwise.cloudpos.aidl.emv.level2.AidlPaypass;
import com.topwise.cloudpos.aidl.emv.level2.AidlPaywave;
import com.topwise.cloudpos.aidl.emv.level2.AidlPure;
import com.topwise.cloudpos.aidl.emv.level2.AidlQpboc;
import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.led.AidlLed;
import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.pedestal.AidlPedestal;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.psam.AidlPsam;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;
import com.topwise.cloudpos.aidl.serialport.AidlSerialport;
import com.topwise.cloudpos.aidl.shellmonitor.AidlShellMonitor;
import com.topwise.cloudpos.aidl.system.AidlSystem;

public class DeviceServiceManager {
    private static String TAG = "DeviceServiceManager";
    /**
     * The action plus an explicit package and class name make the intent resolve to this one
     * service component.
     */
    private static String DEVICE_SERVICE_PACKAGE_NAME = "com.android.topwise.topusdkservice";
    private static String DEVICE_SERVICE_CLASS_NAME = "com.android.topwise.topusdkservice.service.DeviceService";
    private static String ACTION_DEVICE_SERVICE = "topwise_cloudpos_device_service";


    /**
     * Volatile so that a thread passing the unlocked check in getInstance() sees a fully
     * constructed instance.
     */
    private static volatile DeviceServiceManager instance;

    /**
     * Creates the instance on first use; the second null check under the class lock stops two
     * threads that both passed the first check from creating two instances.
     */
    public static DeviceServiceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceServiceManager.class) {
                if (instance == null) {
                    instance = new DeviceServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * True only between onServiceConnected and a disconnect or successful unbind; it tracks the
     * live connection, not whether bindService accepted the request.
     */
    private volatile boolean isBind = false;

    public boolean isBind() {
        return isBind;
    }

    /**
     * Context from the last bindDeviceService call, used again by unBindDeviceService, so
     * unbinding goes through the context that bound.
     */
    private Context mContext;
    /**
     * Proxy to the device service; every getter reads it and treats null as not connected.
     */
    private AidlDeviceService mDeviceService;

    /**
     * Returns bindService's own answer, which only says whether the bind request was accepted; the
     * service proxy arrives later in onServiceConnected. Any exception from the bind is printed
     * and gives false. A second call replaces mContext with the new context.
     */
    public boolean bindDeviceService(Context context) {
        this.mContext = context;
        Intent intent = new Intent();
        intent.setAction(ACTION_DEVICE_SERVICE);
        intent.setClassName(DEVICE_SERVICE_PACKAGE_NAME,
                DEVICE_SERVICE_CLASS_NAME);
        try {
            boolean bindResult = mContext.bindService(intent, mConnection,
                    Context.BIND_AUTO_CREATE);
            Logger.instance().i(TAG, "bindResult = " + bindResult);
            return bindResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Failures are only logged, including a call before any bind while mContext is still null.
     * mDeviceService and isBind are reset once the unbind succeeds.
     */
    public void unBindDeviceService() {
        Logger.instance().i(TAG, "unBindDeviceService");
        try {
            mContext.unbindService(mConnection);
            mDeviceService = null;
            isBind = false;
        } catch (Exception e) {
            Logger.instance().i(TAG, "unbind DeviceService service failed : " + e);
        }
    }

    /**
     * The same connection object goes to bindService and unbindService, which Android needs in
     * order to match the unbind to the bind.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Runs once the bind completes; the proxy is stored before the volatile isBind is set, so
        // a thread that sees isBind true also finds the proxy.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.instance().i(TAG, "onServiceConnected");
            mDeviceService = AidlDeviceService.Stub.asInterface(service);
            Logger.instance().d(TAG, "gz mDeviceService" + mDeviceService);
            isBind = true;
            Logger.instance().i(TAG, "onServiceConnected" + "  :  " + mDeviceService);
        }

        // Called when the service process stops; the proxy is dropped so getters return null until
        // Android brings the service back and onServiceConnected runs again.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Logger.instance().i(TAG, "onServiceDisconnected");
            Logger.instance().i(TAG, "onServiceDisconnected" + "  :  " + mDeviceService);
            mDeviceService = null;
            isBind = false;
        }
    };

    /**
     * Same null-or-proxy rule as the other getters, but each step and any RemoteException are also
     * written to the logger.
     */
    public AidlSystem getSystemManager() {
        Logger.instance().i(TAG, "getSystemManager");
        try {
            if (mDeviceService != null) {
                Logger.instance().i(TAG, "mDeviceService != null");
                return AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
            }
        } catch (RemoteException e) {
            Logger.instance().i(TAG, "RemoteException e = " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
        Logger.instance().i(TAG, "return null");
        return null;
    }

    /**
     * Pattern shared by the getters below: a null proxy returns null at once, and a
     * RemoteException is printed and also gives null, so callers cannot tell a missing connection
     * from a failed call.
     */
    public AidlBuzzer getBuzzer() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlBuzzer.Stub
                    .asInterface(mDeviceService.getBuzzer());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlDecoderManager getDecoder() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlDecoderManager.Stub
                    .asInterface(mDeviceService.getDecoder());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlLed getLed() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlLed.Stub
                    .asInterface(mDeviceService.getLed());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * index is passed unchanged to the service to pick the pin pad; no range is checked here.
     */
    public AidlPinpad getPinpadManager(int index) {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlPinpad.Stub.asInterface(mDeviceService.getPinPad(index));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called right after bindDeviceService, this still gives null until the connection callback
     * has run.
     */
    public AidlPrinter getPrintManager() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlPrinter.Stub.asInterface(mDeviceService.getPrinter());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlICCard getICCardReader() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlICCard.Stub.asInterface(mDeviceService.getInsertCardReader());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlRFCard getRfCardReader() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlRFCard.Stub.asInterface(mDeviceService.getRFIDReader());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * slotNo goes straight to the service to pick the PSAM slot; which values are valid is decided
     * there.
     */
    public AidlPsam getPsamCardReader(int slotNo) {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlPsam.Stub.asInterface(mDeviceService.getPSAMReader(slotNo));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlMagCard getMagCardReader() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlMagCard.Stub.asInterface(mDeviceService.getMagCardReader());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlCPUCard getCPUCardReader() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlCPUCard.Stub.asInterface(mDeviceService.getCPUCard());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * index selects the serial port on the service side and is not checked here.
     */
    public AidlSerialport getSerialPort(int index) {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlSerialport.Stub.asInterface(mDeviceService.getSerialPort(index));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlShellMonitor getShellMonitor() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlShellMonitor.Stub.asInterface(mDeviceService.getShellMonitor());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlPedestal getPedestal() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlPedestal.Stub.asInterface(mDeviceService.getPedestal());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The level-2 getters from here on each fetch one kernel proxy through its own service call
     * and share the null and RemoteException handling above.
     */
    public AidlEmvL2 getEmvL2() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlEmvL2.Stub.asInterface(mDeviceService.getL2Emv());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlPure getL2Pure() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlPure.Stub.asInterface(mDeviceService.getL2Pure());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlPaypass getL2Paypass() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlPaypass.Stub.asInterface(mDeviceService.getL2Paypass());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlPaywave getL2Paywave() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlPaywave.Stub.asInterface(mDeviceService.getL2Paywave());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlEntry getL2Entry() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlEntry.Stub.asInterface(mDeviceService.getL2Entry());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlAmex getL2Amex() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlAmex.Stub.asInterface(mDeviceService.getL2Amex());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AidlQpboc getL2Qpboc() {
        try {
            if (mDeviceService == null) {
                return null;
            }
            return AidlQpboc.Stub.asInterface(mDeviceService.getL2Qpboc());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same contract as the other getters, written with an explicit else branch.
     */
    public AidlCameraScanCode getCameraManager() {
        try {
            if (mDeviceService == null) {
                return null;
            } else {
                return AidlCameraScanCode.Stub.asInterface(mDeviceService.getCameraManager());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }


}
