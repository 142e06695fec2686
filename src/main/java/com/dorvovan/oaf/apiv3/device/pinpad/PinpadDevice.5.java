package com.dorvovan.oaf.apiv3.device.pinpad;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.DdiCryptParam;
import com.obmelio.pincontrol.PinControl;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import keymodel.KeyIndexRecord;
import keystore.KeyRecordStore;

/**
 * @Package com.dorvovan.oaf.apiv3.device.pinpad
 * @ClassName: PinpadDevice
 * @Description: 密码设备
 */
class PinpadDevice implements PinpadController {

    private Timer timer;

    private boolean dukptEnabled = false;
    private CipherAlgorithm algorithm = CipherAlgorithm.DES;
    private KeyCipher2 dukptAlgorithm = KeyCipher2.DES;
    private DukptAesKeyType dukptKeyType = null;
    private BlockMode cipherMode = BlockMode.ECB;

    //默认向量为空
    private byte[] iv = null;
    private PinpadLocation keyLocation;

    private PinControl pinControl = null;

    private boolean initialized;

    //外置设备
    private PinPadManager externalPinpad;


    /**
     * Writes an encrypted work key under key encryption key mKeyIdx and records its slot against
     * master key tmkIndex. Returns 0 on success, -2 for bad arguments, -7008 for a bad length,
     * -7002 for a bad or clashing index, -7001 when the master key is absent, and -1 otherwise.
     */
    @Override
    public int writeWorkKeyByKek(int mKeyIdx, byte[] encWorkKey, int len, int tmkIndex, KeyUsage keyType, OneWayFunction algorithmEnum) {
        if (encWorkKey == null) {
            return -2;
        }
        try {
            if (encWorkKey.length <= 0 || tmkIndex < 0 || mKeyIdx < 0) {
                return -2;
            }
            //主密钥或工作密钥长度最小8字节
            if (len < 8) {
                return -7008;
            }
            // The length must be a whole number of 8-byte blocks: 16 or 24 pass, 12 is rejected.
            if (len % 8 > 0) {
                return -7008;
            }
            if (len > encWorkKey.length) {
                return -7008;
            }
            // The master key index must stay below MKEY_INDEX_LIMIT and must differ from the key
            // encryption key index.
            if (tmkIndex >= KeyLimits.MKEY_INDEX_LIMIT || mKeyIdx == tmkIndex) {
                return -7002;
            }

            Logger2.debug("writeWKeyByKek, kekIdx:{} keyData:{} keyDataLen:{} tmkIndex:{} keyType:{} algorithmEnum:{}",
                    mKeyIdx, ByteUtils2.toHexString(encWorkKey), len, tmkIndex, keyType, algorithmEnum);

            KeyRecordStore storeManager = new KeyRecordStore();
            KeyIndexRecord keyRecord = storeManager.findMasterKey(tmkIndex);
            // With no stored record, the hardware is checked only when dukptEnabled is set. A key
            // found there is recorded with its real index equal to its own index, so later lookups
            // hit the store.
            if (keyRecord == null) {
                //数据库中无记录，检查底层是否存在该主密钥
                if (!dukptEnabled) {
                    storeManager.close();
                    return -7001;
                }
                Ddi.ddi_innerkey_open();
                int checkRet = Ddi.checkKeyExist(0, tmkIndex);
                Ddi.ddi_innerkey_close();
                if (checkRet != 0) {
                    storeManager.close();
                    return -7001;
                }
                Logger2.debug("底层存在索引为{}的主密钥，插入数据库", tmkIndex);
                //插入数据
                keyRecord = new KeyIndexRecord(tmkIndex, tmkIndex, 0);
                storeManager.saveMasterKey(keyRecord);
            }

            Logger2.debug("writeWKey mKeyIdx {} realmKeyIdx {}", tmkIndex, keyRecord.getRealMasterIndex());

            if (!dukptEnabled) {
                Logger2.error("不支持新接口");
                return -1;
            }

            //每个主密钥占用4个工作密钥索引
            int keyIndex = tmkIndex * 4;
            // Each master key owns four consecutive work key slots starting at tmkIndex * 4: MAC
            // at +0, PIN at +1, TDK at +2 and any other usage at +3. For tmkIndex 3 that gives 12,
            // 13, 14 and 15, so neighbouring master keys never share a slot.
            if (keyType == KeyUsage.MACKEY) {
                keyRecord.setMacKeyIndex(keyIndex);
                Logger2.debug("wKey is tak,idx {}", keyIndex);
            } else if (keyType == KeyUsage.PINKEY) {
                keyIndex++;
                keyRecord.setPinKeyIndex(keyIndex);
                Logger2.debug("wKey is tpk,idx {}", keyIndex);
            } else if (keyType == KeyUsage.TDKEY) {
                keyIndex += 2;
                keyRecord.setTdkIndex(keyIndex);
                Logger2.debug("wKey is tdk,idx {}", keyIndex);
            } else {
                keyIndex += 3;
                keyRecord.setEncKeyIndex(keyIndex);
                Logger2.debug("wKey is tek,idx {}", keyIndex);
            }
            //使用DDI接口写加密工作密钥
            int ret = InnerKeyWriter.writeWorkKey(mKeyIdx, encWorkKey, len, keyIndex, algorithmEnum);
            //写入成功再记录到数据库
            if (ret == 0) {
                // The slot index is persisted only after the hardware write returns 0, so the
                // stored record names only keys that were actually written.
                storeManager.saveMasterKey(keyRecord);
                storeManager.close();
                return 0;
            }
            storeManager.close();
            return -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public byte[] calcWorkKeyCheckValue(int tmkIdx, KeyUsage wkeyType) {
        if (tmkIdx < 0 || wkeyType == null) {
            return null;
        }
        try {
            if (tmkIdx >= KeyLimits.MKEY_INDEX_LIMIT) {
                return null;
            }
            // The check value is the first 4 bytes of 16 zero bytes encrypted with the work key. A
            // null from workKeyCrypt, including for AES, gives null here.
            byte[] mockEncData = new byte[16];
            byte[] en = workKeyCrypt(tmkIdx, wkeyType, mockEncData, mockEncData.length, CryptoDirection.ENCRYPT);
            if (en == null) {
                return null;
            }
            byte[] dataval = Arrays.copyOfRange(en, 0, 4);
            return dataval;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] workKeyCrypt(int tmkIdx, KeyUsage wkeyType, byte[] data, int len, CryptoDirection direction) {
        Logger2.debug("algMode {}", algorithm);
        // The current algorithm picks the path. AES has no work key path here and returns null.
        switch (algorithm) {
            case DES:
                return (cryptWithInnerKey(tmkIdx, wkeyType, data, len, direction));
            case SM4:
                return (cryptWithSm4Key(tmkIdx, wkeyType, data, len, direction));
            case AES:
                return null;
            default:
                //其余算法使用对应的工作密钥加解密
                return (cryptWithWorkKey(tmkIdx, wkeyType, data, len, direction));
        }
    }

    /**
     * Encrypts or decrypts with the AUK key group. It pads input to 8 bytes and returns null on
     * bad arguments or any DDI failure.
     */
    @Override
    public byte[] aukDataCrypt(int tmkIdx, byte[] src, int len, KeyScope keyScope, CryptoDirection direction) {

        if (tmkIdx > 9 || src == null || src.length < len || len <= 0 || keyScope == null || direction == null) {
            return null;
        }

        // Input is zero padded up to the next multiple of 8. For len 13 this gives 16, and bytes
        // 13..15 are 0.
        int nLenWithPadding = (len + 7) / 8 * 8;//8字节对齐
        byte[] encSrc = new byte[nLenWithPadding];
        System.arraycopy(src, 0, encSrc, 0, len);

        int nRealWkeyType = 1;
        // Direction code: encrypt is 0, decrypt is 1.
        if (CryptoDirection.ENCRYPT == direction) {
            nRealWkeyType = 0;
        } else {
            nRealWkeyType = 1;
        }

        int nAlgMode = 0x00;
        // DES maps to 0x00 and SM4 to 0x03. Any other algorithm returns null before the key store
        // is opened.
        switch (algorithm) {
            case DES: {
                nAlgMode = 0x00;
            }
            break;
            case SM4: {
                nAlgMode = 0x03;
            }
            break;
            default: {
                //不支持的算法，直接返回
                return null;
            }
        }

        int nRealIdx = 0x00;
        // KEY_FIRST maps to 0, KEY_SECOND to 1, and every other scope to 2.
        switch (keyScope) {
            case KEY_FIRST: {
                nRealIdx = 0x00;
            }
            break;
            case KEY_SECOND: {
                nRealIdx = 0x01;
            }
            break;
            default: {
                nRealIdx = 0x02;
            }
            break;
        }

        int nRet = -1;
        byte[] finalData = new byte[nLenWithPadding];
        Ddi.ddi_innerkey_open();

        // CBC sends the whole buffer in one call with the current iv. The iv is cleared
        // afterwards, even on failure, so each CBC call needs a fresh one.
        if (cipherMode == BlockMode.CBC) {
            nRet = Ddi.ddi_auk_data_process((byte) nRealWkeyType, (byte) nAlgMode, (byte) tmkIdx, nRealIdx, toCipherModeCode(cipherMode), iv, encSrc, nLenWithPadding, finalData);
            //调用结束重置向量
            iv = null;
        } else {
            //按512字节一组分组，再分别进行处理
            int nGroupCount = (nLenWithPadding + 512 - 1) / 512;
            // Other modes go in 512-byte chunks, each with mode 0x00 and no iv. For 1200 padded
            // bytes that is 3 chunks of 512, 512 and 176. The first failing chunk stops the loop.
            for (int i = 0; i < nGroupCount; i++) {
                int nCurTmp = 512;

                if ((i * 512) + 512 > nLenWithPadding) {
                    //不足512的情况，当前的temp为跳过前几组后剩余的长度
                    nCurTmp = nLenWithPadding - (i * 512);
                }
                byte[] partData = Arrays.copyOfRange(encSrc, i * 512, (i * 512) + nCurTmp);
                byte[] encDataRes = new byte[partData.length];

                nRet = Ddi.ddi_auk_data_process((byte) nRealWkeyType, (byte) nAlgMode, (byte) tmkIdx, nRealIdx, (byte) 0x00, null, partData, partData.length, encDataRes);
                if (nRet != 0) {
                    break;
                }
                System.arraycopy(encDataRes, 0, finalData, i * 512, partData.length);
            }

        }

        // The key store is closed on both paths before the result is checked. Any nonzero code
        // discards all output.
        Ddi.ddi_innerkey_close();

        if (nRet != 0) {
            return null;
        }

        return finalData;
    }

    /**
     * Encrypts or decrypts with a work key half, or with the full key for KEY_ALL. The work key
     * slot comes from the stored master key record.
     */
    @Override
    public byte[] desWorkKeyCrypt(int masterkeyIndex, KeyUsage keyType, byte[] src, int len, KeyScope keyScope, CryptoDirection direction) {

        // An external pinpad handles the call entirely, before any argument check here.
        if (keyLocation == PinpadLocation.EXTERNAL) {
            return externalPinpad.desWorkKeyCrypt(masterkeyIndex, keyType, src, len, keyScope, direction);
        }

        // KEY_ALL is handed to the full-key path before the checks below, so that path does its
        // own argument checks.
        if (keyScope == KeyScope.KEY_ALL) {
            return cryptWithInnerKey(masterkeyIndex, keyType, src, len, direction);
        }

        if (src == null || src.length == 0 || masterkeyIndex < 0 || keyScope == null || direction == null) {
            return null;
        }

        //8字节对齐
        int nLenWithPadding = (len + 7) / 8 * 8;
        // A len of 0 pads to 0, so no chunk is processed, nRet stays -1, and the result is null.
        if (len > src.length) {
            return null;
        }

        byte[] encSrc = new byte[nLenWithPadding];
        System.arraycopy(src, 0, encSrc, 0, len);

        // The store is closed right after lookup, because only the slot indices are needed.
        KeyRecordStore storeManager = new KeyRecordStore();
        KeyIndexRecord keyRecord = storeManager.findMasterKey(masterkeyIndex);
        storeManager.close();
        if (keyRecord == null) {
            return null;
        }

        byte[] finalData = new byte[nLenWithPadding];

        //取keyType对应的索引
        int nRealIdx;
        // The slot is read from the record. Any usage other than MAC, TDK or PIN uses the
        // encryption key slot.
        if (keyType == KeyUsage.MACKEY) {
            nRealIdx = keyRecord.getMacKeyIndex();
        } else if (keyType == KeyUsage.TDKEY) {
            nRealIdx = keyRecord.getTdkIndex();
        } else if (keyType == KeyUsage.PINKEY) {
            nRealIdx = keyRecord.getPinKeyIndex();
        } else {
            nRealIdx = keyRecord.getEncKeyIndex();
        }

        Logger2.debug("realIdx {}", nRealIdx);

        int nRet = -1;
        Ddi.ddi_innerkey_open();

        //按512字节一组分组，再分别调用底层接口
        int nGroupCount = (nLenWithPadding + 512 - 1) / 512;
        for (int i = 0; i < nGroupCount; i++) {

            int nCurTmp = 512;
            if ((i * 512) + 512 > nLenWithPadding) {
                //不足512的情况，当前的temp为跳过前几组后剩余的长度
                nCurTmp = nLenWithPadding - (i * 512);
            }
            byte[] partData = Arrays.copyOfRange(encSrc, i * 512, (i * 512) + nCurTmp);

            DdiCryptParam param = new DdiCryptParam();
            param.setReadBuffer(partData);
            param.setResult(partData.length);
            // The DDI parameter carries the key half in length (0 for KEY_FIRST, 1 otherwise), the
            // chunk size in result, page 0x01, and the work key slot in offset.
            int ddiKeyScope = (keyScope == KeyScope.KEY_FIRST) ? 0 : 1;
            param.setLength(ddiKeyScope);
            param.setPage(0x01);
            param.setOffset(nRealIdx);
            if (direction == CryptoDirection.ENCRYPT) {
                nRet = Ddi.innerKeyEncrypt(param);
            } else {
                nRet = Ddi.innerKeyDecrypt(param);
            }
            if (nRet != 0) {
                break;
            }
            // Only the chunk's length is copied back, at the same offset it was read from.
            System.arraycopy(param.getWriteBuffer(), 0, finalData, i * 512, partData.length);
        }
        Ddi.ddi_innerkey_close();

        if (nRet != 0) {
            return null;
        }

        return finalData;
    }

    @Override
    public byte[] getMac(int mKeyIdx, MacAlgorithm type, byte[] data) {

        byte[] result = null;
        // DES and SM4 use the full-key MAC. AES uses the DUKPT MAC with REQUEST. Any other
        // algorithm gives null.
        switch (algorithm) {
            case DES:
            case SM4: {
                result = getMac(mKeyIdx, type, KeyScope.KEY_ALL, data);
            }
            break;

            case AES: {
                result = getDukptMac(mKeyIdx, type, KeyIndexUtilType.REQUEST, data);
            }
            break;

            default: {
            }
            break;
        }
        return result;
    }

    @Override
    public byte[] getMac(int mKeyIdx, MacAlgorithm macType, KeyScope keyScope, byte[] data) {

        if (data == null || data.length == 0 || mKeyIdx < 0 || keyScope == null || macType == null) {
            return null;
        }

        try {
            Logger2.debug("getMac mKeyIdx {} dataLength {}", mKeyIdx, data.length);

            //根据不同的算法类型和mac类型 分别调用不同的函数
            switch (macType) {
                // SM4 ECB and CBC MACs need dukptEnabled. AES is routed to DUKPT for ECB, CBC and
                // X919 but not for MAC9606.
                case ECB: {
                    switch (algorithm) {
                        case DES:
                            return (calculateXor8Mac(mKeyIdx, data, keyScope));
                        case SM4:
                            if (!dukptEnabled) {
                                return null;
                            }
                            return (calculateXor16Mac(mKeyIdx, data));
                        case AES:
                            return getDukptMac(mKeyIdx, macType, KeyIndexUtilType.REQUEST, data);
                        default:
                            return null;
                    }
                }
                case CBC: {
                    switch (algorithm) {
                        case DES:
                            return (calculateCbcMac8(mKeyIdx, data, keyScope));
                        case SM4:
                            if (!dukptEnabled) {
                                return null;
                            }
                            return (calculateCbcMac16(mKeyIdx, data));
                        case AES:
                            return getDukptMac(mKeyIdx, macType, KeyIndexUtilType.REQUEST, data);
                        default:
                            return null;
                    }
                }

                case MAC9606: {
                    switch (algorithm) {
                        case DES:
                            return (computeEcbMac(mKeyIdx, data, keyScope));
                        case SM4:
                            return (computeEcbMac16(mKeyIdx, data));
                        default:
                            return null;
                    }
                }

                case X919: {
                    switch (algorithm) {
                        case DES:
                            return (computeCbcMac(mKeyIdx, data));
                        case SM4:
                            Logger2.debug("SM4 not support x919");
                            return null;
                        case AES:
                            return getDukptMac(mKeyIdx, macType, KeyIndexUtilType.REQUEST, data);
                        default:
                            return null;
                    }
                }
            }

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] getDukptMac(int keyIdx, MacAlgorithm macAlg, KeyIndexUtilType initValueType, byte[] data) {

        if (!dukptEnabled) {
            return null;
        }

        // Valid indices are 0..19. Indices 0..9 map to group 0 and 10..19 to group 1 minus 10, so
        // 13 becomes group 1, index 3. The AES path is given the unsplit keyIdx.
        if (keyIdx > 19 || data == null || keyIdx < 0 || macAlg == null || initValueType == null) {
            return null;
        }

        //索引0~9为一组，10~19为另一组
        int nKeyIndex = 0;
        int nKeyDir = 0;
        if (keyIdx < 10) {
            nKeyDir = 0;
            nKeyIndex = keyIdx;
        } else {
            nKeyDir = 1;
            nKeyIndex = keyIdx - 10;
        }

        if (dukptAlgorithm == KeyCipher2.AES) {
            //底层AES-Dukpt MAC
            if (dukptKeyType != null) {
                return DukptCrypto.calculateDataMac(keyIdx, initValueType, data, macAlg, dukptKeyType);
            } else {
                Logger2.debug("dukptAESGenerateKeyTypeEnum is null");
            }
        } else {
            int alg = 3;
            // ECB maps to 0x03, CBC to 0x04 and X919 to 0x05. Any other MAC type keeps the
            // starting value 3.
            switch (macAlg) {
                case ECB: {
                    alg = 0x03;
                }
                break;
                case CBC: {
                    alg = 0x04;

                }
                break;
                case X919: {
                    alg = 0x05;

                }
                break;
            }

            int valueType = 0;
            if (initValueType == KeyIndexUtilType.REQUEST) {
                valueType = 0;
            } else {
                valueType = 1;
            }


            // The DUKPT MAC is returned as 8 bytes only when the call returns 0.
            byte[] mac = new byte[8];
            Ddi.ddi_dukpt_open();
            Logger2.debug("alg {},mode {}", alg, valueType);
            int macRet = Ddi.ddi_dukpt_get_mac((byte) nKeyDir, nKeyIndex, alg, valueType, data, data.length, mac);
            Ddi.ddi_dukpt_close();

            if (macRet == 0) {
                return mac;
            }
        }

        return null;
    }


    @Override
    public byte[] masterKeyEncrypt(int performIndex, byte[] cipherData, int len) {

        // An external pinpad encrypts under the master key using the current algorithm.
        if (keyLocation == PinpadLocation.EXTERNAL) {
            return externalPinpad.workKeyCrypt(performIndex, cipherData, len, algorithm, CryptoDirection.ENCRYPT);
        }

        switch (algorithm) {
            case SM4:
                return encryptSm4ByMasterKey(performIndex, cipherData, len);
            case DES:
                return encryptByMasterKey(performIndex, cipherData, len);
            default:
                return null;
        }
    }

    @Override
    public boolean deleteMasterKey(int tmkIdx) {
        if (tmkIdx < 0) {
            return false;
        }
        try {
            KeyRecordStore storeManager = new KeyRecordStore();
            // The store record is removed first. When dukptEnabled is set, the result is replaced
            // by the hardware delete outcome, so the store count is not reported.
            boolean del = storeManager.deleteMasterKey(tmkIdx) > 0;
            storeManager.close();

            if (dukptEnabled) {
                Ddi.ddi_innerkey_open();
                del = (Ddi.ddi_innerkey_delete_key(0x00, tmkIdx) == 0);
                Ddi.ddi_innerkey_close();
            }
            return del;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean deleteWorkKey(int tmkIdx, KeyUsage keyType) {
        if (tmkIdx < 0) {
            return false;
        }
        try {
            KeyRecordStore storeManager = new KeyRecordStore();

            KeyIndexRecord keyRecord = storeManager.findMasterKey(tmkIdx);

            // The record lookup happens before this check.
            if (!dukptEnabled) {
                return false;
            }

            boolean del = false;
            Ddi.ddi_innerkey_open();
            if (KeyUsage.MACKEY == keyType) {
                del = (Ddi.ddi_innerkey_delete_key(0x01, keyRecord.getMacKeyIndex()) == 0);
            } else if (KeyUsage.TDKEY == keyType) {
                del = (Ddi.ddi_innerkey_delete_key(0x01, keyRecord.getTdkIndex()) == 0);
            } else if (KeyUsage.ENCRYPTIONKEY == keyType) {
                del = (Ddi.ddi_innerkey_delete_key(0x01, keyRecord.getEncKeyIndex()) == 0);
            } else if (KeyUsage.PINKEY == keyType) {
                del = (Ddi.ddi_innerkey_delete_key(0x01, keyRecord.getPinKeyIndex()) == 0);
            } else {
                del = false;
            }
            storeManager.close();

            Ddi.ddi_innerkey_close();

            return del;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isMasterKeyExist(int tmkIdx) {
        if (tmkIdx < 0) {
            return false;
        }

        try {

            // An external pinpad counts the key as present when 16 zero bytes encrypt without a
            // null result.
            if (keyLocation == PinpadLocation.EXTERNAL) {
                //外置的设备，直接采用空密钥加密来验证tmk的合法性
                byte[] mockEncData = new byte[16];
                byte[] encodeResult = externalPinpad.workKeyCrypt(tmkIdx, mockEncData, mockEncData.length, CipherAlgorithm.DES, CryptoDirection.ENCRYPT);
                return encodeResult != null;
            }

            KeyRecordStore storeManager = new KeyRecordStore();
            KeyIndexRecord keyRecord = storeManager.findMasterKey(tmkIdx);
            if (keyRecord != null) {
                //数据库中已经存在记录，直接返回
                return true;
            }

            // The hardware is checked only when dukptEnabled is set. A key found there is recorded
            // with its own index as real index, so the next call hits the store.
            if (dukptEnabled) {


                Ddi.ddi_innerkey_open();
                //查看是否在底层存在
                int ret = Ddi.checkKeyExist(0x00, tmkIdx);
                Ddi.ddi_innerkey_close();
                if (ret != 0) {
                    return false;
                }


                //存储到数据库
                storeManager.saveMasterKey(new KeyIndexRecord(tmkIdx, tmkIdx, 0));

                storeManager.close();

                return true;
            }

            storeManager.close();
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isWorkKeyExist(int tmkIdx, KeyUsage keyType) {

        if (tmkIdx < 0 || keyType == null) {
            return false;
        }

        try {

            if (keyLocation == PinpadLocation.EXTERNAL) {
                //外置的设备，直接采用空密钥加密来验证工作密钥的合法性
                byte[] mockEncData = new byte[16];
                byte[] encodeResult = externalPinpad.desWorkKeyCrypt(tmkIdx, keyType, mockEncData, mockEncData.length, KeyScope.KEY_ALL, CryptoDirection.ENCRYPT);
                return encodeResult != null;
            }

            KeyRecordStore storeManager = new KeyRecordStore();

            KeyIndexRecord recordMap = storeManager.findMasterKey(tmkIdx);

            storeManager.close();

            if (recordMap == null) {
                return false;
            }


            Ddi.ddi_innerkey_open();
            int checkRet = -1;
            // A usage not listed keeps -1 and reports false.
            switch (keyType) {
                case MACKEY: {
                    checkRet = Ddi.checkKeyExist(0x01, recordMap.getMacKeyIndex());
                }
                break;
                case PINKEY: {
                    checkRet = Ddi.checkKeyExist(0x01, recordMap.getPinKeyIndex());
                }
                break;
                case ENCRYPTIONKEY: {
                    checkRet = Ddi.checkKeyExist(0x01, recordMap.getEncKeyIndex());
                }
                break;
                case TDKEY: {
                    checkRet = Ddi.checkKeyExist(0x01, recordMap.getTdkIndex());
                }
                break;
            }
            Ddi.ddi_innerkey_close();

            return checkRet == 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }


        return false;
    }

    @Override
    public boolean format() {
        try {
            KeyRecordStore storeManager = new KeyRecordStore();

            // For every record, both the stored and the real master index and all four work key
            // slots are deleted. Return codes are ignored. The store is cleared whether or not
            // dukptEnabled is set.
            if (dukptEnabled) {
                //删除底层所有已记录的密钥
                List<KeyIndexRecord> listRecords = storeManager.listMasterKeys();
                if (listRecords != null) {
                    Ddi.ddi_innerkey_open();
                    for (KeyIndexRecord map : listRecords) {
                        Logger2.debug("del mkey idx {},{}", map.getMasterKeyIndex(), map.getRealMasterIndex());
                        int mKeyIndex = map.getMasterKeyIndex();
                        Ddi.ddi_innerkey_delete_key(0x00, mKeyIndex);

                        int realMkeyIdx = map.getRealMasterIndex();
                        Ddi.ddi_innerkey_delete_key(0x00, realMkeyIdx);

                        int macKeyIdx = map.getMacKeyIndex();
                        Ddi.ddi_innerkey_delete_key(0x01, macKeyIdx);

                        int tdkKeyIdx = map.getTdkIndex();
                        Ddi.ddi_innerkey_delete_key(0x01, tdkKeyIdx);

                        int dataKeyIdx = map.getEncKeyIndex();
                        Ddi.ddi_innerkey_delete_key(0x01, dataKeyIdx);

                        int pinKeyIdx = map.getPinKeyIndex();
                        Ddi.ddi_innerkey_delete_key(0x01, pinKeyIdx);

                    }
                    Ddi.ddi_innerkey_close();
                }
            }

            //清空数据库记录
            storeManager.clearAll();

            storeManager.close();

            return true;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return false;
    }

}
