package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

/**
 * @Description EMV核心接口
 */
@Deprecated
public interface LegacyEmvKernel {

    /**
     * 开始EMV交易流程
     *
     * @param config   交易配置
     * @param callback 交易回调
     * @return the int
     */
    int startEmvProcess(KernelConfig config, LegacyEmvCallback callback);

    void cancelEmvProcess();

    void abortEmvProcess();

    int initTermConfig(byte[] data);

    /**
     * 加载AID列表
     *
     * @param aids AID列表
     * @return the int
     */
    <T> int loadAids(List<T> aids);

    int loadTermConfigs(List<TerminalConfig> configs);

    int updateTermConfigs(List<TerminalConfig> configs);

    /**
     * 加载CAPK列表
     *
     * @param capks CAPK列表
     * @return the int
     */
    <T> int loadCapks(List<T> capks);

    /**
     * DataSource picks kernel (FROM_KERNEL) or card (FROM_CARD) as the origin of the value.
     */
    byte[] getTlv(byte[] tag, DataSource source);

    int setTlv(byte[] tag, byte[] value);

    /**
     * readCardData, startCardProcess and continueCardProcess each take a CardSource, where
     * FROM_ICC is contact and FROM_PICC is contactless, plus a LegacyEmvCallback.
     */
    int readCardData(CardSource source, LegacyEmvCallback callback);

    int startCardProcess(CardSource source, LegacyEmvCallback callback);

    int clearLog();

    int continueCardProcess(CardSource source, LegacyEmvCallback callback);

    /**
     * The amount is passed only as a String; this interface offers no numeric form.
     */
    void setAmount(String amount);

    void setTimeout(int timeout);

    void setPinEnabled(boolean enabled);

    void setOnlineEnabled(boolean enabled);

    void setForceOnline(boolean forceOnline);

    void onSetRemoveCardResponse();

    void setRecord(int index, EmvRecord2 record);

    void setFlags(boolean first, boolean second);

    void setRandomSelect(boolean randomSelect);

    /**
     * Returns void here, whereas EmvKernel.setStrictMode returns an int.
     */
    void setStrictMode(boolean enabled);

    void setAutoSelect(boolean autoSelect);

    void init();

    void release();

    /**
     * 签名数据验证。
     */
    boolean checkSignature(byte[] data);

    /**
     * 密钥验证。
     */
    boolean verifyKey(byte[] key, int length);

    String joinValues(String[] values);

    /**
     * Returns LegacyProcessStage, not the ProcessStage that EmvKernel uses.
     */
    LegacyProcessStage getProcessStage();

    void setCvmEnabled(boolean enabled);

    EmvKind getContactlessMode();

    boolean isInitialized();

    int getAidNum();

    int getCapkNum();

    List<AppConfig> getAidList();

    List<CardInfo2> getCapkList();

    int setKernelData(boolean flag, byte type, byte[] data);

    /**
     * 加载密钥列表
     *
     * @param keys 密钥列表
     * @return the int
     */
    <T> int loadKeyList(List<T> keys);

    /**
     * 加载回收密钥列表
     *
     * @param revokedKeys 回收密钥列表
     * @return the int
     */
    <T> int loadRevokedKeys(List<T> revokedKeys);

    void resetKernel();

    void clearCache();

    boolean checkTermData(byte[] data);

    boolean checkRecord(byte[] data, int length);

    int getLastError();

    int getPanLength();

    /**
     * Same return types as getAidList and getCapkList.
     */
    List<AppConfig> getAidEntries();

    List<CardInfo2> getCapkEntries();

    void setTxFlag(byte flag);

    int loadTlv(byte[] data);

    int getContactAac();

    void setAntennaLocation(com.dorvovan.oaf.apiv3.device.reader.AntennaLocation location);

    int setTlvEntry(byte type, byte[] value);

    void setLogEnabled(boolean enabled);

    /**
     * Returns an EmvRecord, whose arrays come back without copying.
     */
    EmvRecord getPayWaveResult();

    /**
     * Returns the device.reader CardInfo2, unlike getCapkList and getCapkEntries, which use the
     * emv package CardInfo2.
     */
    com.dorvovan.oaf.apiv3.device.reader.CardInfo2 getReaderParam();

    void setConfigFlags(ConfigFlags flags);

    void setRupayTransType(RupayTransType transType);
}
