package com.dorvovan.oaf.apiv3.device.pinpad;

import com.obmelio.ddiinterface.Ddi;

/**
 * AES DUKPT（及其 TDEA 工作密钥）运算：按组号/索引选择 DUKPT 密钥，由底层派生工作密钥
 */
final class DukptCrypto {
    private DukptCrypto() {
    }

    private static int group(int keyIdx) {
        return keyIdx < 10 ? 0 : 1;
    }

    private static int index(int keyIdx) {
        return keyIdx < 10 ? keyIdx : keyIdx - 10;
    }

    static int injectAesDukptKey(int group, int idx, DerivationKeyType keyType, byte[] data, int dataLen, byte[] ksn, DukptAesKeyType workKeyType) {
        Ddi.ddi_dukpt_open();
        int ret = Ddi.ddi_dukpt_aes_inject(group, idx, DerivationKeyType.BDK.equals(keyType) ? 2 : 1, data, dataLen, ksn, ksn == null ? 0 : ksn.length, workKeyType.ordinal());
        Ddi.ddi_dukpt_close();
        return ret;
    }

    static void selectDukptKey(int keyIdx) {
        Ddi.ddi_dukpt_open();
        Ddi.ddi_dukpt_aes_add_ksncnt(group(keyIdx), index(keyIdx));
        Ddi.ddi_dukpt_close();
    }

    static byte[] readDukptKsn(int keyIdx) {
        byte[] ksn = new byte[12];
        int[] ksnLen = new int[1];
        Ddi.ddi_dukpt_open();
        int ret = Ddi.ddi_dukpt_aes_getksn(group(keyIdx), index(keyIdx), ksnLen, ksn);
        Ddi.ddi_dukpt_close();
        return ret == 0 ? java.util.Arrays.copyOf(ksn, ksnLen[0]) : null;
    }

    static int calculatePinBlock(int group, int idx, PinBlockFormat format, DukptAesKeyType workKeyType, KeyCipher2 cipher, byte[] panBlock, byte[] pinBlock) {
        Ddi.ddi_dukpt_open();
        int ret = Ddi.ddi_dukpt_aes_get_pin(group, idx, format == null ? 0 : format.ordinal(), workKeyType.ordinal(), cipher == KeyCipher2.AES ? 1 : 0, panBlock, pinBlock);
        Ddi.ddi_dukpt_close();
        return ret;
    }

    static byte[] calculateDataMac(int keyIdx, MessageDirection direction, byte[] data, CipherMode mode, DukptAesKeyType workKeyType) {
        byte[] mac = new byte[16];
        Ddi.ddi_dukpt_open();
        int ret = Ddi.ddi_dukpt_aes_get_mac(group(keyIdx), index(keyIdx), MessageDirection.REQUEST.equals(direction) ? 0 : 1,
                mode == null ? 0 : mode.ordinal(), workKeyType.ordinal(), data, data.length, mac);
        Ddi.ddi_dukpt_close();
        return ret == 0 ? mac : null;
    }

    static byte[] encryptAesData(int keyIdx, MessageDirection direction, byte[] data, int dataLen, SimpleBlockMode blockMode, byte[] iv, DukptAesKeyType workKeyType) {
        byte[] block = new byte[(dataLen + 15) / 16 * 16];
        System.arraycopy(data, 0, block, 0, dataLen);
        byte[] out = new byte[block.length];
        Ddi.ddi_dukpt_open();
        int ret = Ddi.ddi_dukpt_aes_encrypt(group(keyIdx), index(keyIdx), SimpleBlockMode.ECB.equals(blockMode) ? 0 : 1, iv,
                MessageDirection.REQUEST.equals(direction) ? 0 : 1, workKeyType.ordinal(), block, block.length, out);
        Ddi.ddi_dukpt_close();
        return ret == 0 ? out : null;
    }
}
