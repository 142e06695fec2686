package com.dorvovan.oaf.apiv3.emv;

public enum RupayTransType {

    /**
     * {@code 一般商品}
     */
    RUPAY_TRANSTYPE_GOODS((byte) 0),
    /**
     * {@code 现金交易}
     */
    RUPAY_TRANSTYPE_CASH((byte) 1),
    /**
     * {@code 返现}
     */
    RUPAY_TRANSTYPE_CASHBACK((byte) 9),
    /**
     * {@code 退货}
     */
    RUPAY_TRANSTYPE_REFUND((byte) 32),
    /**
     * {@code 充值}
     */
    RUPAY_TRANSTYPE_MONEYADD((byte) 40),
    /**
     * {@code 账户余额查询}
     */
    RUPAY_TRANSTYPE_BALANCEENQUIRY((byte) 49),
    /**
     * {@code 作废}
     */
    RUPAY_TRANSTYPE_VOID((byte) 52),
    /**
     * {@code 服务创建}
     */
    RUPAY_TRANSTYPE_SERVICECREATION((byte) 131),
    /**
     * {@code Other}
     */
    RUPAY_TRANSTYPE_OTHER((byte) -1);

    private final byte tranType;

    RupayTransType(byte tranType) {
        this.tranType = tranType;
    }

    /**
     * 获取Rupay交易类型
     *
     * @return the tran type
     */
    public byte getTranType() {
        // The code is a signed byte: SERVICECREATION returns -125 and OTHER returns -1. Mask with
        // 0xFF to read 131 and 255.
        return tranType;
    }
}
