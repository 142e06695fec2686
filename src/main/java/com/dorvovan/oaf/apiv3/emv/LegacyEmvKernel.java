/*
 * Declares a deprecated kernel interface driven by KernelConfig and LegacyEmvCallback. Besides
 * AID, CAPK and TLV access and two reader-limit setters, it has log and balance reads keyed by
 * CardSource. A set of set…Response methods takes the caller's replies. The AID and CAPK
 * operations come twice, once plain and once with a "new" prefix, as parallel groups.
 */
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
    int startProcess(KernelConfig config, LegacyEmvCallback callback);

    void cancelProcess();

    void cancelAndReset();

    int setTermConfig(byte[] data);

    /**
     * 加载AID列表
     *
     * @param aids AID列表
     * @return the int
     */
    <T> int setAidList(List<T> aids);

    /**
     * setReaderLimits1 and setReaderLimits2 take the same TerminalConfig list type, so their
     * signatures alone do not tell them apart.
     */
    int setReaderLimits1(List<TerminalConfig> configs);

    int setReaderLimits2(List<TerminalConfig> configs);

    /**
     * 加载CAPK列表
     *
     * @param capks CAPK列表
     * @return the int
     */
    <T> int setCapkList(List<T> capks);

    byte[] getTlv(byte[] tag, DataSource source);

    int setTlv(byte[] tag, byte[] value);

    /**
     * readEcLog, readEcLoadLog and getEcBalance each take a CardSource, where
     * FROM_ICC is contact and FROM_PICC is contactless, plus a LegacyEmvCallback.
     */
    int readEcLog(CardSource source, LegacyEmvCallback callback);

    int readEcLoadLog(CardSource source, LegacyEmvCallback callback);

    int clearLog();

    int getEcBalance(CardSource source, LegacyEmvCallback callback);

    /**
     * The amount is passed as a String, not a number.
     */
    void setRequestAmountResponse(String amount);

    void setSelAppResponse(int timeout);

    void setConfirmEcSwitchResponse(boolean enabled);

    void setConfirmCardNoResponse(boolean enabled);

    void setCertVerifyResponse(boolean forceOnline);

    void setRemoveCardResponse();

    /**
     * Takes the same int index and EmvRecord2 pair as EmvKernel.onSetOnlineProcResponse.
     */
    void setOnlineProcResponse(int index, EmvRecord2 record);

    void setPinInputResponse(boolean first, boolean second);

    void setReadCardAgainResponse(boolean randomSelect);

    void setAfterFinalSelectedAppResponse(boolean enabled);

    void setPromptResponse(boolean autoSelect);

    void delAllAid();

    void delAllCapk();

    /**
     * 签名数据验证。
     */
    boolean delOneAid(byte[] data);

    /**
     * 密钥验证。
     */
    boolean delOneCapk(byte[] key, int length);

    String buildTlvFromTags(String[] values);

    /**
     * Reports its result as a LegacyProcessStage value rather than an int code.
     */
    LegacyProcessStage getQpbocErrorCode();

    void setEmvDebugLog(boolean enabled);

    EmvKind getContactlessMode();

    boolean isSignNeeded();

    int getAidCount();

    int getCapkCount();

    List<AppConfig> getAidList();

    /**
     * Uses this package's CardInfo2, while buildReaderCardInfo returns the reader package's
     * CardInfo2.
     */
    List<CardInfo2> getCapkList();

    /**
     * Takes an extra boolean before the type and data that EmvKernel.selectAidFirst takes.
     */
    int selectAidFirst(boolean flag, byte type, byte[] data);

    /**
     * 加载密钥列表
     *
     * @param keys 密钥列表
     * @return the int
     */
    <T> int newSetAidList(List<T> keys);

    /**
     * 加载回收密钥列表
     *
     * @param revokedKeys 回收密钥列表
     * @return the int
     */
    <T> int newSetCapkList(List<T> revokedKeys);

    /**
     * Together with newSetAidList and newSetCapkList above, the new-prefixed methods match the
     * plain AID and CAPK methods one for one, from setAidList through getCapkList, with the same
     * parameter and return types.
     */
    void newDelAllAid();

    void newDelAllCapk();

    boolean newDelOneAid(byte[] data);

    boolean newDelOneCapk(byte[] data, int length);

    int newGetAidCount();

    int newGetCapkCount();

    List<AppConfig> newGetAidList();

    List<CardInfo2> newGetCapkList();

    void setPureImplOptions(byte flag);

    int setPureKernelCapab(byte[] data);

    int setContactAac();

    /**
     * Takes the reader package's AntennaLocation, the same type that EmvKernel.setReaderMode
     * takes.
     */
    void setReaderType(com.dorvovan.oaf.apiv3.device.reader.AntennaLocation location);

    int appendPureAidIntoKernel(byte type, byte[] value);

    void setMbcardCertSupport(boolean enabled);

    EmvRecord getPayWaveResult();

    com.dorvovan.oaf.apiv3.device.reader.CardInfo2 buildReaderCardInfo();

    void setRupayParameter(ConfigFlags flags);

    /**
     * RupayTransType codes are bytes: RUPAY_TRANSTYPE_CASHBACK is 9 and RUPAY_TRANSTYPE_VOID is
     * 52.
     */
    void setRupayTransType(RupayTransType transType);
}
