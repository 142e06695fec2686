package com.dorvovan.oaf.apiv3;

/**
 * 终端设备信息
 */
public class DeviceInfo {
    public String sn;
    public String buildType;
    public String osVersion;
    public String model;
    public String firmwareVersion;
    public String kernelVersion;
    public String sdkVersion;
    public String vendor;
    public boolean hasThk88;
    public ModuleVersions moduleVersions;
    public String firmwareFullVersion;

    public String getSn() {
        return sn;
    }

    public String getBuildType() {
        return buildType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getModel() {
        return model;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean hasThk88() {
        return hasThk88;
    }

    public ModuleVersions getModuleVersions() {
        return moduleVersions;
    }

    public String getFirmwareFullVersion() {
        return firmwareFullVersion;
    }
}
