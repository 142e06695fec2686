package com.dorvovan.oaf.apiv3.device.pinpad;

import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

/**
 * 用密钥加密密钥（KEK）写入密文工作密钥
 */
final class InnerKeyWriter {
    private InnerKeyWriter() {
    }

    /**
     * @param kekIdx    加密工作密钥的主密钥索引
     * @param encKey    密文工作密钥
     * @param len       密钥长度（8 的倍数）
     * @param wkIdx     工作密钥存放索引
     * @param function  单向函数（OWF 为直接解密写入）
     * @return 0 成功
     */
    static int writeWorkKey(int kekIdx, byte[] encKey, int len, int wkIdx, OneWayFunction function) {
        if (function != null && function != OneWayFunction.OWF) {
            Logger2.error("writeWorkKey unsupported one-way function {}", function);
            return -1;
        }
        byte algorithm = (byte) (len == 8 ? 0x00 : len == 16 ? 0x01 : 0x02);
        byte[] checkValue = new byte[16];
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_update_wk(algorithm, kekIdx, wkIdx, (byte) 0, null, encKey, len, checkValue, checkValue.length);
        Ddi.ddi_innerkey_close();
        return ret;
    }
}
