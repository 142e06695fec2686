package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 配置标志
 */
public class ConfigFlags {

    /**
     * 主标志，默认 0x01
     */
    byte primaryFlag = 0x01;
    /**
     * 次标志，默认 0x00
     */
    byte secondaryFlag = 0x00;

    /**
     * 获取主标志。
     */
    public byte getPrimaryFlag() {
        // A new instance carries 0x01 and 0x00 until a setter changes them.
        return primaryFlag;
    }

    /**
     * 设置主标志
     *
     * @param primaryFlag 主标志
     */
    public void setPrimaryFlag(byte primaryFlag) {
        // Any byte value is accepted; there is no range check.
        this.primaryFlag = primaryFlag;
    }

    /**
     * 获取次标志。
     */
    public byte getSecondaryFlag() {
        return secondaryFlag;
    }

    /**
     * 设置次标志
     *
     * @param secondaryFlag 次标志
     */
    public void setSecondaryFlag(byte secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
    }
}
