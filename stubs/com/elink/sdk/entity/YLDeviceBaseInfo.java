// Stand-in for the card-reader SDK "com.elink.sdk" (not in the tree, not served by a registry):
// only the members the project's adapter uses.
package com.elink.sdk.entity;

import com.elink.sdk.enums.YLChannel;

public class YLDeviceBaseInfo {
    private YLChannel deviceChannel;
    private String deviceName;
    private String deviceIndentifier;

    public void setDeviceChannel(YLChannel deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceIndentifier(String deviceIndentifier) {
        this.deviceIndentifier = deviceIndentifier;
    }

    public String getDeviceIndentifier() {
        return deviceIndentifier;
    }
}
