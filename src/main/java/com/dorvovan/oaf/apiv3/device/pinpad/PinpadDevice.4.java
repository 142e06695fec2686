package com.dorvovan.oaf.apiv3.device.pinpad;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.pincontrol.PinControl;
import java.util.Arrays;
import java.util.Timer;
import com.dorvovan.oaf.apiv3.device.pinpad.KeyEntry;
import com.dorvovan.oaf.apiv3.device.pinpad.KeyManagerSession;

/**
 * Key-management controller for internal (Ddi) and external pinpads. Each operation returns 0 on
 * success or a negative code: -2 for bad arguments, -7002 for an index out of range, -7008 for a
 * bad length, -7001 when the decipher key is not found, -5 when an external pinpad does not
 * support the operation, and -1 for any other failure. With an external location, work is
 * delegated to externalPinpad. Otherwise the inner-key calls are bracketed by ddi_innerkey_open
 * and ddi_innerkey_close.
 */
class PinpadDevice implements PinpadController {

    private PinControl pinControl = null;
    private Timer timer;
    private boolean initialized;

    // 是否为DDI且为DUKPT模式
    private boolean dukptEnabled = false;
    // 加密算法枚举
    private CipherAlgorithm algorithm = CipherAlgorithm.DES;
    // 可以密钥区 枚举
    private PinViewMode keyStore;
    // 块加密模式
    private BlockMode cipherMode = BlockMode.ECB;
    // iv 向量组   处理块加密的向量组
    private byte[] iv;
    // pinpad device location.
    private PinpadLocation keyLocation;
    // 外部的pinpad设备 管理类
    private PinPadManager externalPinpad;
    // 串口密钥加载类
    private SerialKeyLoader pinCache;

    @Override
    public int readData(int defRdIndex, byte[] data, int inputDataLen, int decipherKeyIndex) {
        int iRet;
        if (data == null) {
            return -2;
        }
        try {
            //参数校验
            if (data.length <= 0 || defRdIndex < 0 || decipherKeyIndex < 0) {
                return -2;
            }

            // 密钥索引不能超过上限
            if (defRdIndex >= KeyIndexUtil.maxKeyCount || decipherKeyIndex >= KeyIndexUtil.maxKeyCount) {
                return -7002;
            }

            // The length must be a whole number of 8-byte blocks, at least one, and must fit
            // inside data. For example, 16 passes, 12 fails, and 24 fails for a 16-byte array.
            // Each failure returns -7008.
            if (inputDataLen < 8) {
                return -7008;
            }
            if (inputDataLen % 8 > 0) {
                return -7008;
            }
            if (inputDataLen > data.length) {
                return -7008;
            }

            Logger2.info("writeMKey cipher keyDataLen {}", inputDataLen);
            //==========================外置
            if (keyLocation == PinpadLocation.EXTERNAL) {
                // Only the first inputDataLen bytes go to the external pinpad, so extra bytes in
                // data are never sent.
                byte[] d = Arrays.copyOf(data, inputDataLen);
                return externalPinpad.loadCipherMasterKey(defRdIndex, d, decipherKeyIndex, algorithm);
            }
            //===========================内置

            KeyManagerSession session = new KeyManagerSession();
            KeyEntry decMKey = session.findMasterKey(decipherKeyIndex);

            // If the database has no entry for the decipher key, DUKPT mode queries the hardware
            // through Ddi.a. On a 0 result it records the key with flag 0 and continues. Outside
            // DUKPT a missing entry is final and gives -7001.
            int decMKeyIdx = decipherKeyIndex;
            if (null == decMKey) {
                if (dukptEnabled) {
                    //保存解密密钥信息信息
                    Ddi.ddi_innerkey_open();
                    iRet = Ddi.a(0, decMKeyIdx);
                    Ddi.ddi_innerkey_close();
                    if (iRet != 0) {
                        session.close();
                        return -7001;
                    }

                    Logger2.info("底层存在索引为{}的主密钥，插入数据库", decMKeyIdx);
                    decMKey = new KeyEntry(decipherKeyIndex, decMKeyIdx, 0);
                    session.saveMasterKey(decMKey);
                } else {
                    session.close();
                    return -7001;
                }
            }

            if (!dukptEnabled) { //非dukpt模式
                if (algorithm == CipherAlgorithm.SM4) { //SM4不支持
                    return -1;
                }

                byte[] value = new byte[inputDataLen];
                // The length flag is 0 for a single 8-byte key and 1 for any longer key. It feeds
                // the real-index mapping below.
                int decFlag = inputDataLen == 8 ? 0 : 1;
                int decMKeyRealIdx = decMKey.getRealIndex();
                Logger2.info("writeMKey decMKeyIdx {} decMKeyRealIdx {}", decMKeyIdx, decMKeyRealIdx);
                Ddi.ddi_innerkey_open();
                // Only a stored flag of 1 is passed through, and any other value is treated as 0.
                int flag = decMKey.getFlag() == 1 ? 1 : 0;

                iRet = Ddi.ddi_innerkey_decrypt(flag, decMKeyRealIdx, inputDataLen, data, value);  //解密密钥
                if (iRet == 0) {
                    //索引重整 设置密钥类型
                    int mKeyRealIdx = KeyIndexUtil.getRealIndex(0, decFlag, defRdIndex);
                    Logger2.info("writeMKey mKeyRealIdx {}", mKeyRealIdx);
                    iRet = Ddi.b(0, mKeyRealIdx);
                    //插入数据库
                    if (iRet == 0) {
                        session.saveMasterKey(new KeyEntry(defRdIndex, mKeyRealIdx, 0));
                    }
                }

                Ddi.ddi_innerkey_close();
                session.close();
                return iRet == 0 ? 0 : -1;
            }
            byte[] value = new byte[inputDataLen];
            int[] checkValueLen = new int[1];
            checkValueLen[0] = 0x00;
            iRet = -1;
            Ddi.ddi_innerkey_open();
            switch (algorithm) {
                case DES:
                    iRet = Ddi.ddi_innerkey_des_decrypt(0, decMKey.getRealIndex(), defRdIndex,
                            toCipherModeCode(cipherMode), iv, data, inputDataLen, value);
                    iv = null;
                    break;
                case SM4:
                    iRet = Ddi.ddi_innerkey_nes_sm4_decrypt(0, decMKey.getRealIndex(), defRdIndex,
                            toCipherModeCode(cipherMode), iv, data, inputDataLen, value, checkValueLen);
                    iv = null;
                    break;
            }
            if (iRet == 0) {
                // In DUKPT mode the new master key keeps its logical index as its real index.
                decMKey = new KeyEntry(defRdIndex, defRdIndex, 0);
                session.saveMasterKey(decMKey);
                session.close();
            }

            Ddi.ddi_innerkey_close();
            return iRet == 0 ? 0 : -1;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int encryptData(int defWrIndex, byte[] data, int inputDataLen, int decipherKeyIndex,
                           OneWayFunction cipherModeEnum) {
        int iRet;
        if (data == null) {
            return -2;
        }
        try {
            //参数校验
            if (data.length <= 0 || defWrIndex < 0 || decipherKeyIndex < 0) {
                return -2;
            }

            // Here the target and decipher indices must differ. readData is the only writer that
            // allows them to be equal.
            if (defWrIndex >= KeyIndexUtil.maxKeyCount || decipherKeyIndex >= KeyIndexUtil.maxKeyCount
                    || defWrIndex == decipherKeyIndex) {
                return -7002;
            }

            if (inputDataLen < 8) {
                return -7008;
            }
            if (inputDataLen % 8 > 0) {
                return -7008;
            }
            if (inputDataLen > data.length) {
                return -7008;
            }

            Logger2.info("writeKek, kekIdx:{} keyDataLen:{} decMKeyIdx:{} algorithmEnum:{}",
                    defWrIndex, inputDataLen, decipherKeyIndex,
                    cipherModeEnum);

            //==========================外置
            if (keyLocation == PinpadLocation.EXTERNAL) {
                // External pinpads do not support this operation and always get -5.
                return -5;
            }
            //===========================内置

            KeyManagerSession session = new KeyManagerSession();
            KeyEntry decMKey = session.findMasterKey(decipherKeyIndex);

            int decMKeyIdx = decipherKeyIndex;
            if (null == decMKey) {
                if (dukptEnabled) {
                    //保存解密密钥信息信息
                    Ddi.ddi_innerkey_open();
                    iRet = Ddi.a(0, decMKeyIdx);
                    Ddi.ddi_innerkey_close();
                    if (iRet != 0) {
                        session.close();
                        return -7001;
                    }

                    Logger2.info("底层存在索引为{}的主密钥，插入数据库", decMKeyIdx);
                    decMKey = new KeyEntry(decipherKeyIndex, decMKeyIdx, 0);
                    session.saveMasterKey(decMKey);
                } else {
                    session.close();
                    return -7001;
                }
            }

            // Outside DUKPT this call always fails with -1, after the key lookup has run.
            if (!dukptEnabled) { //非dukpt模式
                Logger2.warn("不支持新接口");
                return -1;
            }

            // For DUKPT
            iRet = PinpadKeyHelper.writeKekBlock(defWrIndex, data, inputDataLen, decMKey.getRealIndex(),
                    cipherModeEnum);
            if (iRet != 0) {
                return -1;
            }
            decMKey = new KeyEntry(defWrIndex, defWrIndex, 0);
            session.saveMasterKey(decMKey);
            session.close();
            return 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int sendData(int defSdIndex, byte[] bseedData, int bseedLen, int decMKeyIndex) {
        int iRet;
        if (bseedData == null) {
            return -2;
        }
        try {
            //参数校验
            if (bseedData.length <= 0 || defSdIndex < 0 || decMKeyIndex < 0) {
                return -2;
            }

            if (defSdIndex >= KeyIndexUtil.maxKeyCount || decMKeyIndex >= KeyIndexUtil.maxKeyCount
                    || defSdIndex == decMKeyIndex) {
                return -7002;
            }

            if (bseedLen < 8) {
                return -7008;
            }
            if (bseedLen % 8 > 0) {
                return -7008;
            }
            if (bseedLen > bseedData.length) {
                return -7008;
            }

            Logger2.info("writeBseedKey, bseedKeyIndex:{} bseedKeyDataLen:{} " +
                            "kekIndex:{}",
                    defSdIndex, bseedLen, decMKeyIndex);

            //==========================外置
            if (keyLocation == PinpadLocation.EXTERNAL) {
                return -5;
            }
            //===========================内置
            iRet = PinpadKeyHelper.writeSeedKey(decMKeyIndex, defSdIndex, bseedData, this.iv);
            iv = null;
            return iRet;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int receiveData(int defRdIndex, byte[] gKey, int gKeylen, int decMKeyIndex) {
        int iRet;
        if (gKey == null) {
            return -2;
        }
        try {
            //参数校验
            if (gKey.length <= 0 || defRdIndex < 0 || decMKeyIndex < 0) {
                return -2;
            }

            if (defRdIndex >= KeyIndexUtil.maxKeyCount || decMKeyIndex >= KeyIndexUtil.maxKeyCount
                    || defRdIndex == decMKeyIndex) {
                return -7002;
            }

            if (gKeylen < 8) {
                return -7008;
            }
            if (gKeylen % 8 > 0) {
                return -7008;
            }
            if (gKeylen > gKey.length) {
                return -7008;
            }

            Logger2.info("writeGkmKey, gkmKeyIndex:{} gkmKeyDataLen:{} " +
                            "kekIndex:{}",
                    defRdIndex, gKeylen, decMKeyIndex);

            //==========================外置
            if (keyLocation == PinpadLocation.EXTERNAL) {
                return -5;
            }
            //===========================内置

            iRet = PinpadKeyHelper.writeGkmKey(decMKeyIndex, defRdIndex, gKey, this.iv);
            iv = null;
            return iRet;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int computeMac(int defWrIndex, KeyUsage keyType, byte[] csn, byte[] can,
                          byte[] trnCrn, int gkmKeyIdx, int bseedKeyIdx, CryptoDirection mode) {

        int iRet;
        if (csn == null || can == null || trnCrn == null || keyType == null ||
                defWrIndex < 0 || gkmKeyIdx < 0 || bseedKeyIdx < 0) {
            return -2;
        }
        try {
            //参数校验
            if (cipherMode == null || mode == null) {
                return -2;
            }

            // The sizes must be exact: csn and can 8 bytes each, and trnCrn 16 bytes. Any other
            // length gives -7008.
            if (csn.length != 8) {
                return -7008;
            }
            if (can.length != 8) {
                return -7008;
            }
            if (trnCrn.length != 16) {
                return -7008;
            }

            if (defWrIndex >= KeyIndexUtil.maxKeyCount || gkmKeyIdx >= KeyIndexUtil.maxKeyCount) {
                return -7002;
            }

            Logger2.info("generateSessionKey, sessionKeyIndex:{} wKeyType:{} gkmKeyIndex:{} " +
                    "bseedKeyIndex:{}", defWrIndex, keyType, gkmKeyIdx, bseedKeyIdx);
            Logger2.info("csn:{} can:{} trnCrn:{}",
                    ByteUtils2.toHexString(csn), ByteUtils2.toHexString(can),
                    ByteUtils2.toHexString(trnCrn));
            Logger2.info("CipherMode:{} CalcMode:{}", cipherMode, mode);

            //==========================外置
            if (keyLocation == PinpadLocation.EXTERNAL) {
                return -5;
            }
            //===========================内置
            iRet = PinpadKeyHelper.generateSessionKey(gkmKeyIdx, bseedKeyIdx, csn, can,
                    trnCrn, iv, keyType, defWrIndex, cipherMode, mode);
            iv = null;
            return iRet;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int decryptData(int defIndex, byte[] cipText, int cipLen, int decipherKeyIndex) {
        int iRet;
        if (cipText == null) {
            return -2;
        }
        try {
            //参数校验
            if (cipText.length <= 0 || defIndex < 0 || decipherKeyIndex < 0) {
                return -2;
            }

            // The source key index is limited to 0..9 here, which is narrower than the maxKeyCount
            // bound on the target.
            if (defIndex >= KeyIndexUtil.maxKeyCount || decipherKeyIndex > 9) {
                return -7002;
            }

            if (cipLen < 8) {
                return -7008;
            }
            if (cipLen % 8 > 0) {
                return -7008;
            }
            if (cipLen > cipText.length) {
                return -7008;
            }

            //==========================外置
            if (keyLocation == PinpadLocation.EXTERNAL) {
                byte[] mk = Arrays.copyOf(cipText, cipLen);
                return externalPinpad.loadClearMasterKey(defIndex, mk);
            }
            //===========================内置
            Ddi.ddi_innerkey_open();
            // The indices are passed as bytes. The algorithm code depends on cipLen as well as on
            // the selected algorithm.
            iRet = Ddi.ddi_innerkey_update_mk_cipher(toAlgorithmCode(algorithm, cipLen), (byte) decipherKeyIndex,
                    (byte) defIndex, toCipherModeCode(cipherMode), iv, cipText, cipLen, (byte) 0,
                    new byte[cipLen]);
            iv = null;
            Ddi.ddi_innerkey_close();
            if (iRet != 0) {
                return -1;
            }

            // The loaded master key is recorded with its logical index as its real index, and only
            // after the hardware reports success.
            KeyManagerSession session = new KeyManagerSession();
            KeyEntry decMKey = new KeyEntry(defIndex, defIndex, 0);
            session.saveMasterKey(decMKey);
            session.close();

            return 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int loadKey(int extIndex, CipherAlgorithm cipherModeEnum, int keyType, int decipherKeyIndex,
                       int defSdIndex, byte[] keyValue, int keyValueLen) {
        int iRet;
        int[] handle = new int[1];
        iRet = Ddi.ddi_pinpad_opendevice(0, handle);
        if (iRet != 0) {
            return -1;
        }
        int mode = 0;
        // DES maps to device mode 0 and SM4 to mode 3. Any other algorithm keeps mode 0.
        switch (cipherModeEnum) {
            case DES:
                mode = 0;
                break;
            case SM4:
                mode = 3;
                break;
        }
        iRet = Ddi.ddi_pinpad_loadmkdata(handle[0], keyType, (byte) mode, extIndex,
                decipherKeyIndex, defSdIndex, keyValueLen, keyValue);
        // The device handle is closed whether or not loading succeeded.
        Ddi.ddi_pinpad_closedevice(0, handle);
        // Negative device results collapse to -1, while zero and positive results are returned
        // unchanged.
        return iRet < 0 ? -1 : iRet;
    }

    @Override
    public int getKeyVersion(int port, int keyIndex) {
        if (port >= 0) {
            if (keyIndex >= 0) {
                int iRet;
                try {
                    boolean isUsedSm4 = algorithm == CipherAlgorithm.SM4;
                    SerialKeyLoader keyLoader = new SerialKeyLoader(isUsedSm4);
                    // The loader is kept so that reset() can cancel a serial load still in
                    // progress.
                    pinCache = keyLoader;
                    iRet = keyLoader.loadKeyOverSerial(0, keyIndex);
                } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    return -1;
                }
                // The loader result is mapped as follows: 0 stays 0, -2 becomes -3, -3 becomes
                // -7004, and anything else becomes -1.
                if (iRet == 0) {
                    return 0;
                } else if (iRet == -2) {
                    return -3;
                } else if (iRet == -3) {
                    return -7004;
                } else {
                    return -1;
                }
            } else {
                return -2;
            }
        } else {
            return -2;
        }
    }

    @Override
    public void reset() {
        // Once the loader has been dropped, further calls do nothing.
        if (pinCache != null) {
            pinCache.cancel();
            pinCache = null;
        }
    }

    //校验密钥,判断所写密钥传入是否正确，仅密钥更新时使用
    @Override
    public int verifyKey(int defWrIndex, KeyUsage keyType, byte[] data, int inputDataLen) {
        int iRet;
        if (data == null) {
            return -2;
        }
        try {
            //参数校验
            if (data.length <= 0 || defWrIndex < 0) {
                return -2;
            }

            if (inputDataLen < 8) {
                return -7008;
            }
            if (inputDataLen % 8 > 0) {
                return -7008;
            }
            if (inputDataLen > data.length) {
                return -7008;
            }

            if (defWrIndex >= KeyIndexUtil.maxKeyCount) {
                return -7002;
            }
            Logger2.info("writeWKey keyDataLen {},keyType {}", inputDataLen, keyType);
            //==========================外置

            if (keyLocation == PinpadLocation.EXTERNAL) {

                byte[] workValue = Arrays.copyOf(data, inputDataLen);
                iRet = externalPinpad.updateWorkKey(defWrIndex, keyType, workValue, this.algorithm);
                Logger2.info("writeWorkKey mKeyIdx = {}; result = {} ", defWrIndex, iRet);
                return iRet;
            }


            //===========================内置

            KeyManagerSession session = new KeyManagerSession();
            // Work keys hang off the master entry at the same index, so defWrIndex is both the
            // master index and the base of the work-key slots.
            KeyEntry decMKey = session.findMasterKey(defWrIndex);// 先找主密钥
            int decMKeyIdx = defWrIndex;
            if (null == decMKey) {
                if (dukptEnabled) {
                    //保存解密密钥信息信息
                    Ddi.ddi_innerkey_open();
                    iRet = Ddi.a(0, decMKeyIdx);
                    Ddi.ddi_innerkey_close();
                    if (iRet != 0) {
                        session.close();
                        return -7001;
                    }

                    Logger2.info("底层存在索引为{}的主密钥，插入数据库", decMKeyIdx);
                    decMKey = new KeyEntry(defWrIndex, decMKeyIdx, 0);
                    session.saveMasterKey(decMKey);
                } else {
                    session.close();
                    return -7001;
                }
            }

            Logger2.info("writeWKey mKeyIdx {} realmKeyIdx {}", defWrIndex, decMKey.getRealIndex());
            if (dukptEnabled) {
                Ddi.ddi_innerkey_open();
                int dataBlockIndex = 0;
                // In DUKPT mode each master index owns four consecutive work-key slots starting at
                // index*4: offset 0 is MAC, 1 is PIN, 2 is TDK and 3 is any other type. Index 5,
                // for example, gives 20, 21, 22 and 23. dataBlockIndex is 0 here, so adding it
                // changes nothing.
                int dataCipherBlockIndex = defWrIndex * 4;
                if (keyType == KeyUsage.MACKEY) { //乘4
                    dataCipherBlockIndex = dataBlockIndex + dataCipherBlockIndex;
                    // The slot is recorded on the entry now, but the entry is saved to the
                    // database only if the update below returns 0.
                    decMKey.setMacIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tak,idx {}", dataCipherBlockIndex);

                } else if (keyType == KeyUsage.PINKEY) {
                    dataCipherBlockIndex = dataBlockIndex + dataCipherBlockIndex;
                    dataCipherBlockIndex++;
                    decMKey.setPinIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tpk,idx {}", dataCipherBlockIndex);
                } else if (keyType == KeyUsage.TDKEY) {
                    dataCipherBlockIndex = dataBlockIndex + dataCipherBlockIndex;
                    dataCipherBlockIndex += 2;
                    decMKey.setTdkIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tdk,idx {}", dataCipherBlockIndex);
                } else {
                    dataCipherBlockIndex = dataBlockIndex + dataCipherBlockIndex;
                    dataCipherBlockIndex += 3;
                    decMKey.setTekIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tek,idx {}", dataCipherBlockIndex);
                }
                int[] checkValueLen = new int[1];
                // The reported check-value length matches the 16-byte buffer below, so keep the
                // two equal.
                checkValueLen[0] = 0x10;
                byte[] checkValue = new byte[16];
                iRet = Ddi.ddi_innerkey_update_wk(toAlgorithmCode(algorithm, inputDataLen), decMKey.getRealIndex(),
                        dataCipherBlockIndex, toCipherModeCode(cipherMode), iv, data, inputDataLen,
                        checkValue, checkValueLen[0]);
                // The IV is single-use. It is cleared after every hardware call that takes it,
                // even on failure, so a caller must set it again before each operation.
                iv = null;
                Logger2.info("checkValue:{}", ByteUtils2.toHexString(checkValue));
                Ddi.ddi_innerkey_close();
                if (iRet == 0) {
                    session.saveMasterKey(decMKey);
                    session.close();
                    return 0;
                }
                session.close();
                return iRet == 0 ? 0 : -1;

            }

            // Outside DUKPT, SM4 returns -1 before the hardware is opened.
            if (algorithm == CipherAlgorithm.SM4) { //SM4不支持
                return -1;
            }
            byte[] value = new byte[inputDataLen];
            Ddi.ddi_innerkey_open();
            int flag = decMKey.getFlag() == 1 ? 1 : 0;
            iRet = Ddi.ddi_innerkey_decrypt(flag, decMKey.getRealIndex(), inputDataLen, data, value);
            if (iRet == 0) {
                int dataBlockIndex = 1;
                int decFlag = inputDataLen == 8 ? 0 : 1;
                // Outside DUKPT the same four-slot base is first mapped through
                // KeyIndexUtil.getRealIndex with block 1 and the length flag (0 for an 8-byte key,
                // 1 for any longer key). The type offset is then added to that mapped result.
                int dataCipherBlockIndex = KeyIndexUtil.getRealIndex(dataBlockIndex, decFlag,
                        defWrIndex * 4);
                //设置密钥类型
                if (keyType == KeyUsage.MACKEY) {
                    decMKey.setMacIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tak,idx {}", dataCipherBlockIndex);
                } else if (keyType == KeyUsage.PINKEY) {
                    dataCipherBlockIndex++;
                    decMKey.setPinIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tpk,idx {}", dataCipherBlockIndex);
                } else if (keyType == KeyUsage.TDKEY) {
                    dataCipherBlockIndex += 2;
                    decMKey.setTdkIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tdk,idx {}", dataCipherBlockIndex);
                } else {
                    dataCipherBlockIndex += 3;
                    decMKey.setTekIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tek,idx {}", dataCipherBlockIndex);
                }
                Logger2.info("loadWKey realwKeyIdx {}", dataCipherBlockIndex);
                // A master entry with flag 1 injects the decrypted value into the slot, and any
                // other flag goes through Ddi.b. So the flag stored with the master key decides
                // how its work keys are written.
                iRet = decMKey.getFlag() == 1 ?
                        Ddi.ddi_innerkey_inject(1, dataCipherBlockIndex, value) :
                        Ddi.b(1, dataCipherBlockIndex);
                if (iRet == 0) {
                    session.saveMasterKey(decMKey);
                }
            }

            Ddi.ddi_innerkey_close();
            session.close();
            return iRet == 0 ? 0 : -1;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }
}
