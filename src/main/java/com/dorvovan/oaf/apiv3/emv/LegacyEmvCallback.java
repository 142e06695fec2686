package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

/**
 * emv交易回调接口
 */
@Deprecated
public interface LegacyEmvCallback {
    /**
     * EMV交易开始
     */
    void onStart();

    /**
     * 请求联机
     */
    void onRequestOnline();

    /**
     * 提示移卡
     */
    void onRemoveCard();

    /**
     * 卡片信息
     *
     * @param cardInfo 卡信息
     */
    void onCardInfo(com.dorvovan.oaf.apiv3.device.reader.CardInfo2 cardInfo);

    /**
     * 请求输入金额
     */
    void onRequestAmount();

    /**
     * 交易流程结束
     */
    void onProcessFinish();

    /**
     * 密码输入结果
     *
     * @param success      是否成功
     * @param bytValueBlen 密码位数
     */
    void onPinResult(boolean success, int bytValueBlen);

    /**
     * 应用选择
     *
     * @param list         应用列表
     * @param listTagvalue 应用TLV数据
     * @param buMagFlag    标志
     */
    void onAppSelect(List<String> list, List<EmvTlvRecord> listTagvalue, boolean buMagFlag);

    /**
     * 交易状态
     *
     * @param bytType 状态
     */
    void onStatus(EmvStatus bytType);

    /**
     * 提示信息
     *
     * @param type 类型
     * @param msg  展示信息
     */
    void onPrompt(String type, String msg);

    /**
     * 重新读卡
     */
    void onReadCardAgain();

    /**
     * 交易结果返回
     *
     * @param status      状态码
     * @param transResult 交易结果
     */
    void onOutcome(int status, EmvOutcome transResult);

}
