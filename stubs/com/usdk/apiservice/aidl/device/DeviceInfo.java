// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the device's identity.
package com.usdk.apiservice.aidl.device;

public class DeviceInfo {
    private final String model;
    private final String serialNo;
    private final String firmwareVersion;
    private final String kernelVersion;
    private final String osVersion;

    public DeviceInfo(String model, String serialNo, String firmwareVersion, String kernelVersion, String osVersion) {
        this.model = model;
        this.serialNo = serialNo;
        this.firmwareVersion = firmwareVersion;
        this.kernelVersion = kernelVersion;
        this.osVersion = osVersion;
    }

    public String getModel() {
        return model;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getAndroidKernelVersion() {
        return kernelVersion;
    }

    public String getAndroidOSVersion() {
        return osVersion;
    }
}
