package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 应用数据
 */
public class AppData {

    /**
     * appId
     */
    private byte[] appId;

    /**
     * appLabel
     */
    private byte[] appLabel;

    /**
     * appVersion
     */
    private byte[] appVersion;

    /**
     * 获取应用id
     *
     * @return appId
     */
    public byte[] getAppId() {
        // The array reference is handed out and taken in without copying, so editing it afterwards
        // changes this object.
        return appId;
    }

    /**
     * 设置应用id
     *
     * @param appId appId
     */
    public void setAppId(byte[] appId) {
        // Null is accepted and no length check is made.
        this.appId = appId;
    }

    /**
     * 获取应用标签
     *
     * @return appLabel
     */
    public byte[] getAppLabel() {
        return appLabel;
    }

    /**
     * 设置应用标签
     *
     * @param appLabel appLabel
     */
    public void setAppLabel(byte[] appLabel) {
        this.appLabel = appLabel;
    }

    /**
     * 获取应用版本号
     *
     * @return appVersion
     */
    public byte[] getAppVersion() {
        return appVersion;
    }

    /**
     * 设置应用版本号
     *
     * @param appVersion appVersion
     */
    public void setAppVersion(byte[] appVersion) {
        this.appVersion = appVersion;
    }

}
