// Stand-in for the i9100 firmware's device manager (android.device.DeviceManager, a framework
// class of the device, not in the tree, not served by a registry): the build number of the
// installed firmware.
package android.device;

public class DeviceManager {
    /** Build number of the firmware installed on this device. */
    private static final int FIRMWARE_BUILD = 20;

    public int getVersionCode() {
        return FIRMWARE_BUILD;
    }
}
