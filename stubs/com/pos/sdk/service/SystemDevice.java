// Stand-in for the system settings binder of the terminal's device service.
package com.pos.sdk.service;

import com.pos.sdk.sys.FinishListener;
import com.pos.sdk.sys.SystemSettingService;
import com.pos.sdk.sys.TouchListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Knows the terminal's serial number and firmware, the idle timeout set and the packages
 * installed. getSystemInfoCode takes the ordinal of SystemSettingClient.SystemInfoType.
 */
public class SystemDevice extends SystemSettingService.SystemSettingServiceStub {
    private static final int INFO_SN = 0;
    private static final int INFO_VERSION_1902 = 4;

    private final String serialNumber;
    private final String firmware;
    private final Set<String> packages = new HashSet<>();
    private long idleTimeout;

    public SystemDevice(String serialNumber, String firmware) {
        this.serialNumber = serialNumber;
        this.firmware = firmware;
    }

    public synchronized long getIdleTimeout() {
        return idleTimeout;
    }

    @Override
    public boolean flush() {
        return true;
    }

    @Override
    public boolean installApk(String pkg) {
        return false;
    }

    @Override
    public void installApkWithListener(String pkg, FinishListener listener) throws android.os.RemoteException {
        if (listener != null) {
            listener.onError(-1, "install not supported");
        }
    }

    @Override
    public synchronized boolean setIdleTimeout(long timeout) {
        idleTimeout = timeout;
        return true;
    }

    @Override
    public synchronized boolean isPackageInstalled(String pkgName) {
        return packages.contains(pkgName);
    }

    @Override
    public void deletePackage(String pkgName, FinishListener listener) throws android.os.RemoteException {
        boolean removed;
        synchronized (this) {
            removed = packages.remove(pkgName);
        }
        if (listener != null) {
            if (removed) {
                listener.onFinish();
            } else {
                listener.onError(-1, "package not installed");
            }
        }
    }

    @Override
    public void reboot() {
    }

    @Override
    public boolean registerTouchListener(TouchListener listener) {
        return false;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void factoryReset() {
    }

    @Override
    public void clearUserData() {
    }

    @Override
    public String getSystemInfoCode(int type) {
        switch (type) {
            case INFO_SN:
                return serialNumber;
            case INFO_VERSION_1902:
                return "Firmware " + firmware;
            default:
                return null;
        }
    }
}
