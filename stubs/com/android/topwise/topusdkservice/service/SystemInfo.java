// Stand-in for the terminal vendor's system information module (not served by any registry): the
// terminal's serial number and the versions of its kernel, hardware, SDK and security driver.
package com.android.topwise.topusdkservice.service;

import android.os.Build;

import com.topwise.cloudpos.aidl.system.AidlSystem;

public class SystemInfo extends AidlSystem.Stub {
    private final String serialNo;

    public SystemInfo() {
        this("T1" + Long.toString(Math.abs((long) Build.FINGERPRINT.hashCode()) % 100000000L));
    }

    public SystemInfo(String serialNo) {
        this.serialNo = serialNo;
    }

    @Override
    public String getSerialNo() {
        return serialNo;
    }

    @Override
    public String getAndroidKernelVersion() {
        return System.getProperty("os.version");
    }

    @Override
    public String getHardWireVersion() {
        return Build.HARDWARE;
    }

    @Override
    public String getCurSdkVersion() {
        return "1.0";
    }

    @Override
    public String getSecurityDriverVersion() {
        return "1.0";
    }
}
