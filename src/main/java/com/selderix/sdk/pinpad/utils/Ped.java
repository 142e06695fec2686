/*
 * Wraps one shared secure element manager to load master and work keys, run block encryption and
 * decryption through the module, and compute MACs, plus a helper that logs Bundle contents.
 * getInstance, or a direct call to Maxq1850init, must run before any other static method, because
 * every key and crypto call goes through mSeManager. Both key writers recover or check the key,
 * compare a check value computed over zero bytes, then delete and download the key slot. The MAC
 * methods XOR-fold zero-padded blocks and pass the result to calcDes, or hand the whole MAC to the
 * module.
 */
package com.selderix.sdk.pinpad.utils;

import android.device.SEManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.selderix.file.logfile;
import com.selderix.sdk.utils.BytesUtil;
import com.selderix.sdk.utils.Funs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Ped {
    private static final String TAG = "Ped===>";
    /**
     * Lazily created singleton; building it is what opens the module.
     */
    private static Ped pinPad = null;
    /**
     * Shared by every static method; it stays null until Maxq1850init runs, so a crypto call made
     * earlier throws NullPointerException.
     */
    private static SEManager mSeManager = null;

    public static Ped getInstance() {
        if (pinPad == null) {
            pinPad = new Ped();
        }
        return pinPad;
    }

    private Ped() {
        Maxq1850init();
    }

    /**
     * Creates a new manager and opens it, returning true only when open returns 0. The field is
     * assigned even when open fails, so later calls still reach the unopened manager.
     */
    public static boolean Maxq1850init() {
        mSeManager = new SEManager();
        int nRet = mSeManager.open();
        if (nRet != 0) {
            return false;
        }
        return true;
    }


    /**
     * Closes the manager but leaves both static fields set, so getInstance afterwards returns the
     * same Ped without reopening; Maxq1850init must be called to open again.
     */
    public static void close() {
        mSeManager.close();
    }

    /**
     * 写主密钥
     *
     * @param srcKeyType 源密钥类型
     * @param desKeyNo   目标密钥索引
     * @param srcKeyNo   源密钥索引
     * @param desKeyLen  目标密钥长度
     * @param desKeyVal  目标密钥密文
     * @param KCV        目标密钥校验值
     * @param KCVFlag    是否比较密钥校验值
     * @param algorithm  算法类型
     * @return 0-成功 其他失败
     */
    public static int Selderix_PCIWriteMKey(int srcKeyType, int desKeyNo, int srcKeyNo, int desKeyLen, byte[] desKeyVal, byte[] KCV, boolean KCVFlag, int algorithm) {
        byte[] KeyChk = new byte[16];
        byte[] mStatus = new byte[1];
        int ret = 0;
        // The software check value below is the encryption of one 16-byte block of zeros.
        int blockSize = 16;

        byte[] data = new byte[blockSize];


        // With KCVFlag set, desKeyVal is decrypted in place under the source key (in and out are
        // the same array), so the caller's array holds the plain key afterwards and that plain key
        // is what gets downloaded.
        if (KCVFlag) {
            if (algorithm == 2) {
                // Algorithm 2 maps to calcDes code 7, 1 maps to code 3, and any other value maps
                // to code 1; the same mapping is used in pciWriteWorkKey.
                ret = calcDes(srcKeyType, srcKeyNo, desKeyVal.length, desKeyVal, desKeyVal, 0, 7);
            } else if (algorithm == 1) {
                ret = calcDes(srcKeyType, srcKeyNo, desKeyVal.length, desKeyVal, desKeyVal, 0, 3);
            } else {
                ret = calcDes(srcKeyType, srcKeyNo, desKeyVal.length, desKeyVal, desKeyVal, 0, 1);
            }

            if (ret != 0) {
                return ret;
            }
        }

        // For every algorithm except 2, the check value is computed in software from the key bytes
        // before anything is written, so a mismatch returns -1024 with the slot untouched.
        if ((KCV != null) && (KCV.length > 0) && (algorithm != 2)) {
            byte[] checkValue;
            if (algorithm == 1) {
                checkValue = SM4.SM4EncryptECB(desKeyVal, data, blockSize);
            } else {
                checkValue = _3DES.ThreeDes_crypt16(desKeyVal, data);
            }

            logfile.printLog(TAG + "checkValue2(encrypt 0):" + Funs.bytesToHexString(checkValue));

            // Only the first KCV.length bytes are compared, so a shorter check value (for example
            // 4 bytes) is accepted.
            if (Funs.comparabytes(KCV, checkValue, KCV.length) != 0) {
                return -1024;
            }
        }

        logfile.printLog(TAG + "deleteKey start");
        // The slot is cleared first; its result is only logged because ret is overwritten by
        // downloadKey.
        ret = mSeManager.deleteKey(srcKeyType, desKeyNo, KeyChk, mStatus);
        logfile.printLog(TAG + "deleteKey---" + ret);

        logfile.printLog(TAG + "downloadKey start");
        // The third argument 0 is passed where pciWriteWorkKey passes its master key index.
        ret = mSeManager.downloadKey(srcKeyType, desKeyNo, 0, desKeyVal, desKeyLen, KeyChk, mStatus);
        logfile.printLog(TAG + "downloadKey---" + ret);


        // For algorithm 2 the check runs after the download by encrypting 16 zero bytes with the
        // stored key in the module, so a mismatch returns -1024 with the new key already in place.
        if ((KCV != null) && (KCV.length > 0) && (algorithm == 2)) {
            byte[] theData = new byte[16];
            byte[] checkValue = new byte[16];
            logfile.printLog(TAG + "Generate AES key check value");
            ret = calcDes(srcKeyType, desKeyNo, 16, theData, checkValue, 1, 7);
            if (ret != 0) {
                return ret;
            }

            logfile.printLog(TAG + "checkValue2(encrypt 0):" + Funs.bytesToHexString(checkValue));

            if (Funs.comparabytes(KCV, checkValue, KCV.length) != 0) {
                return -1024;
            }
        }


        // Returns the downloadKey result, or the module check result when the algorithm 2 check
        // ran.
        return ret;
    }


    /**
     * 数据加密解密
     *
     * @param keyType   密钥类型
     * @param key_no    密钥索引
     * @param data_len  数据长度
     * @param in        数据
     * @param out       数据处理结果
     * @param desMode   模式：0：解密   1：加密
     * @param Algorithm 算法类型
     * @return 0-执行成功 其他:执行失败
     */
    public static int calcDes(int keyType, int key_no, int data_len, byte[] in, byte[] out, int desMode, int Algorithm) {
        logfile.printLog(TAG + "calcDes: keyType=" + keyType + ", key_no=" + key_no + ", desMode=" + desMode + ", Algorithm=" + Algorithm);
        int ret = -1;
        // An all-zero 8-byte IV is passed on every call.
        byte[] IV = new byte[8];

        byte[] mStatus = new byte[1];
        logfile.printLog(TAG + "calcDes start");

        // Codes 1, 2, 3, 7 and 8 all issue the same call; desMode 1 encrypts and any other value
        // decrypts. For any other code no call is made and -1 is returned.
        if ((Algorithm == 1) || (Algorithm == 2)) {
            if (desMode == 1) {
                ret = mSeManager.encryptData(keyType, key_no, Algorithm, IV, IV.length, 0, in, data_len, out, mStatus);
            } else {
                ret = mSeManager.decryptData(keyType, key_no, Algorithm, IV, IV.length, 0, in, data_len, out, mStatus);
            }
        } else if (Algorithm == 3) {
            if (desMode == 1) {
                ret = mSeManager.encryptData(keyType, key_no, Algorithm, IV, IV.length, 0, in, data_len, out, mStatus);
            } else {
                ret = mSeManager.decryptData(keyType, key_no, Algorithm, IV, IV.length, 0, in, data_len, out, mStatus);
            }
        } else if ((Algorithm == 7) || (Algorithm == 8)) {
            if (desMode == 1) {
                ret = mSeManager.encryptData(keyType, key_no, Algorithm, IV, IV.length, 0, in, data_len, out, mStatus);
            } else {
                ret = mSeManager.decryptData(keyType, key_no, Algorithm, IV, IV.length, 0, in, data_len, out, mStatus);
            }
        }

        logfile.printLog(TAG + "calcDes:" + ret);

        return ret;
    }

    /**
     * 计算MAC
     *
     * @param key_type 密钥类型
     * @param key_no   密钥索引
     * @param data_len 待计算的数据长度
     * @param data_in  待计算的数据
     * @param mac_out  计算结果
     * @param mac_mode 模式：0：异或后加密 1：CBC方式 2：直接加密
     *                 16：异或后转ASCII两次加密 17：由安全模块计算
     * @return 0-成功 -2-不支持的模式 其他失败
     */
    public static int calcMac(int key_type, int key_no, int data_len, byte[] data_in,
                              byte[] mac_out, int mac_mode) {
        logfile.printLog(TAG + "calcMac");
        int ret = 0;
        byte[] dataIn, out, in2;
        byte[] out1;
        in2 = new byte[8];
        out = new byte[8];
        out1 = new byte[8];
        int loops = 0;
        // The copy is 8 bytes longer than the data so the last, partial block reads zeros. For
        // data_len 20, loops is 3 and the third block is bytes 16 to 19 followed by four zeros;
        // for data_len 0, loops is 0.
        dataIn = new byte[data_len + 8];
        System.arraycopy(data_in, 0, dataIn, 0, data_len);
        if (data_len % 8 != 0) {
            loops = data_len / 8 + 1;
        } else {
            loops = data_len / 8;
        }

        // Mode 0 XORs all 8-byte blocks into in2 and encrypts that single block once; mac_out must
        // hold at least 8 bytes.
        if (mac_mode == 0) {
            Arrays.fill(in2, (byte) 0);
            for (int i = 0; i < loops; i++) {
                for (int j = 0; j < 8; j++) {
                    in2[j] = (byte) (in2[j] ^ dataIn[i * 8 + j]);
                }

            }
            logfile.printLog(TAG + "calcMac XOR:" + Funs.bytesToHexString(in2));
            ret = calcDes(key_type, key_no, 8, in2, out, 1, 1);
            if (ret != 0) {
                return ret;
            }
            System.arraycopy(out, 0, mac_out, 0, 8);
        } else if (mac_mode == 1) {

            // From API level 26 the module computes the chained MAC itself; below that it is built
            // here block by block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ret = mSeManager.pciGetMac((byte) key_no, data_len, data_in, mac_out, (byte) 0);
            } else {
                byte[] xor = new byte[8];
                byte[] des = new byte[8];
                Arrays.fill(xor, (byte) 0);
                Arrays.fill(des, (byte) 0);
                for (int i = 0; i < loops; i++) {
                    // Each round starts from the previous cipher block (zero for the first), XORs
                    // in the next data block and encrypts, so des ends as the last block of a CBC
                    // chain with a zero IV.
                    System.arraycopy(des, 0, xor, 0, 8);
                    for (int j = 0; j < 8; j++) {
                        xor[j] = (byte) (xor[j] ^ dataIn[i * 8 + j]);
                    }
                    logfile.printLog(TAG + "XOR:" + Funs.bytesToHexString(xor));
                    ret = calcDes(key_type, key_no, 8, xor, des, 1, 1);
                    logfile.printLog(TAG + "DES:" + Funs.bytesToHexString(des));
                    if (ret != 0) {
                        return ret;
                    }
                }
                System.arraycopy(des, 0, mac_out, 0, 8);
            }
            logfile.printLog(TAG + "calculateMAC:" + ret);

            if (ret == 0) {
                logfile.printLog(TAG + "calculateMAC result data:" + Funs.bytesToHexString(mac_out));
            }

        } else if (mac_mode == 17) {

            // Mode 17 leaves the whole MAC to the module: pciGetMac with flag 1 from API level 26,
            // otherwise calculateMAC.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ret = mSeManager.pciGetMac((byte) key_no, data_len, data_in, mac_out, (byte) 1);
            } else {
                byte[] keyIdx = new byte[2];
                ret = mSeManager.calculateMAC(key_type, key_no, 1, 2, data_in, data_len, mac_out, keyIdx);
            }
            logfile.printLog(TAG + "calculateMAC:" + ret);

            if (ret == 0) {
                logfile.printLog(TAG + "calculateMAC result data:" + Funs.bytesToHexString(mac_out));
            }

        } else if (mac_mode == 16) {
            // Mode 16 folds the blocks into 8 bytes, expands them to 16 ASCII bytes, encrypts the
            // first 8, XORs that result with the last 8 and encrypts again.
            Arrays.fill(in2, (byte) 0);

            byte[] inputTmp1 = new byte[8];
            // 8 bytes expand to 16 ASCII bytes
            byte[] bcdTmp = new byte[16];
            for (int i = 0; i < loops; i++) {
                for (int j = 0; j < 8; j++) {
                    inputTmp1[j] = (byte) (inputTmp1[j] ^ dataIn[i * 8 + j]);
                }
            }
            logfile.printLog(TAG + "calcMac XOR 1:" + Funs.bytesToHexString(inputTmp1));

            // The 16 in this call is the output length, so all 8 folded bytes are expanded.
            Funs.BcdToAsc(bcdTmp, inputTmp1, 16);
            logfile.printLog(TAG + "calcMac BcdToAsc:" + Funs.bytesToHexString(bcdTmp));

            System.arraycopy(bcdTmp, 0, inputTmp1, 0, 8);
            ret = calcDes(key_type, key_no, 8, inputTmp1, out1, 1, 1);
            if (ret != 0) {
                return ret;
            }
            logfile.printLog(TAG + "calcMac BcdToAsc DES 1:" + Funs.bytesToHexString(out1));

            Arrays.fill(inputTmp1, (byte) 0);
            System.arraycopy(out1, 0, inputTmp1, 0, 8);

            // Each byte of the first cipher block is XORed with ASCII bytes 8 to 15.
            for (int idx = 0; idx < 8; idx++) {
                inputTmp1[idx] = (byte) (inputTmp1[idx] ^ bcdTmp[idx + 8]);
            }
            logfile.printLog(TAG + "calcMac XOR 2:" + Funs.bytesToHexString(inputTmp1));

            Arrays.fill(out1, (byte) 0);
            ret = calcDes(key_type, key_no, 8, inputTmp1, out1, 1, 1);
            if (ret != 0) {
                return ret;
            }
            logfile.printLog(TAG + "calcMac BcdToAsc DES 2:" + Funs.bytesToHexString(out1));
            // Copies mac_out.length bytes from an 8-byte result, so mac_out must be at most 8
            // bytes long here or arraycopy throws.
            System.arraycopy(out1, 0, mac_out, 0, mac_out.length);
        } else if (mac_mode == 2) {
            // Mode 2 sends data_in to the module as given, with no padding or folding, and the
            // whole cipher output lands in mac_out.
            return calcDes(key_type, key_no, data_len, data_in, mac_out, 1, 1);
        } else {
            // Any other mode returns -2 without touching mac_out.
            ret = -2;
        }
        return ret;
    }


    /**
     * 计算MAC
     *
     * @param key_type 密钥类型
     * @param key_no   密钥索引
     * @param data_len 待计算的数据长度
     * @param data_in  待计算的数据
     * @param mac_out  计算结果
     * @param mac_mode 模式：0：异或后加密 2：直接加密 16：异或后转ASCII两次加密
     *                 7：由安全模块计算AES MAC(0x04)
     * @return 0-成功 -2-不支持的模式 其他失败
     */
    public static int calcMac_AES(int key_type, int key_no, int data_len, byte[] data_in, byte[] mac_out, int mac_mode) {
        logfile.printLog(TAG + "calcMac_AES");
        int ret = 0;
        byte[] in1;
        byte[] out, out1;
        out = new byte[16];
        out1 = new byte[16];
        int loops = 0;
        int ALG = 7;
        // Same padding and block count as calcMac but with 16-byte blocks: data_len 20 gives loops
        // 2, the second block being bytes 16 to 19 and twelve zeros.
        in1 = new byte[data_len + 16];
        System.arraycopy(data_in, 0, in1, 0, data_len);
        if (data_len % 16 != 0) {
            loops = data_len / 16 + 1;
        } else {
            loops = data_len / 16;
        }

        // Mode 0 folds into 16 bytes and encrypts once with code 7, but only the first 8 bytes of
        // the result are copied to mac_out.
        if (mac_mode == 0) {
            Arrays.fill(out, (byte) 0);
            for (int i = 0; i < loops; i++) {
                for (int j = 0; j < 16; j++) {
                    out[j] = (byte) (out[j] ^ in1[i * 16 + j]);
                }
            }
            logfile.printLog(TAG + "calcMac XOR:" + Funs.bytesToHexString(out));
            ret = calcDes(key_type, key_no, 16, out, out1, 1, ALG);
            if (ret != 0) {
                return ret;
            }
            System.arraycopy(out1, 0, mac_out, 0, 8);
        } else if (mac_mode == 16) {
            Arrays.fill(out, (byte) 0);

            byte[] XORdata = new byte[16];
            byte[] bcdTmp = new byte[32];
            for (int i = 0; i < loops; i++) {
                for (int j = 0; j < 16; j++) {
                    XORdata[j] = (byte) (XORdata[j] ^ in1[i * 16 + j]);
                }
            }
            logfile.printLog(TAG + "calcMac XOR 1:" + Funs.bytesToHexString(XORdata));

            // Expands the 16 folded bytes into 32 ASCII bytes; the first 16 are encrypted and the
            // last 16 are XORed into that result before the second encryption.
            Funs.BcdToAsc(bcdTmp, XORdata, 32);
            logfile.printLog(TAG + "calcMac BcdToAsc:" + Funs.bytesToHexString(bcdTmp));

            System.arraycopy(bcdTmp, 0, XORdata, 0, 16);
            ret = calcDes(key_type, key_no, 16, XORdata, out, 1, ALG);
            if (ret != 0) {
                return ret;
            }
            logfile.printLog(TAG + "calcMac BcdToAsc DES 1:" + Funs.bytesToHexString(out));

            Arrays.fill(XORdata, (byte) 0);
            System.arraycopy(out, 0, XORdata, 0, 16);
            logfile.printLog(TAG + "calcMac XOR 2:" + Funs.bytesToHexString(XORdata));
            logfile.printLog(TAG + "calcMac XOR 3:" + Funs.bytesToHexString(bcdTmp));
            for (int j = 0; j < 16; j++) {
                XORdata[j] = (byte) (XORdata[j] ^ bcdTmp[j + 16]);
            }
            logfile.printLog(TAG + "calcMac XOR 2:" + Funs.bytesToHexString(XORdata));

            Arrays.fill(out, (byte) 0);
            ret = calcDes(key_type, key_no, 16, XORdata, out, 1, ALG);
            logfile.printLog(TAG + "calcMac BcdToAsc DES 2:" + Funs.bytesToHexString(out));
            if (ret != 0) {
                return ret;
            }
            // out is 16 bytes, so mac_out may be up to 16 bytes long in this mode.
            System.arraycopy(out, 0, mac_out, 0, mac_out.length);
        } else if (mac_mode == 2) {
            return calcDes(key_type, key_no, data_len, data_in, mac_out, 1, ALG);
        } else if (mac_mode == 7) {
            // Mode 7 hands the MAC to the module with flag 4; key_type is not passed in this mode.
            ALG = 4;
            ret = mSeManager.pciGetMac((byte) key_no, data_len, data_in, mac_out, (byte) ALG);
            logfile.printLog(TAG + "pciGetMac mode->0x04:" + ret);
            if (ret == 0) {
                logfile.printLog(TAG + "pciGetMac result:" + Funs.bytesToHexString(mac_out));
            }
        } else {
            ret = -2;
        }
        return ret;
    }

    // 通过国密算法计算MAC
    public static int calcMac_SM4(int key_type, int key_no, int data_len, byte[] data_in, byte[] mac_out, int alg) {
        logfile.printLog(TAG + "calcMac_SM4");
        int ret = 0;
        byte[] in1;
        byte[] out, out1;
        out = new byte[16];
        out1 = new byte[16];
        int loops = 0;
        // Every mode here uses calcDes code 3, with the same 16-byte folding and modes 0, 16 and 2
        // as calcMac_AES.
        int ALG = 3;
        in1 = new byte[data_len + 16];
        System.arraycopy(data_in, 0, in1, 0, data_len);
        if (data_len % 16 != 0) {
            loops = data_len / 16 + 1;
        } else {
            loops = data_len / 16;
        }

        // The parameter alg selects the MAC mode, not the cipher; there is no module-computed
        // mode, so any value other than 0, 16 or 2 returns -2.
        if (alg == 0) {
            Arrays.fill(out, (byte) 0);
            for (int i = 0; i < loops; i++) {
                for (int j = 0; j < 16; j++) {
                    out[j] = (byte) (out[j] ^ in1[i * 16 + j]);
                }
            }
            logfile.printLog(TAG + "calcMac XOR:" + Funs.bytesToHexString(out));
            ret = calcDes(key_type, key_no, 16, out, out1, 1, ALG);
            if (ret != 0) {
                return ret;
            }
            // As in the other mode 0 paths, only 8 of the 16 cipher bytes are copied out.
            System.arraycopy(out1, 0, mac_out, 0, 8);
        } else if (alg == 16) {
            Arrays.fill(out, (byte) 0);

            byte[] XORdata = new byte[16];
            byte[] bcdTmp = new byte[32];
            for (int i = 0; i < loops; i++) {
                for (int j = 0; j < 16; j++) {
                    XORdata[j] = (byte) (XORdata[j] ^ in1[i * 16 + j]);
                }
            }
            logfile.printLog(TAG + "calcMac XOR 1:" + Funs.bytesToHexString(XORdata));

            Funs.BcdToAsc(bcdTmp, XORdata, 32);
            logfile.printLog(TAG + "calcMac BcdToAsc:" + Funs.bytesToHexString(bcdTmp));

            System.arraycopy(bcdTmp, 0, XORdata, 0, 16);
            ret = calcDes(key_type, key_no, 16, XORdata, out, 1, ALG);
            if (ret != 0) {
                return ret;
            }
            logfile.printLog(TAG + "calcMac BcdToAsc DES 1:" + Funs.bytesToHexString(out));

            Arrays.fill(XORdata, (byte) 0);
            System.arraycopy(out, 0, XORdata, 0, 16);
            logfile.printLog(TAG + "calcMac XOR 2:" + Funs.bytesToHexString(XORdata));
            logfile.printLog(TAG + "calcMac XOR 3:" + Funs.bytesToHexString(bcdTmp));
            for (int j = 0; j < 16; j++) {
                XORdata[j] = (byte) (XORdata[j] ^ bcdTmp[j + 16]);
            }
            logfile.printLog(TAG + "calcMac XOR 4:" + Funs.bytesToHexString(XORdata));

            Arrays.fill(out, (byte) 0);
            ret = calcDes(key_type, key_no, 16, XORdata, out, 1, ALG);
            logfile.printLog(TAG + "calcMac BcdToAsc DES 2:" + Funs.bytesToHexString(out));
            if (ret != 0) {
                return ret;
            }
            System.arraycopy(out, 0, mac_out, 0, mac_out.length);
        } else if (alg == 2) {
            return calcDes(key_type, key_no, data_len, data_in, mac_out, 1, ALG);
        } else {
            ret = -2;
        }

        return ret;
    }

    // 打印Bundle中的参数
    public static void getBundleStringLogOut(String tag, Bundle bundle) {
        // A null bundle logs nothing.
        if (bundle != null) {
            try {
                Set<String> keySet = bundle.keySet();
                Map<String, Object> map = new HashMap<String, Object>();
                for (String k : keySet) {
                    try {
                        // Keys are matched case-insensitively by upper-casing them; values under
                        // the three card number keys go through logfile.getPan instead of being
                        // logged as stored.
                        if (TextUtils.equals("PAN", k.toUpperCase())
                                || TextUtils.equals("CARD_NO", k.toUpperCase())
                                || TextUtils.equals("CARDNO", k.toUpperCase())) {
                            map.put(k, (logfile.getPan(bundle.get(k).toString())));
                        } else if (TextUtils.equals("TRACK2", k.toUpperCase()) ||
                                TextUtils.equals("EXPIRED_DATE", k.toUpperCase())) {
                            // Track 2 and expiry values are replaced by an empty string before
                            // logging.
                            map.put(k, "");
                        } else {
                            map.put(k, bundle.get(k));
                        }
                    } catch (Exception e) {
                        // A failure on one key, such as a null value under a card number key,
                        // drops that key and keeps the rest.
                        e.printStackTrace();
                    }
                }
                // HashMap gives no fixed key order in the logged text.
                logfile.printLog(tag + ":" + map.toString());
            } catch (Exception e) {
                logfile.printLog(tag + ":" + e.getMessage());
            }
        }
    }


    /**
     * 写工作密钥到安全模块
     *
     * @param keyType       密钥类型
     * @param keyNo         密钥索引
     * @param keyLen        工作密钥长度
     * @param desKeyData    工作密钥密文
     * @param desKeyIndex   主密钥索引
     * @param desCHeckValue 工作密钥校验值
     * @param checkMode     1-比较校验值
     * @param ALG           算法类型
     * @return 0-成功 其他失败
     */
    public int pciWriteWorkKey(int keyType, int keyNo, int keyLen,
                               byte[] desKeyData, int desKeyIndex, byte[] desCHeckValue, int checkMode, int ALG) {
        logfile.printLog(TAG + "写工作密钥, cAlg:" + ALG);
        int ret = 0, cDesKeyType;
        byte[] KCV;
        byte[] theData = new byte[16];
        byte[] desKeyCheck = new byte[16];
        byte[] mStatus = new byte[1];
        int deskeyLen, blockSize = 16;

        // key type of the master key that decrypts the work key
        cDesKeyType = 4;
        if (ALG == 2) {
            cDesKeyType = 13;
        }

        // desKeyData stays encrypted; the plain key goes to outData and is used only for the
        // software check value.
        deskeyLen = desKeyData.length;
        byte[] outData = new byte[deskeyLen];
        if (ALG == 2) {
            ret = calcDes(cDesKeyType, desKeyIndex, deskeyLen, desKeyData, outData, 0, 7);
        } else if (ALG == 1) {
            ret = calcDes(cDesKeyType, desKeyIndex, deskeyLen, desKeyData, outData, 0, 3);
        } else {
            ret = calcDes(cDesKeyType, desKeyIndex, deskeyLen, desKeyData, outData, 0, 1);
        }

        // A failed decrypt returns before the slot is touched.
        if (ret != 0) {
            return ret;
        }

        if ((desCHeckValue != null) && (desCHeckValue.length > 0) && (ALG != 2)) {
            if (ALG == 1) {
                KCV = SM4.SM4EncryptECB(outData, theData, blockSize);
            } else {
                // An 8-byte key is checked with single DES, any other length with the 16-byte
                // triple DES routine.
                KCV = (deskeyLen == 8) ? _3DES.des_Ecrypt(outData, theData) : _3DES.ThreeDes_crypt16(outData, theData);
            }

            logfile.printLog(TAG + "checkValue(encrypt 0):" + BytesUtil.bytes2HexString(KCV));

            // The software check value is computed whenever one is supplied but compared only when
            // checkMode is 1.
            if (checkMode == 1) {
                if (Funs.comparabytes(desCHeckValue, KCV, desCHeckValue.length) != 0) {
                    return -1024;
                }
            }

        }

        logfile.printLog(TAG + "deleteKey start");
        // The old key is removed first; the result is only logged.
        ret = mSeManager.deleteKey(keyType, keyNo, desKeyCheck, mStatus);
        logfile.printLog(TAG + "deleteKey:" + ret);

        logfile.printLog(TAG + "downloadKeyEx start");
        // ALG 2 and 1 pass the encrypted key together with the master key type, index, cipher code
        // and an 8-byte zero IV; other algorithms use downloadKey with the master key index.
        if (ALG == 2) {
            ret = mSeManager.downloadKeyEx(keyType, keyNo, cDesKeyType,
                    desKeyIndex, 7, desKeyData, keyLen, 0, new byte[8], 8, desKeyCheck, mStatus);
        } else if (ALG == 1) {
            ret = mSeManager.downloadKeyEx(keyType, keyNo, cDesKeyType, desKeyIndex, 3, desKeyData, keyLen, 0, new byte[8], 8, desKeyCheck, mStatus);
        } else {
            ret = mSeManager.downloadKey(keyType, keyNo, desKeyIndex, desKeyData, keyLen, desKeyCheck, mStatus);
        }
        logfile.printLog(TAG + "downloadKey:" + ret);

        // The module-side check for ALG 2 runs after the download and ignores checkMode, so a
        // mismatch returns -1024 with the new key already stored.
        if (desCHeckValue != null && desCHeckValue.length > 0 && ALG == 2) {

            byte[] checkValue2 = new byte[16];
            logfile.printLog(TAG + "Generate AES key check value");
            ret = calcDes(keyType, keyNo, 16, new byte[16], checkValue2, 1, 7);
            if (ret != 0) {
                return ret;
            }

            logfile.printLog(TAG + "checkValue2(encrypt 0):" + Funs.bytesToHexString(checkValue2));

            if (Funs.comparabytes(desCHeckValue, checkValue2, desCHeckValue.length) != 0) {
                return -1024;
            }
        }
        // Returns the download result, or the module check result when the ALG 2 check ran.
        return ret;
    }
}
