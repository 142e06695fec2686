package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

/**
 * @Description EMV交易数据
 */
public class EmvTransactionData {

    /**
     * IC card data
     */
    private byte[] iccData;

    /**
     * PAN数据
     */
    private byte[] panData;

    /**
     * 磁道数据
     */
    private byte[] trackData;

    /**
     * Cryptogram data
     */
    private byte[] cryptogramData;

    /**
     * App data
     */
    private AppData appData;

    /**
     * tag标签数据列表
     */
    private List<TagInfo> tagInfos;

    /**
     * 获取IC card data
     *
     * @return iccData
     */
    public byte[] getIccData() {
        // Every field starts null and getters return it unchanged, so callers must handle null for
        // anything not yet set.
        return iccData;
    }

    /**
     * 设置IC card data
     *
     * @param iccData iccData
     */
    public void setIccData(byte[] iccData) {
        // The array is kept by reference; later edits by the caller change this object.
        this.iccData = iccData;
    }

    /**
     * 获取pan数据
     *
     * @return panData pan数据
     */
    public byte[] getPanData() {
        return panData;
    }

    /**
     * 设置pan数据
     *
     * @param panData panData
     */
    public void setPanData(byte[] panData) {
        this.panData = panData;
    }

    /**
     * 获取磁道数据
     *
     * @return trackData 磁道数据
     */
    public byte[] getTrackData() {
        return trackData;
    }

    /**
     * 设置磁道数据
     *
     * @param trackData trackData
     */
    public void setTrackData(byte[] trackData) {
        this.trackData = trackData;
    }

    /**
     * 获取cryptogramData
     *
     * @return cryptogramData
     */
    public byte[] getCryptogramData() {
        return cryptogramData;
    }

    /**
     * 设置cryptogramData
     *
     * @param cryptogramData cryptogramData
     */
    public void setCryptogramData(byte[] cryptogramData) {
        this.cryptogramData = cryptogramData;
    }

    /**
     * 获取app data
     *
     * @return appData
     */
    public AppData getAppData() {
        return appData;
    }

    /**
     * 设置APP data
     *
     * @param appData appData
     */
    public void setAppData(AppData appData) {
        this.appData = appData;
    }

    /**
     * 获取taginfos
     *
     * @return tagInfos
     */
    public List<TagInfo> getTagInfos() {
        // Returns the same list that was set, not a copy; adding or removing entries changes this
        // object.
        return tagInfos;
    }

    /**
     * 设置taginfos
     *
     * @param tagInfos tagInfos
     */
    public void setTagInfos(List<TagInfo> tagInfos) {
        // Null and empty lists are both stored as given.
        this.tagInfos = tagInfos;
    }

}
