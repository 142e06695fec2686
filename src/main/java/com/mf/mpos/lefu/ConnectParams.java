/*
 * Link settings passed to ConfigListener.onConfig; the connection type starts as
 * PosConstants.ConnectType.BLUETOOTH, while address and device name stay null until set.
 */
package com.mf.mpos.lefu;

import com.mf.mpos.pub.PosConstants;

public class ConnectParams
{
    private String address;
    private String deviceName;
    /**
     * Non-null by default, but setLinkType stores any value without checking, including null.
     */
    private PosConstants.ConnectType linkType = PosConstants.ConnectType.BLUETOOTH;

    public void setLinkType(PosConstants.ConnectType linkType)
    {
        this.linkType = linkType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public PosConstants.ConnectType getLinkType() {
        return this.linkType;
    }

    public String getAddress() {
        return this.address;
    }

    public String getDeviceName() {
        return this.deviceName;
    }
}
