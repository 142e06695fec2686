package com.dorvovan.oaf.apiv3.device.pinpad;

import android.content.Context;

import com.dorvovan.common.ByteArrayBuilder;
import com.dorvovan.common.Logger2;
import com.dorvovan.common.ByteUtils2;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.oaf.apiv3.DeviceSupport;
import com.dorvovan.oaf.apiv3.device.beeper.SoundPoolBeeper;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.pincontrol.PinControl;
import java.util.Arrays;
import java.util.Timer;

class PinpadDevice implements PinpadController {

    private static final String TAG = "{}";

    private static final int BEEP_DURATION = 40;

    private static final int KEYINDEX_ORIGIN = 0;

    private static final int KEYLENGTH_TDES_SINGLE = 8;
    private static final int KEYLENGTH_TDES_DOUBLE = 16;


    private boolean initialized;

    private Context context;

    private DataCallback keyChannel;

    /**
     * EXTERNAL sends the crypt calls to externalPinpad; the internal paths use Ddi.
     */
    private PinpadLocation     keyLocation;
    private CommPort           commChannel      = null ;
    private PinPadManager      externalPinpad;
    private PinControl pinControl      = null ;

    private int       keyLength = 32 ;
    private int       keyCount  = 0  ;

    private PinViewMode keyStore;
    private SerialKeyLoader     pinCache;

    private ByteArrayBuilder pinBuffer;

    private PinVisibility  displayMode;

    private CipherAlgorithm algorithm    = CipherAlgorithm.DES ;
    private KeyCipher2 dukptAlgorithm = KeyCipher2.DES;
    private DukptAesKeyType dukptKeyType = null;
    private boolean dukptEnabled = false;

    private BlockMode    cipherMode   = BlockMode.ECB;
    /**
     * Read only by the CBC paths and set to null after each of them.
     */
    private byte[]             iv;

    private PinEditKey    editKey;
    private PinRandomMode randomMode;

    private SoundPoolBeeper beeper;
    private Timer timer                      ;
    private PinCallback      callback      ;
    private PinInputCallback inputCallback ;


    /**
     * dukptEnabled is read once from the firmware and decides which Ddi calls are used for this
     * object's life. Keys start on the internal pinpad.
     */
    PinpadDevice(Context context) {
        this.context = context;
        dukptEnabled = KeyIndexUtil.isNewFirmware();
        Logger2.log(TAG, dukptEnabled ? "supportNewInterface" : "not supportNewInterface");
        Logger2.log("max mKey idx {}", KeyIndexUtil.FIRMWARE_KEY_LIMIT);
        keyLocation = PinpadLocation.INTERNAL;
    }

    interface PinCallback {

        void onSendKey(byte keyValue);

        void onResult(int retCode);

    }


    /**
     * Maps algorithm and key length to a device code. DES with length 8 gives 0x00, 16 gives 0x01,
     * any other length 0x02. TRIPLE_DES gives 0x03 at any length. A value with no case gives 0.
     */
    private byte toAlgorithmCode(CipherAlgorithm algorithm, int keyLength) {
        byte result = 0;
        switch (algorithm) {
            case DES:
                if (keyLength == KEYLENGTH_TDES_SINGLE) {
                    result = 0x00;
                } else if (keyLength == KEYLENGTH_TDES_DOUBLE) {
                    result = 0x01;
                } else {
                    result = 0x02;
                }
                break;
            case TRIPLE_DES:
                result = 0x03;
                break;
        }
        return result;
    }

    /**
     * CBC gives 0x01 and every other mode 0x00, the same values as CBC_STYLE and ECB_STYLE in the
     * SM4 paths.
     */
    private byte toCipherModeCode(BlockMode mode) {
        return (byte) (mode == BlockMode.CBC ? 0x01 : 0x00);
    }

    /**
     * Encrypts or decrypts data with the work key of the given usage under master key mKeyIdx.
     * Returns null for null or empty data, len above data.length, an unknown master key, a failed
     * chunk or a thrown error.
     */
    private byte[] cryptWithInnerKey(int mKeyIdx, KeyUsage keyUsage, byte[] data, int len, CryptoDirection direction) {
        if (keyLocation == PinpadLocation.EXTERNAL) {
            return externalPinpad.desWorkKeyCrypt(mKeyIdx, keyUsage, data, len, KeyScope.KEY_ALL, direction);
        } else {
            byte[] desResult = null;
            int rv = -1;
            try {
                Logger2.log("data {}", ByteUtils2.toHexString(data));
                if (data == null) {
                    return null;
                }
                if (data.length == 0) {
                    return null;
                }
                if (len > data.length) {
                    return null;
                }
                // Rounds len up to the 8-byte DES block with zero padding: len 13 gives 16, len 16
                // stays 16. Only the first len bytes of data are read, and the result is byteLen
                // long, so callers get the padded length back.
                int byteLen = (len + 7) / 8 * 8;
                byte[] byteData = new byte[byteLen];
                System.arraycopy(data, 0, byteData, 0, len);

                KeyManager2.KeyManagerSession keyManagerSession = new KeyManager2.KeyManagerSession();
                KeyEntryHolder.KeyEntry mKey = keyManagerSession.findMasterKey(mKeyIdx);
                // The session is closed straight after the lookup; only mKey's index getters are
                // used after this.
                keyManagerSession.close();

                if (mKey == null) {
                    return null;
                }

                desResult = new byte[byteLen];

                int realIdx;
                // Any usage other than MAC, TD and PIN uses the data key index.
                if (keyUsage == KeyUsage.MACKEY) {
                    realIdx = mKey.getMacIndex();
                } else if (keyUsage == KeyUsage.TDKEY) {
                    realIdx = mKey.getTdIndex();
                } else if (keyUsage == KeyUsage.PINKEY) {
                    realIdx = mKey.getPinIndex();
                } else {
                    realIdx = mKey.getDataIndex();
                }
                Logger2.log("realIdx {}", realIdx);


                // With dukptEnabled the des calls follow cipherMode and iv; otherwise the plain
                // calls below are used and cipherMode and iv are not read.
                if (dukptEnabled) {
                    Ddi.ddi_innerkey_open();

                    // Data goes to the device in chunks of at most 512 bytes. byteLen 1040 gives
                    // loopTimes 3 with chunks of 512, 512 and 16, and each chunk stays a whole
                    // number of blocks because byteLen is.
                    int loopTimes = (byteLen + 512 - 1) / 512;

                    switch (cipherMode) {
                        case ECB:
                            Logger2.log("ECB mode");
                            // 逐节加密
                            for (int i = 0; i < loopTimes; i++) {
                                byte[] srclen;
                                int byteNum;
                                if ((i * 512 + 512) > byteLen) {
                                    byteNum = byteLen - 512 * i;
                                } else {
                                    byteNum = 512;
                                }
                                srclen = Arrays.copyOfRange(byteData, i * 512, i * 512 + byteNum);
                                byte[] desResultlen = new byte[byteNum];
                                Logger2.log("data {}, byteLen {}", ByteUtils2.toHexString(srclen), byteNum);
                                if (direction == CryptoDirection.ENCRYPT) {
                                    rv = Ddi.ddi_innerkey_des_encrypt(1, realIdx, 0, null, srclen, byteNum, desResultlen);
                                } else {
                                    rv = Ddi.ddi_innerkey_des_decrypt(1, realIdx, 0, 0, null, srclen, byteNum, desResultlen);
                                }
                                // A failing chunk ends the loop with rv nonzero, and the call then
                                // returns null rather than a partly filled result.
                                if (rv != 0) {
                                    break;
                                }
                                System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                            }
                            break;

                        case CBC:
                            Logger2.log("CBC mode, IV:{}", ByteUtils2.toHexString(iv));
                            byte[] tempIV = iv;
                            // 逐节加密
                            for (int i = 0; i < loopTimes; i++) {
                                byte[] srclen;
                                int byteNum;
                                CryptoDirection temp_style = CryptoDirection.ENCRYPT;
                                if ((i * 512 + 512) > byteLen) {
                                    byteNum = byteLen - 512 * i;
                                } else {
                                    byteNum = 512;
                                }
                                srclen = Arrays.copyOfRange(byteData, i * 512, i * 512 + byteNum);
                                byte[] desResultlen = new byte[byteNum];
                                if (direction == temp_style) {
                                    rv = Ddi.ddi_innerkey_des_encrypt(1, realIdx, 1, tempIV, srclen, byteNum, desResultlen);
                                } else {
                                    rv = Ddi.ddi_innerkey_des_decrypt(1, realIdx, 0, 1, tempIV, srclen, byteNum, desResultlen);
                                }
                                if (rv != 0) {
                                    break;
                                }
                                System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                                // Chaining the IV across 512-byte chunks makes the chunked result
                                // equal to one CBC pass over the whole buffer. When encrypting,
                                // the next IV is the last 8-byte block just produced; when
                                // decrypting, it is the last 8-byte block of the ciphertext chunk
                                // just consumed.
                                if (direction == temp_style) {
                                    tempIV = Arrays.copyOfRange(desResultlen, byteNum - 8, byteNum);
                                } else {
                                    tempIV = Arrays.copyOfRange(srclen, byteNum - 8, byteNum);
                                }
                            }
                            // The IV serves one CBC call only and is cleared afterwards, so a
                            // later CBC call runs with whatever iv holds then, null if nothing set
                            // it.
                            iv = null;
                            break;
                    }
                    // Closed before rv is checked, so a failed chunk does not leave the inner key
                    // device open.
                    Ddi.ddi_innerkey_close();
                    if (rv != 0) {
                        return null;
                    }
                    Logger2.log("desResult {}", ByteUtils2.toHexString(desResult));
                    return desResult;
                }
                else {
                    Ddi.ddi_innerkey_open();


                    int loopTimes = (byteLen + 512 - 1) / 512;

                    // 逐节加密
                    for (int i = 0; i < loopTimes; i++) {
                        byte[] srclen;
                        int byteNum;
                        if ((i * 512 + 512) > byteLen) {
                            byteNum = byteLen - 512 * i;
                        } else {
                            byteNum = 512;
                        }
                        srclen = Arrays.copyOfRange(byteData, i * 512, i * 512 + byteNum);
                        byte[] desResultlen = new byte[byteNum];
                        if (direction == CryptoDirection.ENCRYPT) {
                            rv = Ddi.ddi_innerkey_encrypt(1,realIdx,byteNum,srclen,desResultlen);
                        } else {
                            rv = Ddi.ddi_innerkey_decrypt(1,realIdx,byteNum,srclen,desResultlen);
                        }
                        if (rv != 0) {
                            break;
                        }
                        System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                    }

                    Ddi.ddi_innerkey_close();
                }
            } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
                e.printStackTrace();
                return null;
            }
            // rv starts at -1, so len 0 (byteLen 0, no loop pass) also returns null.
            return (rv == 0) ? desResult : null;
        }
    }

    /**
     * SM4 form of cryptWithInnerKey. On the internal pinpad SM4 is only used when dukptEnabled;
     * otherwise the result is always null.
     */
    private byte[] cryptWithSm4Key(int mKeyIdx, KeyUsage keyUsage, byte[] data, int len, CryptoDirection direction) {
        if (keyLocation == PinpadLocation.EXTERNAL) {
            return externalPinpad.sm4WorkKeyCrypt(mKeyIdx, keyUsage, data, len, direction);
        } else {
            byte[] desResult = null;
            int rv = -1;
            if (dukptEnabled) {
                if (data == null) {
                    return null;
                }
                if (data.length == 0) {
                    return null;
                }
                if (len > data.length) {
                    return null;
                }
                // Rounds len up to the 16-byte SM4 block with zero padding: len 20 gives 32, len
                // 32 stays 32.
                int byteLen = (len + 15) / 16 * 16;
                byte[] byteData = new byte[byteLen];
                System.arraycopy(data, 0, byteData, 0, len);

                KeyManager2.KeyManagerSession keyManagerSession = new KeyManager2.KeyManagerSession();
                KeyEntryHolder.KeyEntry mKey = keyManagerSession.findMasterKey(mKeyIdx);
                keyManagerSession.close();

                if (mKey == null) {
                    return null;
                }

                desResult = new byte[byteLen];
                int readIdx;
                if (keyUsage == KeyUsage.MACKEY) {
                    readIdx = mKey.getMacIndex();
                } else if (keyUsage == KeyUsage.TDKEY) {
                    readIdx = mKey.getTdIndex();
                } else if (keyUsage == KeyUsage.PINKEY) {
                    readIdx = mKey.getPinIndex();
                } else {
                    readIdx = mKey.getDataIndex();
                }

                Logger2.log("readIdx {}", readIdx);

                int loopTimes = (byteLen + 512 - 1) / 512;
                int[] byteOut = new int[1];

                Ddi.ddi_innerkey_open();

                if (cipherMode == BlockMode.CBC) {
                    byte[] tempIV = iv;
                    byte CBC_STYLE = 0x01;
                    for (int i = 0; i < loopTimes; i++) {
                        byte[] srclen;
                        int byteNum;
                        if ((i * 512 + 512) > byteLen) {
                            byteNum = byteLen - 512 * i;
                        } else {
                            byteNum = 512;
                        }
                        srclen = Arrays.copyOfRange(byteData, i * 512, i * 512 + byteNum);
                        byte[] desResultlen = new byte[byteNum];
                        if (direction == CryptoDirection.ENCRYPT) {
                            rv = Ddi.ddi_innerkey_nes_sm4_encrypt(1, readIdx, CBC_STYLE, tempIV, srclen, byteNum, desResultlen, byteOut);
                        } else {
                            rv = Ddi.ddi_innerkey_nes_sm4_decrypt(1, readIdx, 0, CBC_STYLE, tempIV, srclen, byteNum, desResultlen, byteOut);
                        }
                        if (rv != 0) {
                            break;
                        }
                        System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                        // 下一节的IV取上一节的最后一个密文分组
                        if (direction == CryptoDirection.ENCRYPT) {
                            tempIV = Arrays.copyOfRange(desResultlen, byteNum - 16, byteNum);
                        } else {
                            tempIV = Arrays.copyOfRange(srclen, byteNum - 16, byteNum);
                        }
                    }
                    iv = null ;
                } else {
                    byte ECB_STYLE = 0x00;
                    for (int i = 0; i < loopTimes; i++) {
                        byte[] srclen;
                        int byteNum;
                        if ((i * 512 + 512) > byteLen) {
                            byteNum = byteLen - 512 * i;
                        } else {
                            byteNum = 512;
                        }
                        srclen = Arrays.copyOfRange(byteData, i * 512, i * 512 + byteNum);
                        byte[] desResultlen = new byte[byteNum];

                        if (direction == CryptoDirection.ENCRYPT) {
                            rv = Ddi.ddi_innerkey_nes_sm4_encrypt(1, readIdx, ECB_STYLE, null, srclen, byteNum, desResultlen, byteOut);
                        } else {
                            rv = Ddi.ddi_innerkey_nes_sm4_decrypt(1, readIdx, 0, ECB_STYLE, null, srclen, byteNum, desResultlen, byteOut);
                        }
                        if (rv != 0) {

                            break;
                        }

                        System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                    }
                }
                Ddi.ddi_innerkey_close();
                return (rv == 0) ? desResult : null;
            } else {
                return null;
            }
        }
    }


    /**
     * Encrypts data directly with master key mKeyIdx, zero-padded to 8 bytes. Returns null for bad
     * input, an unknown key, a failed chunk or a thrown error.
     */
    private byte[] encryptByMasterKey(int mKeyIdx, byte[] data, int len) {
        byte[] desResult = null;
        if (data == null) {
            return null;
        }
        try {
            if (data.length == 0) {
                return null;
            }
            if (len > data.length) {
                return null;
            }
            int byteLen = (len + 7) / 8 * 8;
            byte[] byteData = new byte[byteLen];
            System.arraycopy(data, 0, byteData, 0, len);
            Logger2.log("encryptByMKey mKeyIdx {}", mKeyIdx);

            KeyManager2.KeyManagerSession keyManagerSession = new KeyManager2.KeyManagerSession();
            KeyEntryHolder.KeyEntry mKey = keyManagerSession.findMasterKey(mKeyIdx);

            boolean masterKeyAlgorithmFlag = false;

            if (mKey == null) {
                // With no database record, Ddi.a is asked about KEYINDEX_ORIGIN and mKeyIdx; a
                // zero result leads to a record built from mKeyIdx, mKeyIdx and 0 being saved so
                // later lookups find it. A nonzero result returns null.
                if (dukptEnabled) {
                    Ddi.ddi_innerkey_open();
                    int ret = Ddi.a(KEYINDEX_ORIGIN, mKeyIdx);
                    Ddi.ddi_innerkey_close();
                    if (ret != 0) {
                        return null;
                    } else {
                        // 数据库不存在，底层存在索引，在数据库中插入
                        Logger2.log("底层存在索引为{}的主密钥，插入数据库", mKeyIdx);
                        mKey = new KeyEntryHolder.KeyEntry(mKeyIdx,
                                mKeyIdx,
                                0);
                        keyManagerSession.saveMasterKey(mKey);
                        keyManagerSession.close();
                    }
                } else {
                    keyManagerSession.close();
                    return null;
                }

            }
            // A flag of 1 passes 1 as the first argument of the device calls, any other value
            // passes 0.
            masterKeyAlgorithmFlag = mKey.getAlgorithmFlag() == 1;
            Logger2.log("encryptByMKey mKeyRealIdx {}", mKey.getRealIndex());

            int rv = -1;
            desResult = new byte[byteLen];

            // Without dukptEnabled only the plain encrypt call is used; cipherMode is ignored and
            // iv is neither read nor cleared.
            if (dukptEnabled == false) {
                Ddi.ddi_innerkey_open();

                int loopTimes = (byteLen + 512 - 1) / 512;

                // 逐节加密
                for (int i = 0; i < loopTimes; i++) {
                    byte[] srclen;
                    int byteNum;
                    if ((i * 512 + 512) > byteLen) {
                        byteNum = byteLen - 512 * i;
                    } else {
                        byteNum = 512;
                    }
                    srclen = Arrays.copyOfRange(byteData, i * 512, i * 512 + byteNum);
                    byte[] desResultlen = new byte[byteNum];
                    rv = Ddi.ddi_innerkey_encrypt(masterKeyAlgorithmFlag ? 1 : 0,
                            mKey.getRealIndex(),
                            byteNum,
                            srclen,
                            desResultlen);
                    if (rv != 0) {
                        break;
                    }
                    System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                }
            } else {
                Ddi.ddi_innerkey_open();
                switch (cipherMode) {
                    case ECB:

                        // 逐节加密
                        for (int i = 0; i < (byteLen + 512 - 1) / 512; i++) {
                            byte[] srclen;
                            int byteNum;
                            if ((i * 512 + 512) > byteLen) {
                                byteNum = byteLen - 512 * i;
                            } else {
                                byteNum = 512;
                            }
                            srclen = Arrays.copyOfRange(byteData, i * 512, i * 512 + byteNum);
                            byte[] desResultlen = new byte[byteNum];

                            rv = Ddi.ddi_innerkey_des_encrypt(masterKeyAlgorithmFlag ? 1 : 0,
                                    mKey.getRealIndex(),
                                    0,
                                    null,
                                    srclen,
                                    byteNum,
                                    desResultlen);
                            if (rv != 0) {

                                break;
                            }
                            System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                        }
                        break;
                    case CBC:
                        byte[] tempIV = iv;
                        // 逐节加密
                        for (int i = 0; i < (byteLen + 512 - 1) / 512; i++) {
                            byte[] srclen;
                            int byteNum;
                            if ((i * 512 + 512) > byteLen) {
                                byteNum = byteLen - 512 * i;
                            } else {
                                byteNum = 512;
                            }
                            srclen = Arrays.copyOfRange(byteData, i * 512, i * 512 + byteNum);
                            byte[] desResultlen = new byte[byteNum];

                            rv = Ddi.ddi_innerkey_des_encrypt(masterKeyAlgorithmFlag ? 1 : 0,
                                    mKey.getRealIndex(),
                                    1,
                                    tempIV,
                                    srclen,
                                    byteNum,
                                    desResultlen);
                            if (rv != 0) {

                                break;
                            }
                            System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                            // Only encryption happens here, so the next IV is always the last 8
                            // bytes of the output chunk.
                            tempIV = Arrays.copyOfRange(desResultlen, byteNum - 8, byteNum);
                        }
                        iv = null;
                        break;
                }
            }
            Ddi.ddi_innerkey_close();
            return (rv == 0) ? desResult : null;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts data with SM4 master key mKeyIdx, zero-padded to 16 bytes. Only done when
     * dukptEnabled; otherwise returns null.
     */
    private byte[] encryptSm4ByMasterKey(int mKeyIdx, byte[] data, int len) {
        byte[] desResult = null;
        try {
            if (dukptEnabled) {
                if (data == null) {
                    return null;
                }
                if (data.length == 0) {
                    return null;
                }
                if (len > data.length) {
                    return null;
                }
                int byteLen = (len + 15) / 16 * 16;
                byte[] byteData = new byte[byteLen];
                System.arraycopy(data, 0, byteData, 0, len);
                Logger2.log("encryptByMKey mKeyIdx {}", mKeyIdx);

                KeyManager2.KeyManagerSession keyManagerSession = new KeyManager2.KeyManagerSession();
                KeyEntryHolder.KeyEntry mKey = keyManagerSession.findMasterKey(mKeyIdx);


                if (mKey == null) {
                    if (dukptEnabled) {
                        Ddi.ddi_innerkey_open();
                        int ret = Ddi.a(KEYINDEX_ORIGIN, mKeyIdx);
                        Logger2.log("ddi_innerkey_ioctl_key_check {}", ret);
                        Ddi.ddi_innerkey_close();
                        if (ret != 0) {
                            return null;
                        } else {
                            // 数据库不存在，底层存在索引，插入数据库
                            Logger2.log("底层存在索引为{}的主密钥，插入数据库", mKeyIdx);
                            mKey = new KeyEntryHolder.KeyEntry(mKeyIdx,
                                    mKeyIdx,
                                    0);
                            keyManagerSession.saveMasterKey(mKey);
                            keyManagerSession.close();
                        }
                    } else {
                        keyManagerSession.close();
                        return null;
                    }

                }
                Logger2.log("encryptByMKey mKeyRealIdx {}", mKey.getRealIndex());
                int rv = -1;
                int[] byteOut = new int[1];
                desResult = new byte[byteLen];

                Ddi.ddi_innerkey_open();
                byte ECB_STYLE = 0x00;
                byte CBC_STYLE = 0x01;

                switch (cipherMode) {
                    case ECB:


                        // 逐节加密
                        for (int i = 0; i < (byteLen + 512 - 1) / 512; i++) {
                            byte[] srclen;
                            int byteNum;
                            if ((i * 512 + 512) > byteLen) {
                                byteNum = byteLen - 512 * i;
                            } else {
                                byteNum = 512;
                            }
                            srclen = Arrays.copyOfRange(byteData, i * 512, i * 512 + byteNum);
                            byte[] desResultlen = new byte[byteNum];

                            // The first argument is always 0 here, unlike the DES path where it
                            // follows the key's algorithm flag.
                            rv = Ddi.ddi_innerkey_nes_sm4_encrypt(
                                    0,
                                    mKey.getRealIndex(),
                                    ECB_STYLE,
                                    null,
                                    srclen,
                                    byteNum,
                                    desResultlen,
                                    byteOut);
                            if (rv != 0) {

                                break;
                            }
                            System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                        }
                        break;
                    case CBC:
                        byte[] tempIV = iv;
                        for (int i = 0; i < (byteLen + 512 - 1) / 512; i++) {
                            byte[] srclen;
                            int byteNum;
                            if ((i * 512 + 512) > byteLen) {
                                byteNum = byteLen - 512 * i;
                            } else {
                                byteNum = 512;
                            }
                            srclen = Arrays.copyOfRange(byteData, i * 512, i * 512 + byteNum);
                            byte[] desResultlen = new byte[byteNum];
                            rv = Ddi.ddi_innerkey_nes_sm4_encrypt(0,
                                    mKey.getRealIndex(),
                                    CBC_STYLE,
                                    tempIV,
                                    srclen,
                                    byteNum,
                                    desResultlen,
                                    byteOut);
                            if (rv != 0) {

                                break;
                            }
                            System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                            // Next chunk's IV is the last 16-byte block of the ciphertext just
                            // produced.
                            tempIV = Arrays.copyOfRange(desResultlen, byteNum - 16, byteNum);
                        }
                        iv = null;
                        break;
                }
                Ddi.ddi_innerkey_close();
                return (rv == 0) ? desResult : null;

            } else {
                return null;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Opens the key device and clears it; a fresh pinBuffer drops any digits already collected.
     * Paired with releaseKeys.
     */
    private void resetKeys() {
        Ddi.ddi_key_open();
        Ddi.ddi_key_clear();
        pinBuffer = new ByteArrayBuilder();
    }

    /**
     * Closes the key device. A cancelled Timer cannot schedule again, so the field is cleared and
     * a new Timer has to be made for later use.
     */
    private void releaseKeys() {
        Ddi.ddi_key_close();
        if (timer != null) {
            timer.cancel() ;
            timer = null ;
        }
    }

    private void beep() {
        // create lazily on first call
        synchronized (this) {
            if (beeper == null && DeviceSupport.isBeeperSupported()) {
                beeper = new SoundPoolBeeper();
            }
        }
        if (beeper != null) {
            beeper.play(BEEP_DURATION);
        }
    }


}
