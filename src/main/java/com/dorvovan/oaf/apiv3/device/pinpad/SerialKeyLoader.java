package com.dorvovan.oaf.apiv3.device.pinpad;

import com.obmelio.ddiinterface.Ddi;

/**
 * 从串口连接的密钥下载器接收主密钥写入内置密钥区
 */
final class SerialKeyLoader {
    private final boolean sm4;

    SerialKeyLoader(boolean sm4) {
        this.sm4 = sm4;
    }

    /**
     * @return 0 成功，-2 超时无下载器应答，-3 密钥校验失败
     */
    int loadKeyOverSerial(int port, int keyIndex) {
        return Ddi.ddi_innerkey_load_from_com(port, keyIndex, sm4 ? 1 : 0);
    }

    void cancel() {
        Ddi.ddi_innerkey_load_cancel();
    }
}
