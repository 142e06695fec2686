// Stand-in for the i9100 firmware's device manager (android.device.DeviceManager, a framework
// class of the device, not in the tree, not served by a registry): the build number of the
// installed firmware, the default home app, the app started after boot and the apps installed
// from a file (named after the file) through it.
package android.device;

import android.content.ComponentName;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DeviceManager {
    /** Build number of the firmware installed on this device. */
    private static final int FIRMWARE_BUILD = 20;

    private static ComponentName launcher;
    private static ComponentName autoRunning;
    private static int autoRunningDelayMs;

    public int getVersionCode() {
        return FIRMWARE_BUILD;
    }

    public boolean setDefaultLauncher(ComponentName component) {
        if (component == null) {
            return false;
        }
        synchronized (DeviceManager.class) {
            launcher = component;
        }
        return true;
    }

    public void setAutoRunningApp(ComponentName component, int delayMs) {
        synchronized (DeviceManager.class) {
            autoRunning = component;
            autoRunningDelayMs = delayMs;
        }
    }

    private static final Set<String> installed = new HashSet<>();

    /** Installs the apk at path; the observer gets 1 when done, -3 (invalid uri) for a missing file. */
    public void installApplication(String path, boolean silent, IPackageInstallObserver observer) throws RemoteException {
        File apk = new File(path);
        String packageName = apk.getName().replaceFirst("\\.apk$", "");
        int code;
        synchronized (DeviceManager.class) {
            if (apk.isFile()) {
                installed.add(packageName);
                code = 1;
            } else {
                code = -3;
            }
        }
        if (observer != null) {
            observer.packageInstalled(packageName, code);
        }
    }

    /** Removes an installed package; the observer gets 1 when removed, -1 when it was not installed. */
    public void uninstallApplication(String packageName, boolean keepData, IPackageDeleteObserver observer) throws RemoteException {
        int code;
        synchronized (DeviceManager.class) {
            code = installed.remove(packageName) ? 1 : -1;
        }
        if (observer != null) {
            observer.packageDeleted(packageName, code);
        }
    }
}
