package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 卡品牌列表
 */
public enum EmvCardBrand {
    /**
     * {@code visa.}
     */
    EMV_CARD_BRAND_VISA,
    /**
     * {@code master.}
     */
    EMV_CARD_BRAND_MASTER,
    /**
     * {@code America Express.}
     */
    EMV_CARD_BRAND_AMEX,
    /**
     * {@code RuPay}
     */
    EMV_CARD_BRAND_RUPAY,
    /**
     * {@code 银联}
     */
    EMV_CARD_BRAND_UNIONPAY,
    /**
     * {@code DPAS.}
     */
    EMV_CARD_BRAND_DPAS,
    /**
     * {@code JCB.}
     */
    EMV_CARD_BRAND_JCB,
    /**
     * {@code Pure.}
     */
    EMV_CARD_BRAND_PURE,
    /**
     * {@code MB.}
     */
    EMV_CARD_BRAND_MB,
    /**
     * {@code MIR.}
     */
    EMV_CARD_BRAND_MIR
}
