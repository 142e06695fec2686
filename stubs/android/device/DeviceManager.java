// Stand-in for the i9100 firmware's device manager (android.device.DeviceManager, a framework
// class of the device, not in the tree, not served by a registry): the build number of the
// installed firmware, the default home app and the app started after boot.
package android.device;

import android.content.ComponentName;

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
}
