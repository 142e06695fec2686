/*
 * Code, address and name of a device, delivered through DeviceListener.onDeviceInfo; each field is
 * null until its setter runs, and getters return it unchanged.
 */
package com.mf.mpos.lefu;

public class DeviceInfo
{
    private String code;
    private String address;
    private String name;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public String getAddress() {
        return this.address;
    }
}
