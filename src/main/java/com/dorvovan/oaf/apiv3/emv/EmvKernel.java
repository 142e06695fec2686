/*
 * Declares the calls a caller makes on an EMV kernel. It fills and clears the AID and CAPK tables,
 * starts a transaction with a TransactionConfig and an EmvCallback, cancels or aborts it, and
 * reads and writes TLV tags. A set of onSet…Response methods is named after events on EmvCallback.
 * Many methods return an int whose values are not defined here.
 */
package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

/**
 * <strong> emv core apis.</strong>
 */
public interface EmvKernel {

    void delAllAid();

    void delAllCapk();

    boolean delOneAid(byte[] data);

    /**
     * The length is a separate argument, so nothing in the signature ties it to key.length.
     */
    boolean delOneCapk(byte[] key, int length);

    /**
     * 加载AID列表
     *
     * @param aids AID列表
     * @return the int
     */
    <T> int setAidParaList(List<T> aids);

    /**
     * 加载CAPK列表
     *
     * @param capks CAPK列表
     * @return the int
     */
    <T> int setCapkList(List<T> capks);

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

    int setPaywaveDrl(List<TerminalConfig> configs);

    int setExpresspayDrl(List<TerminalConfig> configs);

    /**
     * This overload takes one TerminalConfig next to the list, where the form above takes only the
     * list.
     */
    int setExpresspayDrl(TerminalConfig config, List<TerminalConfig> configs);

    /**
     * DataSource picks where the tag is read from, either FROM_KERNEL or FROM_CARD.
     */
    byte[] getTlv(byte[] tag, DataSource source);

    int setTlv(byte[] tag, byte[] value);

    int clearLog();

    void onSetSelAppResponse(int timeout);

    void onSetTransInitBeforeGPOResponse(boolean enabled);

    void onSetConfirmCardNoResponse(boolean enabled);

    void onSetPinInputResponse(boolean first, boolean second);

    void setRupayForceOnline(boolean forceOnline);

    void onSetOnlineProcResponse(int index, EmvRecord2 record);

    void onSetRemoveCardResponse();

    void onSetPromptResponse(boolean autoSelect);

    String getTlvList(String[] values);

    void setEmvDebugLog(boolean enabled);

    EmvKind getContactlessMode();

    CvmResult getCvmResult();

    boolean isSignNeed();

    /**
     * Returns the reader package's CardInfo2, a different type from this package's CardInfo2 that
     * getCapkList returns.
     */
    com.dorvovan.oaf.apiv3.device.reader.CardInfo2 getReaderParam();

    int selectAidFirst(byte type, byte[] value);

    void setPureImplOptions(byte flag);

    int setPureKernelCapab(byte[] data);

    int setPureMtol(byte[] data);

    int setPureTransTypeValueForAat(byte kernelId);

    int setContactAac();

    void setReaderMode(com.dorvovan.oaf.apiv3.device.reader.AntennaLocation location);

    void setJcbTip(byte[] data);

    byte[] getJcbTip();

    /**
     * Each RupayTransType constant carries a byte code: RUPAY_TRANSTYPE_REFUND is 32 and
     * RUPAY_TRANSTYPE_OTHER is -1.
     */
    void setRupayTransType(RupayTransType transType);

    int contactlessAppendAidIntoKernel(EmvCardBrand brand, byte type, byte[] data);

    void setMbcardCertSupport(boolean enabled);

    EmvRecord getPayWaveResult();

    boolean isPagoBancomatBTS();

    int setDigitBancomatKernelId(byte[] tag, byte[] value);

    byte[] getContactlessKernelId();

    int setRupayServiceParam(EmvTransactionData transactionData);

    /**
     * The result is one of ENUM_UNKNOW, ENUM_GPO or ENUM_TERMINAL.
     */
    ProcessStage getBancomatSwitchInterface();

    int enableMbcardCertSupport(boolean enabled);

    int setOfflineEncipherPinPkData(byte[] data, int length);

    /**
     * A new ConfigFlags holds primaryFlag 0x01 and secondaryFlag 0x00 until its setters change
     * them.
     */
    void setRupayParameter(ConfigFlags flags);

    void onSetContactlessTapCardResponse(boolean randomSelect);
}
