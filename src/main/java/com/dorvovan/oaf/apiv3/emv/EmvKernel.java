package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

/**
 * <strong> emv core apis.</strong>
 */
public interface EmvKernel {

    void init();

    void release();

    boolean verifyData(byte[] data);

    boolean verifyKey(byte[] key, int length);

    /**
     * 加载AID列表
     *
     * @param aids AID列表
     * @return the int
     */
    <T> int loadAids(List<T> aids);

    /**
     * 加载CAPK列表
     *
     * @param capks CAPK列表
     * @return the int
     */
    <T> int loadCapks(List<T> capks);

    /**
     * @return aid number
     */
    int getAidNum();

    /**
     * @return the capk num
     */
    int getCapkNum();

    /**
     * @return the aid list
     */
    List<AppConfig> getAidList();

    /**
     * @return the capk list
     */
    List<CardInfo2> getCapkList();

    /**
     * 开始EMV交易流程
     *
     * @param config   交易配置
     * @param callback 交易回调
     * @return the int
     */
    int startEmvProcess(TransactionConfig config, EmvCallback callback);

    void cancelEmvProcess();

    void abortEmvProcess();

    int initTermConfig(byte[] data);

    int loadTermConfigs(List<TerminalConfig> configs);

    int updateTermConfigs(List<TerminalConfig> configs);

    int findTermConfig(TerminalConfig config, List<TerminalConfig> configs);

    /**
     * DataSource selects whether the value is read from the kernel (FROM_KERNEL) or from the card
     * (FROM_CARD).
     */
    byte[] getTlv(byte[] tag, DataSource source);

    int setTlv(byte[] tag, byte[] value);

    int clearLog();

    void setTimeout(int timeout);

    void setPinEnabled(boolean enabled);

    void setOnlineEnabled(boolean enabled);

    void setFlags(boolean first, boolean second);

    void setForceOnline(boolean forceOnline);

    void setRecord(int index, EmvRecord2 record);

    void onSetRemoveCardResponse();

    void setAutoSelect(boolean autoSelect);

    String joinValues(String[] values);

    void setCvmEnabled(boolean enabled);

    EmvKind getContactlessMode();

    CvmResult getCvmResult();

    boolean isInitialized();

    /**
     * Returns the device.reader CardInfo2, not the emv package CardInfo2 that getCapkList()
     * returns.
     */
    com.dorvovan.oaf.apiv3.device.reader.CardInfo2 getReaderParam();

    int setTlvEntry(byte type, byte[] value);

    void setTxFlag(byte flag);

    int loadTlv(byte[] data);

    int updateTlv(byte[] data);

    int setKernelId(byte kernelId);

    int getContactAac();

    void setAntennaLocation(com.dorvovan.oaf.apiv3.device.reader.AntennaLocation location);

    void setTermData(byte[] data);

    byte[] getTermData();

    /**
     * The RupayTransType code is a signed byte; 131 arrives as -125.
     */
    void setRupayTransType(RupayTransType transType);

    int setCardBrandData(EmvCardBrand brand, byte type, byte[] data);

    void setLogEnabled(boolean enabled);

    EmvRecord getEmvRecord();

    boolean isRunning();

    int putTlv(byte[] tag, byte[] value);

    byte[] getResultData();

    int setTransactionData(EmvTransactionData transactionData);

    /**
     * Returns ProcessStage, whereas LegacyEmvKernel returns LegacyProcessStage.
     */
    ProcessStage getProcessStage();

    /**
     * Returns an int status here, while LegacyEmvKernel.setStrictMode returns void.
     */
    int setStrictMode(boolean enabled);

    int setTagData(byte[] data, int length);

    /**
     * Unless changed, a new ConfigFlags carries 0x01 and 0x00.
     */
    void setConfigFlags(ConfigFlags flags);

    void setRandomSelect(boolean randomSelect);
}
