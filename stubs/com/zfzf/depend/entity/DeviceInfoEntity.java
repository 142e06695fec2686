// Stand-in for the device-info entity of the "com.zfzf.depend" payment SDK (not on any registry):
// what a reader implementation fills for PosManagerDelegate.onGetDeviceInfo.
package com.zfzf.depend.entity;

public class DeviceInfoEntity {
    private int deviceType;
    private String ksn;
    private int currentElePer;
    private String firmwareVer;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setCurrentElePer(int currentElePer) {
        this.currentElePer = currentElePer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }
}
