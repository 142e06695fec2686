/*
 * Writes keys into the pinpad through Ddi device calls and keeps a KeyRecordStore of the key
 * indices involved. Each method opens the pinpad and fills a byte buffer with fields made of a
 * tag, a two-byte length and a value. It sends the buffer with ddi_pinpad_deal_cmd under
 * CMD_CLASS_WRITE and an operation number: 3 for a key-encryption block, 4 for a data key, 5 for
 * seed and GKM keys, 6 for a session key. It then closes the device and maps failures to negative
 * codes. The two block writers first send a separate four-byte command with tag 0x01, on its own
 * open/close cycle. The seed, GKM and session methods check each referenced index against the
 * store, with a Ddi probe as fallback, and save the indices they write so a later
 * generateSessionKey can resolve them.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;
import keymodel.KeyIndexRecord;
import keystore.KeyRecordStore;

import java.util.Arrays;

/**
 * Return codes: -7010 means the pinpad did not open, -7011 that the tag-0x01 command failed, -7001
 * that a referenced index is neither in the store nor reported by the probe, and -1 a failed seed,
 * GKM or session command or a caught error.
 */
class PinpadKeyHelper {
    /**
     * 底层数据交互所对应的class值
     */
    private static final int CMD_CLASS_WRITE = 3;
    private static final int CMD_CLASS_READ = 1;

    private static final int CMD_SUB_OPEN = 6;
    /**
     * Sent as the operation number of the key-encryption block write in writeKekBlock.
     */
    private static final int CMD_SUB_WRITE = 3;
    /**
     * Passed as the fourth argument of the tag-0x01 command; the value 4 matches the four bytes
     * cmd[0..3] that command fills.
     */
    private static final int CMD_SUB_DEAL = 4;
    private static final int CMD_SUB_CLOSE = 5;

    /**
     * 状态 成功
     */
    private static final int STATUS_OK = 0;


    /**
     * 写主机密钥
     */
    static int writeKekBlock(int nKeyIdx, byte[] data, int dataLen, int nKEKIdx, OneWayFunction encryptAlg) {
        // The open call fills the handle that later calls read from fd[0]; no other element is
        // read.
        int[] fd = new int[10];

        int ret = Ddi.ddi_pinpad_opendevice(0, fd);
        Logger2.log("ddi_pinpad_opendevice ret:{}", ret);
        if (ret != STATUS_OK) {
            return -7010;
        }
        // Tag 0x01, length bytes 0x00 0x01, then one value byte set below, so only the first four
        // of the 100 bytes carry data.
        byte[] cmd = new byte[100];
        cmd[0] = 0x01;
        cmd[1] = 0x00;
        cmd[2] = 0x01;
        // 所有算法都写入 0x00
        switch (encryptAlg) {
            case OWF:
            case OWF2:
            case OWF3:
            case GOWF:
            default:
                cmd[3] = 0x00;
                break;
        }

        // This command has its own open/close cycle before the key block is sent; a nonzero status
        // returns -7011 and the block is never sent.
        int ddi_pinpad_deal_cmd = Ddi.ddi_pinpad_deal_cmd(fd[0], CMD_CLASS_WRITE, 1, CMD_SUB_DEAL, cmd, new int[]{}, new byte[]{});
        Logger2.log("ddi_pinpad_deal_cmd ret:{}", ddi_pinpad_deal_cmd);

        // The device is closed before the status is checked, so fd is released on both outcomes.
        Ddi.ddi_pinpad_closedevice(0, fd);
        if (ddi_pinpad_deal_cmd != STATUS_OK) {
            return -7011;
        }

        // A fresh handle is opened for the key block; if this open fails, -7010 is returned after
        // the tag-0x01 command has already gone out.
        int[] blockFd = new int[10];
        ret = Ddi.ddi_pinpad_opendevice(0, blockFd);
        Logger2.log("ddi_pinpad_opendevice ret:{}", ret);
        if (ret != STATUS_OK) {
            return -7010;
        }
        // Three fields: tag 0x02 with the KEK index, tag 0x04 with the key index, tag 0x05 with
        // the ciphertext. The (byte) casts keep only the low 8 bits of each index.
        byte[] kekBlock = new byte[512];
        kekBlock[0] = 0x02;
        kekBlock[1] = 0x00;
        kekBlock[2] = 0x01;
        kekBlock[3] = (byte) nKEKIdx;

        kekBlock[4] = 0x04;
        kekBlock[5] = 0x00;
        kekBlock[6] = 0x01;
        kekBlock[7] = (byte) nKeyIdx;

        kekBlock[8] = 0x05;
        // The length field takes the two bytes from shortToBytes in the order returned; a dataLen
        // above 32767 wraps when cast to short.
        byte[] bytes = ByteUtils2.shortToBytes((short) dataLen);
        kekBlock[9] = bytes[0];
        kekBlock[10] = bytes[1];
        // data must hold at least dataLen bytes, and dataLen can be at most 501 (512 - 11);
        // otherwise arraycopy throws, and this method does not catch it.
        System.arraycopy(data, 0, kekBlock, 11, dataLen);
        // Example: a 16-byte ciphertext gives kekLen 27, the byte count passed to the deal call.
        int kekLen = 11 + dataLen;

        Logger2.log("kekLen:{}", kekLen);
        ddi_pinpad_deal_cmd = Ddi.ddi_pinpad_deal_cmd(blockFd[0], CMD_CLASS_WRITE, CMD_SUB_WRITE, kekLen, kekBlock, new int[]{}, new byte[]{});

        Logger2.log("ddi_pinpad_deal_cmd ret:{}", ddi_pinpad_deal_cmd);
        ret = Ddi.ddi_pinpad_closedevice(0, blockFd);
        Logger2.log("ddi_pinpad_closedevice ret:{}", ret);
        // The device status is returned unmapped, so callers get 0 on success and the device's own
        // value on failure.
        return ddi_pinpad_deal_cmd;
    }

    /**
     * 写工作密钥
     */
    static int writeDataKeyBlock(int nKeyIdx, byte[] data, int dataLen, int nKEKIdx, OneWayFunction encryptAlg) {
        int[] fd = new int[10];

        int ret = Ddi.ddi_pinpad_opendevice(0, fd);
        Logger2.log("ddi_pinpad_opendevice ret:{}", ret);
        if (ret != STATUS_OK) {
            return -7010;
        }
        byte[] cmd = new byte[100];
        cmd[0] = 0x01;
        cmd[1] = 0x00;
        cmd[2] = 0x01;
        // 所有算法都写入 0x00
        switch (encryptAlg) {
            case OWF:
            case OWF2:
            case OWF3:
            case GOWF:
            default:
                cmd[3] = 0x00;
                break;
        }

        int ddi_pinpad_deal_cmd = Ddi.ddi_pinpad_deal_cmd(fd[0], CMD_CLASS_WRITE, 1, CMD_SUB_DEAL, cmd, new int[]{}, new byte[]{});
        Logger2.log("ddi_pinpad_deal_cmd ret:{}", ddi_pinpad_deal_cmd);
        // Here the close sits inside the failure branch and after it, so each path closes fd
        // exactly once.
        if (ddi_pinpad_deal_cmd != STATUS_OK) {
            Ddi.ddi_pinpad_closedevice(0, fd);
            return -7011;
        }
        ret = Ddi.ddi_pinpad_closedevice(0, fd);
        Logger2.log("ddi_pinpad_closedevice ret:{}", ret);

        int[] blockFd = new int[10];
        ret = Ddi.ddi_pinpad_opendevice(0, blockFd);
        Logger2.log("ddi_pinpad_opendevice ret:{}", ret);
        if (ret != STATUS_OK) {
            return -7010;
        }
        byte[] kekBlock = new byte[512];

        // The field order is reversed from writeKekBlock: tag 0x04 carries the key index, tag 0x06
        // the KEK index, and tag 0x07 the ciphertext.
        kekBlock[0] = 0x04;
        kekBlock[1] = 0x00;
        kekBlock[2] = 0x01;
        kekBlock[3] = (byte) nKeyIdx;

        kekBlock[4] = 0x06;
        kekBlock[5] = 0x00;
        kekBlock[6] = 0x01;
        kekBlock[7] = (byte) nKEKIdx;

        kekBlock[8] = 0x07;

        byte[] bytes = ByteUtils2.shortToBytes((short) dataLen);
        kekBlock[9] = bytes[0];
        kekBlock[10] = bytes[1];

        // The same limits as writeKekBlock apply: at most 501 bytes, and data at least dataLen
        // long, otherwise arraycopy throws uncaught.
        System.arraycopy(data, 0, kekBlock, 11, dataLen);
        int kekLen = 11 + dataLen;

        Logger2.log("kekLen:{}", kekLen);

        // Apart from the buffer, operation number 4 is the only argument that differs from the
        // writeKekBlock call; the raw status is returned the same way.
        ddi_pinpad_deal_cmd = Ddi.ddi_pinpad_deal_cmd(blockFd[0], CMD_CLASS_WRITE, 4, kekLen, kekBlock, new int[]{}, new byte[]{});

        Logger2.log("ddi_pinpad_deal_cmd ret:{}", ddi_pinpad_deal_cmd);
        ret = Ddi.ddi_pinpad_closedevice(0, blockFd);
        Logger2.log("ddi_pinpad_closedevice ret:{}", ret);
        return ddi_pinpad_deal_cmd;
    }

    /**
     * 写基本种子密钥
     */
    static int writeSeedKey(int nSeedKeyIdx, int nKSN, byte[] bSeedKeyCipherText, byte[] bKeyCheckValue) throws Exception {

        // A missing or short check value becomes eight zero bytes, so the 0x0A field always
        // carries 8 bytes; a longer array contributes only its first 8.
        if (bKeyCheckValue == null || bKeyCheckValue.length < 8) {
            bKeyCheckValue = new byte[8];
            Arrays.fill(bKeyCheckValue, (byte) 0);
        }
        try {

            KeyRecordStore store = new KeyRecordStore();
            KeyIndexRecord record;
            // The master index must be known before sending: a store hit is used directly,
            // otherwise the probe result decides.
            record = store.findMasterKey(nSeedKeyIdx);
            if (record == null) {
                Ddi.ddi_innerkey_open();
                //判断底层是否存在该密钥 ,存在插入数据库
                int result = Ddi.a(0, nSeedKeyIdx);
                Ddi.ddi_innerkey_close();
                // A zero result saves a record that maps the index to itself, so the next lookup
                // hits the store; any other result closes the store and returns -7001.
                if (result == 0) {
                    Logger2.log("\u5e95\u5c42\u5b58\u5728\u7d22\u5f15\u4e3a{}\u7684\u4e3b\u5bc6\u94a5\uff0c\u63d2\u5165\u6570\u636e\u5e93", nSeedKeyIdx);
                    record = new KeyIndexRecord(nSeedKeyIdx, nSeedKeyIdx, 0);
                    store.saveMasterKey(record);
                } else {
                    store.close();
                    return -7001;
                }
            }

            int[] fd = new int[10];
            int ret = Ddi.ddi_pinpad_opendevice(0, fd);
            Logger2.log("ddi_pinpad_opendevice ret:{}", ret);
            if (ret != STATUS_OK) {
                store.close();
                return -7010;
            }
            // Layout: 0x08 real master index, 0x09 nKSN, 0x0A check value, 0x0B ciphertext. The
            // fixed fields take 22 bytes, so a ciphertext longer than 106 bytes makes arraycopy
            // throw, and the catch returns -1.
            byte[] cmd = new byte[128];
            int index = 0;
            cmd[index++] = 0x08;
            cmd[index++] = 0;
            cmd[index++] = (byte) 1;
            // Sends the stored real index; for a record created just above, this equals
            // nSeedKeyIdx.
            cmd[index++] = (byte) record.getMkeyRealIndex();

            cmd[index++] = 0x09;
            cmd[index++] = 0;
            cmd[index++] = 1;
            cmd[index++] = (byte) nKSN;

            cmd[index++] = 0x0A;
            cmd[index++] = 0;
            cmd[index++] = 0x08;

            byte[] arry = bKeyCheckValue;
            System.arraycopy(arry, 0, cmd, index, 8);
            index += 8;

            cmd[index++] = 0x0B;

            int dataLen = bSeedKeyCipherText.length;
            byte[] bytes = ByteUtils2.shortToBytes((short) dataLen);
            cmd[index++] = bytes[0];
            cmd[index++] = bytes[1];

            System.arraycopy(bSeedKeyCipherText, 0, cmd, index, bSeedKeyCipherText.length);
            index += bSeedKeyCipherText.length;

            Logger2.log("writeBseedKey Len:{}", index);

            // index now holds the total byte count; for example, a 16-byte ciphertext gives 22 +
            // 16 = 38.
            int ddi_pinpad_deal_cmd = Ddi.ddi_pinpad_deal_cmd(fd[0], CMD_CLASS_WRITE, 5, index, cmd, new int[]{}, new byte[]{});
            Logger2.log("ddi_pinpad_deal_cmd ret:{}", ddi_pinpad_deal_cmd);
            ret = Ddi.ddi_pinpad_closedevice(0, fd);
            Logger2.log("ddi_pinpad_closedevice ret:{}", ret);
            // The device is already closed at this point, so a failed write only needs the store
            // closed.
            if (ddi_pinpad_deal_cmd != STATUS_OK) {
                store.close();
                return -1;
            }
            // On success nKSN is saved as a self-mapped record, which lets generateSessionKey find
            // it without probing.
            record = new KeyIndexRecord(nKSN, nKSN, 0);
            store.saveMasterKey(record);
            store.close();
            return 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 写GKM密钥
     */
    static int writeGkmKey(int nMKeyIdx, int nGKMIdx, byte[] bGKMKeyCipherText, byte[] bKeyCheckValue) throws Exception {

        // The same check-value defaulting as writeSeedKey applies.
        if (bKeyCheckValue == null || bKeyCheckValue.length < 8) {
            bKeyCheckValue = new byte[8];
            Arrays.fill(bKeyCheckValue, (byte) 0);
        }
        try {

            KeyRecordStore store = new KeyRecordStore();
            KeyIndexRecord record;
            // nMKeyIdx is resolved exactly as the seed master index is, with the store first and
            // then the probe.
            record = store.findMasterKey(nMKeyIdx);
            if (record == null) {
                Ddi.ddi_innerkey_open();
                //判断底层是否存在该密钥 ,存在插入数据库
                int result = Ddi.a(0, nMKeyIdx);
                Ddi.ddi_innerkey_close();
                if (result == 0) {
                    Logger2.log("\u5e95\u5c42\u5b58\u5728\u7d22\u5f15\u4e3a{}\u7684\u4e3b\u5bc6\u94a5\uff0c\u63d2\u5165\u6570\u636e\u5e93", nMKeyIdx);
                    record = new KeyIndexRecord(nMKeyIdx, nMKeyIdx, 0);
                    store.saveMasterKey(record);
                } else {
                    store.close();
                    return -7001;
                }
            }

            int[] fd = new int[10];
            int ret = Ddi.ddi_pinpad_opendevice(0, fd);
            Logger2.log("ddi_pinpad_opendevice ret:{}", ret);
            if (ret != STATUS_OK) {
                store.close();
                return -7010;
            }
            byte[] cmd = new byte[128];
            int index = 0;
            cmd[index++] = 0x08;
            cmd[index++] = 0;
            cmd[index++] = (byte) 1;
            cmd[index++] = (byte) record.getMkeyRealIndex();

            cmd[index++] = 0x09;
            cmd[index++] = 0;
            cmd[index++] = 1;
            // nGKMIdx takes the 0x09 slot that holds the KSN in writeSeedKey; both use operation
            // number 5, so the two commands differ only in their field values.
            cmd[index++] = (byte) nGKMIdx;

            cmd[index++] = 0x0A;
            cmd[index++] = 0;
            cmd[index++] = 0x08;

            byte[] arry = bKeyCheckValue;
            System.arraycopy(arry, 0, cmd, index, 8);
            index += 8;

            cmd[index++] = 0x0B;

            int dataLen = bGKMKeyCipherText.length;
            byte[] bytes = ByteUtils2.shortToBytes((short) dataLen);
            cmd[index++] = bytes[0];
            cmd[index++] = bytes[1];

            System.arraycopy(bGKMKeyCipherText, 0, cmd, index, bGKMKeyCipherText.length);
            index += bGKMKeyCipherText.length;

            Logger2.log("writeGkmKey Len:{}", index);

            int ddi_pinpad_deal_cmd = Ddi.ddi_pinpad_deal_cmd(fd[0], CMD_CLASS_WRITE, 5, index, cmd, new int[]{}, new byte[]{});
            Logger2.log("ddi_pinpad_deal_cmd ret:{}", ddi_pinpad_deal_cmd);
            ret = Ddi.ddi_pinpad_closedevice(0, fd);
            Logger2.log("ddi_pinpad_closedevice ret:{}", ret);
            if (ddi_pinpad_deal_cmd != STATUS_OK) {
                store.close();
                return -1;
            }
            // Saving nGKMIdx as a self-mapped record lets generateSessionKey resolve it from the
            // store.
            record = new KeyIndexRecord(nGKMIdx, nGKMIdx, 0);
            store.saveMasterKey(record);
            store.close();
            return 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 生成会话密钥
     */
    static int generateSessionKey(int sessionSeedKeyIdx, int KSN, byte[] part1, byte[] part2, byte[] GKMKeyCipherText, byte[] KeyCheckValue, KeyUsage keyUsage, int sessionKeyIdx, BlockMode mode, CryptoDirection crypto) {

        if (KeyCheckValue == null || KeyCheckValue.length < 8) {
            KeyCheckValue = new byte[8];
            Arrays.fill(KeyCheckValue, (byte) 0);
        }
        try {

            KeyRecordStore store = new KeyRecordStore();
            KeyIndexRecord record;
            // Two indices must already be known, sessionSeedKeyIdx and KSN, each checked in the
            // store first and then by probe; if either is missing, -7001 is returned before the
            // device is opened.
            record = store.findMasterKey(sessionSeedKeyIdx);
            if (record == null) {
                Ddi.ddi_innerkey_open();
                //判断底层是否存在该密钥 ,存在插入数据库
                int result = Ddi.a(0, sessionSeedKeyIdx);
                Ddi.ddi_innerkey_close();
                if (result == 0) {
                    Logger2.log("\u5e95\u5c42\u5b58\u5728\u7d22\u5f15\u4e3a{}\u7684\u4e3b\u5bc6\u94a5\uff0c\u63d2\u5165\u6570\u636e\u5e93", sessionSeedKeyIdx);
                    record = new KeyIndexRecord(sessionSeedKeyIdx, sessionSeedKeyIdx, 0);
                    store.saveMasterKey(record);
                } else {
                    store.close();
                    return -7001;
                }
            }
            Logger2.log("generateSessionKey gkmKeyIndex {} realmKeyIdx {}", sessionSeedKeyIdx,
                    record.getMkeyRealIndex());

            KeyIndexRecord record2 = store.findMasterKey(KSN);
            if (record2 == null) {
                Ddi.ddi_innerkey_open();
                //判断底层是否存在该密钥 ,存在插入数据库
                int result = Ddi.a(0, KSN);
                Ddi.ddi_innerkey_close();
                if (result == 0) {
                    Logger2.log("\u5e95\u5c42\u5b58\u5728\u7d22\u5f15\u4e3a{}\u7684\u4e3b\u5bc6\u94a5\uff0c\u63d2\u5165\u6570\u636e\u5e93", KSN);
                    record2 = new KeyIndexRecord(KSN, KSN, 0);
                    store.saveMasterKey(record2);
                } else {
                    store.close();
                    return -7001;
                }
            }
            Logger2.log("generateSessionKey bseedKeyIndex {} realmKeyIdx {}", KSN,
                    record2.getMkeyRealIndex());


            // The destination index is not probed: a missing record is simply created and saved.
            KeyIndexRecord record1 = store.findMasterKey(sessionKeyIdx);
            if (record1 == null) {
                record1 = new KeyIndexRecord(sessionKeyIdx, sessionKeyIdx, 0);
                store.saveMasterKey(record1);
            }
            Logger2.log("generateSessionKey sessionKeyIndex {} realmKeyIdx {}", sessionKeyIdx,
                    record1.getMkeyRealIndex());
            // Each session index owns four consecutive slots: base sessionKeyIdx*4 for MACKEY, +1
            // for PINKEY, +2 for TDKEY, +3 otherwise. For example, sessionKeyIdx 5 with PINKEY
            // gives 21, stored through setTpkRealIndex.
            int insKeyIdx = sessionKeyIdx * 4;
            if (keyUsage == KeyUsage.MACKEY) {
                record1.setTakRealIndex(insKeyIdx);
                Logger2.log("wKey is tak,idx {}", insKeyIdx);
            } else if (keyUsage == KeyUsage.PINKEY) {
                insKeyIdx += 1;
                record1.setTpkRealIndex(insKeyIdx);
                Logger2.log("wKey is tpk,idx {}", insKeyIdx);
            } else {
                if (keyUsage == KeyUsage.TDKEY) {
                    insKeyIdx += 2;
                    record1.setTdkRealIndex(insKeyIdx);
                    Logger2.log("wKey is tdk,idx {}", insKeyIdx);
                } else {
                    // Any other usage, null included, lands in the +3 slot.
                    insKeyIdx += 3;
                    record1.setTekRealIndex(insKeyIdx);
                    Logger2.log("wKey is tek,idx {}", insKeyIdx);
                }

            }
            // A mode outside OWF2, CBC and ECB leaves charg at 0, the ECB value; a null mode
            // throws in the switch and ends as -1 from the catch.
            int charg = 0;
            switch (mode) {
                case OWF2:
                    charg = 0x02;
                    break;
                case CBC:
                    charg = 0x01;
                    break;
                case ECB:
                    charg = 0x00;
                    break;
            }
            // A direction that is not listed leaves 0, the DECRYPT value.
            int crypoData = 0;
            switch (crypto) {
                case DECRYPT:
                    crypoData = 0x00;
                    break;
                case ENCRYPT:
                    crypoData = 0x01;
                    break;
            }

            int[] fd = new int[10];
            int ret = Ddi.ddi_pinpad_opendevice(0, fd);
            Logger2.log("ddi_pinpad_opendevice ret:{}", ret);
            if (ret != STATUS_OK) {
                store.close();
                return -7010;
            }
            // Eight fields in fixed order. With 8-byte parts and a 16-byte GKM ciphertext, the
            // total is 69 bytes, well inside the 128-byte buffer.
            byte[] cmd = new byte[128];
            int index = 0;
            cmd[index++] = 0x0C;
            cmd[index++] = 0;
            cmd[index++] = (byte) 1;
            // The caller's index goes out as given, not record.getMkeyRealIndex(). The lookup above
            // only makes sure the key is known before sending.
            cmd[index++] = (byte) sessionSeedKeyIdx;

            //seedKey
            cmd[index++] = 0x0D;
            cmd[index++] = 0;
            cmd[index++] = (byte) 1;
            cmd[index++] = (byte) KSN;

            //sessionKey
            cmd[index++] = 0x0E;
            cmd[index++] = 0;
            cmd[index++] = (byte) 1;
            // (byte) keeps the low 8 bits, so sessionKeyIdx 64 with MACKEY yields slot 256 and
            // sends 0.
            cmd[index++] = (byte) insKeyIdx;

            //KeyCheckValue
            cmd[index++] = 0x0A;
            cmd[index++] = 0;
            cmd[index++] = 0x08;

            System.arraycopy(KeyCheckValue, 0, cmd, index, 8);
            index += 8;

            // One 16-byte field holds part1 then part2, eight bytes each; shorter arrays make
            // arraycopy throw, and the catch returns -1.
            cmd[index++] = 0x0F;
            cmd[index++] = 0;
            cmd[index++] = 0x10;
            System.arraycopy(part1, 0, cmd, index, 8);
            index += 8;

            System.arraycopy(part2, 0, cmd, index, 8);
            index += 8;

            // GKM
            cmd[index++] = 0x10;
            cmd[index++] = 0;
            cmd[index++] = 0x10;

            // Only the first 16 bytes of GKMKeyCipherText are sent.
            System.arraycopy(GKMKeyCipherText, 0, cmd, index, 16);
            index += 16;

            //mode
            cmd[index++] = 0x11;
            cmd[index++] = 0;
            cmd[index++] = 0x01;
            cmd[index++] = (byte) charg;

            cmd[index++] = 0x12;
            cmd[index++] = 0;
            cmd[index++] = 0x01;
            cmd[index++] = (byte) crypoData;


            Logger2.log("generateSessionKey Len:{}", index);

            // Operation number 6 sends the 69-byte buffer.
            int ddi_pinpad_deal_cmd = Ddi.ddi_pinpad_deal_cmd(fd[0], CMD_CLASS_WRITE, 6, index, cmd, new int[]{}, new byte[]{});
            Logger2.log("ddi_pinpad_deal_cmd ret:{}", ddi_pinpad_deal_cmd);
            ret = Ddi.ddi_pinpad_closedevice(0, fd);
            Logger2.log("ddi_pinpad_closedevice ret:{}", ret);
            if (ddi_pinpad_deal_cmd != STATUS_OK) {
                store.close();
                return -1;
            } else {
                // record1 is saved again so the slot set above by the matching setter is persisted
                // only after the device accepts the command.
                store.saveMasterKey(record1);
                store.close();
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

}
