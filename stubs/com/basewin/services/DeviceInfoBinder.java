// Stand-in for the P2000L vendor SDK's device information wrapper.
package com.basewin.services;

public class DeviceInfoBinder {
    private final String deviceType;
    private final String sn;
    private final String systemVersion;
    private final String sdkVersion;
    private final String vendorName;

    public DeviceInfoBinder(String deviceType, String sn, String systemVersion, String sdkVersion, String vendorName) {
        this.deviceType = deviceType;
        this.sn = sn;
        this.systemVersion = systemVersion;
        this.sdkVersion = sdkVersion;
        this.vendorName = vendorName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getSN() {
        return sn;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getSDKVersion() {
        return sdkVersion;
    }

    public String getVName() {
        return vendorName;
    }
}
