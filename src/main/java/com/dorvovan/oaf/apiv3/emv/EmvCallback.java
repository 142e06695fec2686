package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

/**
 * emv交易回调接口
 */
public interface EmvCallback {

    /**
     * 交易结果返回
     *
     * @param status  状态码
     * @param outcome 交易结果
     */
    void onOutcome(int status, EmvOutcome outcome);

    /**
     * 应用选择
     *
     * @param appNames 应用列表
     * @param records  应用TLV数据
     * @param flag     标志
     */
    void onAppSelect(List<String> appNames, List<EmvTlvRecord> records, boolean flag);

    /**
     * 请求联机
     */
    void onRequestOnline();

    /**
     * 密码输入结果
     *
     * @param success   是否成功
     * @param pinLength 密码位数
     */
    void onPinResult(boolean success, int pinLength);

    /**
     * 卡片信息
     *
     * @param cardInfo 卡信息
     */
    void onCardInfo(com.dorvovan.oaf.apiv3.device.reader.CardInfo2 cardInfo);

    /**
     * 交易状态
     *
     * @param status 状态
     */
    void onStatus(EmvStatus status);

    /**
     * 请求输入金额
     */
    void onRequestAmount();

    /**
     * 提示移卡
     */
    void onRemoveCard();

    /**
     * 交易流程结束
     */
    void onProcessFinish();

}
