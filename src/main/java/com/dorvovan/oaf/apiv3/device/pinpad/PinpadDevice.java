/*
 * Drives a PIN pad: it injects and tracks master, work and DUKPT keys, encrypts data and builds
 * MACs and PIN blocks with them, and runs PIN entry. keyLocation sends most calls either to a
 * PinPadManager for an external pad or to the native Ddi layer. On the Ddi side a KeyRecordStore
 * maps each logical master key index to the real slots of that key and its four work keys. Setters
 * fill shared fields such as algorithm, cipherMode and iv that later calls read, and many calls
 * null iv once used. PIN entry polls keys from a Timer every 200 ms and reports through callbacks,
 * while isBusy, isReady and resetPinInput work off the timer and callback fields.
 */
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
import android.text.TextUtils;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TimerTask;
import com.dorvovan.oaf.apiv3.device.serialport.SerialConfig;
import com.obmelio.ddiinterface.struct.DdiCryptParam;
import java.util.List;
import keymodel.KeyIndexRecord;
import keystore.KeyRecordStore;
import app.input.ComponentId;
import app.input.EntryMode;
import app.input.InputComponent;
import app.input.InputDataListener;
import app.input.KeyInputListener;
import app.input.KeyLength;
import app.input.LayoutRects;
import app.input.PasswordMode;
import app.input.SecureKeyType;

/**
 * One instance holds all session state in plain fields: the selected algorithm, block mode, IV,
 * PIN buffer, timer and callbacks. Calls that start a PIN session refuse to run while isBusy
 * reports true, and the crypt calls read whatever the setters last stored.
 */
class PinpadDevice implements PinpadController {

    /**
     * Passed as the format string to Logger2.log, so the message given after it fills the
     * placeholder.
     */
    private static final String TAG = "{}";

    /**
     * The value handed to SoundPoolBeeper.play for every key event that beeps.
     */
    private static final int BEEP_DURATION = 40;

    /**
     * First argument to Ddi.a when encryptByMasterKey and encryptSm4ByMasterKey look for a master
     * key that the store has no record of.
     */
    private static final int KEYINDEX_ORIGIN = 0;

    /**
     * Byte lengths that toAlgorithmCode tells apart; a 24-byte key matches neither and falls
     * through to the third code.
     */
    private static final int KEYLENGTH_TDES_SINGLE = 8;
    private static final int KEYLENGTH_TDES_DOUBLE = 16;


    /**
     * Set to true by getRandomData and getPublicKey once the firmware PIN screen is ready. While
     * true, startPinInput opens the key device and skips the PinControl overlay, and resetPinInput
     * leaves pin mode, closes the key device and sets it back to false.
     */
    private boolean initialized;

    private Context context;

    private DataCallback keyChannel;

    /**
     * Starts as INTERNAL and is replaced by configure. displayBytes flips it to INTERNAL for one
     * call and back, so code reading it during that window sees INTERNAL.
     */
    private PinpadLocation     keyLocation;
    /**
     * Saved by configureChannel; configure(EXTERNAL) builds its manager over this channel when one
     * was saved.
     */
    private CommPort           commChannel      = null ;
    /**
     * Built by configure(EXTERNAL), configureChannel or openPort. isInitialized, setKeyFlag,
     * getSerialNumber, loadFirmware and showText call it whatever keyLocation is, so one of those
     * setup calls has to run before them.
     */
    private PinPadManager      externalPinpad;
    /**
     * Created and opened by startPinInput on the PinControl path and closed by resetPinInput. The
     * field keeps the closed instance until the next session replaces it.
     */
    private PinControl pinControl      = null ;

    /**
     * Entry length for configureKeyOptions and the value that getInfo halves. initKeyPad sets it
     * to 16, 48 or 32 from its KeyLength argument.
     */
    private int       keyLength = 32 ;
    /**
     * Holds the index that initKeyPad receives in its keyLength parameter. getInfo uses it as the
     * master key index of the record it saves.
     */
    private int       keyCount  = 0  ;

    /**
     * On the PinControl path its ordinal becomes the pad mode when pinpad.properties gives 0 or
     * can't be read.
     */
    private PinViewMode viewMode;
    /**
     * Holds the SerialKeyLoader of the running getKeyVersion call, so that reset can cancel it.
     */
    private SerialKeyLoader     pinCache;

    /**
     * Collects the keys of the current session. Its length is compared with the allowed PIN
     * lengths, and showPinPrompt returns its bytes. The PinControl path stores '*' for each digit,
     * while the Ddi path stores the key codes the device reports.
     */
    private ByteArrayBuilder pinBuffer;

    /**
     * VISIBLE makes the PinControl path redraw the asterisk count after each change. configure
     * resets it to INVISIBLE.
     */
    private PinVisibility  displayMode;

    /**
     * Chooses between the DES, SM4 and AES code paths in nearly every crypt, MAC and PIN block
     * method. setPinMode sets it and ignores null.
     */
    private CipherAlgorithm algorithm    = CipherAlgorithm.DES ;
    /**
     * AES sends DUKPT work to DukptCrypto. Any other value uses the ddi_dukpt calls.
     */
    private KeyCipher2 dukptAlgorithm = KeyCipher2.DES;
    /**
     * Must be set before any AES DUKPT call, which fails with null or -1 without it. displayString
     * stores the 2TDEA default here when it is null on the DES DUKPT path.
     */
    private DukptAesKeyType dukptKeyType = null;
    /**
     * Read once in the constructor from KeyIndexUtil.isNewFirmware and never changed afterward. It
     * gates the des/nes_sm4 native calls, the SM4 paths, the DUKPT methods and the automatic
     * recording of device keys that the store does not know.
     */
    private boolean dukptEnabled = false;

    /**
     * ECB unless setBlockMode changes it. CBC makes the crypt paths send iv and chain it across
     * 512-byte chunks.
     */
    private BlockMode    cipherMode   = BlockMode.ECB;
    /**
     * One-shot IV. Most calls that read it set it to null afterward, so setIv has to run again
     * before each IV-using call. aesCrypt, loadMasterKey and checkPin put a zero IV here when it
     * is missing or too short.
     */
    private byte[]             iv;

    /**
     * BACKSPACE makes the clear key remove the last entry and echo 0x08. Any other value empties
     * the buffer and echoes 0xFE.
     */
    private PinEditKey    editKey;
    /**
     * RANDOM sends 1 to ddi_pin_set_random_mode and any other value sends 0. null sends nothing.
     * configure sets it to RANDOM.
     */
    private PinRandomMode randomMode;

    /**
     * Created on first use by beep, and only when the device reports beeper support.
     */
    private SoundPoolBeeper beeper;
    /**
     * Non-null while a polling session runs. resetPinInput and releaseKeys cancel it and set it to
     * null, which is what isBusy watches.
     */
    private Timer timer                      ;
    /**
     * Listener of the last inputPin or setDisplayView session. resetPinInput leaves it set; only
     * isReady clears it, after reporting -7004 to it.
     */
    private PinCallback      callback      ;
    /**
     * Set by showText for an external online PIN and cleared by its own wrapper once the result
     * arrives, so isBusy reports busy until then.
     */
    private PinInputCallback inputCallback ;


    /**
     * dukptEnabled is fixed here for the life of the object, so the firmware check runs once. The
     * pad starts as INTERNAL until configure says otherwise.
     */
    PinpadDevice(Context context) {
        this.context = context;
        dukptEnabled = KeyIndexUtil.isNewFirmware();
        Logger2.log(TAG, dukptEnabled ? "supportNewInterface" : "not supportNewInterface");
        Logger2.log("max mKey idx {}", KeyIndexUtil.FIRMWARE_KEY_LIMIT);
        keyLocation = PinpadLocation.INTERNAL;
    }

    /**
     * Internal listener for the timer sessions started by inputPin and the private setDisplayView.
     * Public methods wrap their own callbacks around it.
     */
    interface PinCallback {

        /**
         * Receives each echoed key: '*' or a key code for a digit, 0x08 after a backspace, 0xFE
         * after a clear.
         */
        void onSendKey(byte keyValue);

        /**
         * Receives the code that ends the session: 0 for an accepted PIN, -7003 when an empty
         * entry matched, -7004, -7009 or -7999 otherwise.
         */
        void onResult(int retCode);

    }


    /**
     * Maps algorithm and key length to a device code. DES with length 8 gives 0x00, 16 gives 0x01,
     * any other length 0x02. A value with no case gives 0.
     */
    private byte toAlgorithmCode(CipherAlgorithm algorithm, int keyLength) {
        byte result = 0;
        // Callers pass the current algorithm field. An SM4 or AES setting therefore yields 0, the
        // same code as an 8-byte DES key.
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
        }
        return result;
    }

    /**
     * readData, decryptData, verifyKey and processCipher send this byte to the Ddi layer as the
     * mode. Only CBC gives 1.
     */
    private byte toCipherModeCode(BlockMode mode) {
        return (byte) (mode == BlockMode.CBC ? 0x01 : 0x00);
    }

    /**
     * Encrypts or decrypts with the work key of keyUsage under master key mKeyIdx. EXTERNAL
     * forwards to the manager with KEY_ALL. INTERNAL looks up the record, picks the real slot and
     * feeds the zero-padded data to the device in 512-byte chunks. It returns null for null, empty
     * or too short input, a missing record, any nonzero chunk status or a thrown error.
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
                // Rounds len up to whole 8-byte DES blocks and zero-fills the rest. For len 13,
                // byteLen is 16 and bytes 13 to 15 are zero.
                int byteLen = (len + 7) / 8 * 8;
                byte[] byteData = new byte[byteLen];
                System.arraycopy(data, 0, byteData, 0, len);

                // The store is closed right after the lookup; only the returned record is read
                // later.
                KeyRecordStore keyManagerSession = new KeyRecordStore();
                KeyIndexRecord mKey = keyManagerSession.findMasterKey(mKeyIdx);
                keyManagerSession.close();

                if (mKey == null) {
                    return null;
                }

                desResult = new byte[byteLen];

                // MACKEY, TDKEY and PINKEY each pick their own slot. Any other usage, including
                // null, falls through to the encryption key slot.
                int realIdx;
                if (keyUsage == KeyUsage.MACKEY) {
                    realIdx = mKey.getTakRealIndex();
                } else if (keyUsage == KeyUsage.TDKEY) {
                    realIdx = mKey.getTdkRealIndex();
                } else if (keyUsage == KeyUsage.PINKEY) {
                    realIdx = mKey.getTpkRealIndex();
                } else {
                    realIdx = mKey.getTekRealIndex();
                }
                Logger2.log("realIdx {}", realIdx);


                // Dukpt firmware uses the des_encrypt and des_decrypt calls, which take a mode and
                // an IV. Older firmware takes the plain encrypt and decrypt calls below, which
                // ignore cipherMode and iv.
                if (dukptEnabled) {
                    Ddi.ddi_innerkey_open();

                    // Chunk count rounded up. For byteLen 1104 there are 3 chunks, of 512, 512 and
                    // 80 bytes.
                    int loopTimes = (byteLen + 512 - 1) / 512;

                    switch (cipherMode) {
                        case ECB:
                            Logger2.log("ECB mode");
                            // 逐节加密
                            for (int i = 0; i < loopTimes; i++) {
                                byte[] srclen;
                                int byteNum;
                                // Only the last chunk can be short, and it is still a multiple of
                                // 8 because byteLen is.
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
                                // A failed chunk ends the loop with rv nonzero. After the device
                                // closes the method returns null, and the chunks already done are
                                // dropped.
                                if (rv != 0) {
                                    break;
                                }
                                System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                            }
                            break;

                        case CBC:
                            Logger2.log("CBC mode, IV:{}", ByteUtils2.toHexString(iv));
                            // tempIV starts from the caller's iv and moves forward after each
                            // chunk, so the 512-byte chunks chain like one CBC stream over the
                            // whole buffer.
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
                                // Encryption takes the next IV from the last 8 bytes of this
                                // chunk's output, and decryption from the last 8 bytes of its
                                // input. Both are the chunk's final ciphertext block, so both
                                // directions chain the same way.
                                if (direction == temp_style) {
                                    tempIV = Arrays.copyOfRange(desResultlen, byteNum - 8, byteNum);
                                } else {
                                    tempIV = Arrays.copyOfRange(srclen, byteNum - 8, byteNum);
                                }
                            }
                            // The IV is used up. A later CBC call that skips setIv passes null to
                            // the device.
                            iv = null;
                            break;
                    }
                    // Closed before rv is checked, so the key device is released after a failed
                    // chunk too.
                    Ddi.ddi_innerkey_close();
                    if (rv != 0) {
                        return null;
                    }
                    Logger2.log("desResult {}", ByteUtils2.toHexString(desResult));
                    return desResult;
                }
                else {
                    // This path ignores cipherMode and always works block by block with the plain
                    // encrypt and decrypt calls.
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
            // Only the older-firmware branch reaches this line; rv is the status of its last
            // chunk.
            return (rv == 0) ? desResult : null;
        }
    }

    /**
     * SM4 counterpart of cryptWithInnerKey, with 16-byte padding and 16-byte CBC chaining.
     * EXTERNAL forwards to sm4WorkKeyCrypt. INTERNAL works only on dukpt firmware and returns null
     * on older firmware.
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
                // Pads to whole 16-byte SM4 blocks: a len of 20 gives 32.
                int byteLen = (len + 15) / 16 * 16;
                byte[] byteData = new byte[byteLen];
                System.arraycopy(data, 0, byteData, 0, len);

                KeyRecordStore keyManagerSession = new KeyRecordStore();
                KeyIndexRecord mKey = keyManagerSession.findMasterKey(mKeyIdx);
                keyManagerSession.close();

                if (mKey == null) {
                    return null;
                }

                desResult = new byte[byteLen];
                int readIdx;
                if (keyUsage == KeyUsage.MACKEY) {
                    readIdx = mKey.getTakRealIndex();
                } else if (keyUsage == KeyUsage.TDKEY) {
                    readIdx = mKey.getTdkRealIndex();
                } else if (keyUsage == KeyUsage.PINKEY) {
                    readIdx = mKey.getTpkRealIndex();
                } else {
                    readIdx = mKey.getTekRealIndex();
                }

                Logger2.log("readIdx {}", readIdx);

                int loopTimes = (byteLen + 512 - 1) / 512;
                // Receives an output count from each nes_sm4 call. It is not read afterward.
                int[] byteOut = new int[1];

                Ddi.ddi_innerkey_open();

                // Any mode other than CBC takes the ECB branch.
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
                            // Decryption takes the IV from the input chunk, since that is where
                            // the ciphertext sits.
                            tempIV = Arrays.copyOfRange(srclen, byteNum - 16, byteNum);
                        }
                    }
                    // Only the CBC branch clears iv. An ECB call leaves a set IV in place for a
                    // later call.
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
     * Encrypts data directly with the master key at mKeyIdx rather than one of its work keys;
     * xorData uses it for DES. When the store has no record, dukpt firmware asks Ddi.a about the
     * index and, on 0, records the index as its own real slot before encrypting. Returns null on
     * bad input, a missing key, a chunk error or a thrown error.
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
            // Same 8-byte zero padding as cryptWithInnerKey: 9 bytes become 16.
            int byteLen = (len + 7) / 8 * 8;
            byte[] byteData = new byte[byteLen];
            System.arraycopy(data, 0, byteData, 0, len);
            Logger2.log("encryptByMKey mKeyIdx {}", mKeyIdx);

            KeyRecordStore keyManagerSession = new KeyRecordStore();
            KeyIndexRecord mKey = keyManagerSession.findMasterKey(mKeyIdx);

            // Records whose getIsTmsKey returns 1 send 1 as the first argument of the native
            // encrypt calls; all others send 0.
            boolean masterKeyAlgorithmFlag = false;

            // With a missing record, only dukpt firmware may go on; older firmware closes the
            // store and returns null.
            if (mKey == null) {
                if (dukptEnabled) {
                    Ddi.ddi_innerkey_open();
                    int ret = Ddi.a(KEYINDEX_ORIGIN, mKeyIdx);
                    Ddi.ddi_innerkey_close();
                    if (ret != 0) {
                        return null;
                    } else {
                        // 数据库不存在，底层存在索引，在数据库中插入
                        Logger2.log("底层存在索引为{}的主密钥，插入数据库", mKeyIdx);
                        // A record built here uses the logical index as the real index and 0 as
                        // the flag. Later calls for this key therefore send 0 as the first native
                        // argument.
                        mKey = new KeyIndexRecord(mKeyIdx,
                                mKeyIdx,
                                0);
                        keyManagerSession.saveMasterKey(mKey);
                        keyManagerSession.close();
                    }
                } else {
                    keyManagerSession.close();
                    return null;
                }

            } else {
                keyManagerSession.close();
            }
            masterKeyAlgorithmFlag = mKey.getIsTmsKey() == 1;
            Logger2.log("encryptByMKey mKeyRealIdx {}", mKey.getMkeyRealIndex());

            int rv = -1;
            desResult = new byte[byteLen];

            // Older firmware uses the plain encrypt call, which takes no mode or IV, so cipherMode
            // and iv are ignored there.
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
                            mKey.getMkeyRealIndex(),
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
                                    mKey.getMkeyRealIndex(),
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
                    // Any cipherMode without a case leaves rv at -1, and the method returns null.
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
                                    mKey.getMkeyRealIndex(),
                                    1,
                                    tempIV,
                                    srclen,
                                    byteNum,
                                    desResultlen);
                            if (rv != 0) {

                                break;
                            }
                            System.arraycopy(desResultlen, 0, desResult, i * 512, byteNum);
                            // Encryption-only chaining: the next IV is the last ciphertext block
                            // of the chunk just written.
                            tempIV = Arrays.copyOfRange(desResultlen, byteNum - 8, byteNum);
                        }
                        // Clears the IV after CBC, as the work key paths do.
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
     * SM4 version of encryptByMasterKey, used by xorData when algorithm is SM4. It runs only on
     * dukpt firmware and always sends 0 as the first native argument, whatever the record's flag.
     * Missing records are recorded from the device in the same way.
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
                // Pads to 16 bytes for SM4: 17 bytes become 32.
                int byteLen = (len + 15) / 16 * 16;
                byte[] byteData = new byte[byteLen];
                System.arraycopy(data, 0, byteData, 0, len);
                Logger2.log("encryptByMKey mKeyIdx {}", mKeyIdx);

                KeyRecordStore keyManagerSession = new KeyRecordStore();
                KeyIndexRecord mKey = keyManagerSession.findMasterKey(mKeyIdx);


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
                            mKey = new KeyIndexRecord(mKeyIdx,
                                    mKeyIdx,
                                    0);
                            keyManagerSession.saveMasterKey(mKey);
                            keyManagerSession.close();
                        }
                    } else {
                        keyManagerSession.close();
                        return null;
                    }

                } else {
                    keyManagerSession.close();
                }
                Logger2.log("encryptByMKey mKeyRealIdx {}", mKey.getMkeyRealIndex());
                int rv = -1;
                int[] byteOut = new int[1];
                desResult = new byte[byteLen];

                Ddi.ddi_innerkey_open();
                // Mode bytes sent to nes_sm4_encrypt: 0 for ECB and 1 for CBC.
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

                            rv = Ddi.ddi_innerkey_nes_sm4_encrypt(
                                    0,
                                    mKey.getMkeyRealIndex(),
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
                    // The IV chains with the last 16 bytes of each encrypted chunk, and iv is
                    // cleared once the loop ends.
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
                                    mKey.getMkeyRealIndex(),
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
     * Called by showPinPrompt before its timer starts. The key device is opened and ddi_key_clear
     * is called, and the buffer is replaced so keys from an earlier session are not returned.
     */
    private void resetKeys() {
        Ddi.ddi_key_open();
        Ddi.ddi_key_clear();
        pinBuffer = new ByteArrayBuilder();
    }

    /**
     * Counterpart of resetKeys at the end of a showPinPrompt session. Nulling timer lets isBusy
     * stop counting this session.
     */
    private void releaseKeys() {
        Ddi.ddi_key_close();
        if (timer != null) {
            timer.cancel() ;
            timer = null ;
        }
    }

    /**
     * The lock covers only creation, so two timer ticks can't both build a beeper; playback runs
     * outside it. Devices without beeper support get no sound.
     */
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

    /**
     * Starts a PIN session and returns at once: 0 once the timer runs, -2 for a null listener or a
     * longest allowed length over 12, -1 when busy or after a thrown error. Results arrive later
     * on the timer thread through listener. The task either reads PinControl events or polls
     * ddi_pin_input_press every 200 ms.
     */
    private int inputPin(final int[] lenArray, final int timeout, final PinCallback listener) {
        try {
            Logger2.a("call inputPin, timeout:{}", timeout);

            // Sorts the caller's array in place, so the caller sees its lengths reordered. The
            // longest allowed length then sits at the end.
            Arrays.sort(lenArray);
            // An empty array gives index 0, which throws. The catch then resets, reports -7999 and
            // returns -1. A null array throws at the sort and ends the same way.
            final int len = lenArray[Math.max(0, lenArray.length - 1)];
            // resetPinInput runs even on this rejection, so it also stops any session that is
            // already running.
            if (len > 12 || listener == null) {
                resetPinInput();
                return -2;
            }

            // The busy check comes after the length check, so an invalid call is rejected with -2
            // even while another session runs.
            if (isBusy()) {
                return -1;
            }

            // Stored so that isBusy can see the session and isReady can report -7004 to it.
            this.callback = listener;

            // Arms the device before the first poll, which is scheduled below with no delay.
            startPinInput(lenArray, timeout);

            timer = new Timer();
            TimerTask timerTask;
            // The PinControl event path runs when DeviceSupport.c() is true and initialized is
            // false. After getRandomData or getPublicKey has set initialized, presses come from
            // ddi_pin_input_press instead.
            if (DeviceSupport.c() && !initialized) {
                timerTask = new TimerTask() {
                    int[] eventType = new int[1];
                    int[] eventCode = new int[1];
                    byte[] eventBuff = new byte[1024];
                    int count;

                    @Override
                    public void run() {
                        // get_next_event fills the one-element arrays. A count of 0 or less means
                        // no event this tick, and the task waits for the next run.
                        count = pinControl.get_next_event(eventType, eventCode, eventBuff);
                        if (count > 0) {
                            switch (eventType[0]) {
                                // digit key or clear key
                                case 4:
                                case 5: {
                                    beep();
                                    if (eventType[0] == 4) {
                                        // Digits are stored as '*' placeholders, so the buffer
                                        // only counts entries. The listener also gets '*' instead
                                        // of the digit.
                                        pinBuffer.append((byte) '*');
                                        if (PinVisibility.VISIBLE.equals(displayMode)) {
                                            pinControl.display_asterisk(pinBuffer.toByteArray().length);
                                        }
                                        listener.onSendKey((byte) '*');
                                    } else {
                                        // With BACKSPACE one entry goes and 0x08 is echoed.
                                        // Otherwise the whole entry is cleared and 0xFE is echoed.
                                        if (PinEditKey.BACKSPACE.equals(editKey)) {
                                            pinBuffer.removeLast();
                                            if (PinVisibility.VISIBLE.equals(displayMode)) {
                                                pinControl.display_asterisk(pinBuffer.toByteArray().length);
                                            }
                                            listener.onSendKey((byte) 0x08);
                                        } else {
                                            pinBuffer.reset();
                                            if (PinVisibility.VISIBLE.equals(displayMode)) {
                                                pinControl.display_asterisk(pinBuffer.toByteArray().length);
                                            }
                                            listener.onSendKey((byte) 0xFE);
                                        }
                                    }
                                }
                                break;

                                // cancel key
                                case 1:
                                    beep();
                                    // Hides the pad before resetPinInput, which on this path also
                                    // closes PinControl.
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    resetPinInput();
                                    listener.onResult(-7004);
                                    break;

                                // enter key or automatic confirmation
                                case 2:
                                case 3: {
                                    beep();
                                    // Enter is accepted only when the entry count equals one of
                                    // the allowed lengths. With lengths {4, 6} and five digits the
                                    // key is ignored and polling goes on.
                                    if (lenArray != null) {
                                        for (int len : lenArray) {
                                            if (len == pinBuffer.toByteArray().length) {
                                                pinControl.exit_check();
                                                pinControl.hide_surface();
                                                Logger2.a("上报确认按键", new Object[0]);
                                                resetPinInput();
                                                // 0 for a non-empty PIN. -7003 when an allowed
                                                // length of 0 matched an empty entry.
                                                listener.onResult(pinBuffer.toByteArray().length > 0 ? 0 : -7003);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    resetPinInput();
                                    listener.onResult(pinBuffer.toByteArray().length > 0 ? 0 : -7003);
                                }
                                break;

                                // timeout
                                case 6:
                                    // Event 6 ends the session with -7009, the same code the Ddi
                                    // path uses for its timeout returns -2 and 1.
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    resetPinInput();
                                    listener.onResult(-7009);
                                    break;
                                default:
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    resetPinInput();
                                    listener.onResult(-7999);
                                    break;
                            }
                        }
                    }
                };
            } else {
                timerTask = new TimerTask() {
                    // A two-byte buffer zeroed at each tick, so a tick with no key can't report
                    // the previous one.
                    byte[] key = new byte[2];
                    int count;

                    @Override
                    public void run() {
                        Arrays.fill(key, (byte) 0);

                        // Status 0 brings a key in key[0] and -3 means no key yet. -5, -2 and 1
                        // end the session, and any other value ends it with -7999.
                        count = Ddi.ddi_pin_input_press(key);
                        Logger2.a("ddi_pin_input_press ret:{}", count);

                        switch (count) {
                            case 0:
                                beep();
                                // 0x0D ends the session like the enter event and is subject to the
                                // same length check. Without a match the key is ignored.
                                if (key[0] == 0x0D) {
                                    for (int len : lenArray) {
                                        if (len == pinBuffer.toByteArray().length) {
                                            resetPinInput();
                                            listener.onResult(pinBuffer.toByteArray().length > 0 ? 0 : -7003);
                                            return;
                                        }
                                    }
                                    return;
                                }
                                // 0x18 ends the session with -7004, the same code as the cancel
                                // event.
                                if (key[0] == 0x18) {
                                    resetPinInput();
                                    listener.onResult(-7004);
                                    return;
                                }
                                // -2 as a signed byte is 0xFE, the clear key. It triggers a
                                // backspace or a full clear according to editKey.
                                if (key[0] == -2) {
                                    if (PinEditKey.BACKSPACE.equals(editKey)) {
                                        pinBuffer.removeLast();
                                        listener.onSendKey((byte) 0x08);
                                    } else {
                                        pinBuffer.reset();
                                        listener.onSendKey((byte) 0xFE);
                                    }
                                } else {
                                    // Unlike the PinControl path, the real key code is stored and
                                    // echoed here.
                                    pinBuffer.append(key[0]);
                                    listener.onSendKey(key[0]);
                                }
                                break;

                            // Beeps, then reports -7004, the code used for cancel keys.
                            case -5:
                                beep();
                                resetPinInput();
                                listener.onResult(-7004);
                                break;

                            // Both statuses end the session with -7009.
                            case -2:
                            case 1:
                                resetPinInput();
                                listener.onResult(-7009);
                                break;

                            // no key pressed yet
                            case -3:
                                // Nothing pressed: the task returns and the timer calls again
                                // after 200 ms.
                                break;

                            default:
                                resetPinInput();
                                listener.onResult(-7999);
                                break;
                        }
                    }
                };
            }

            // The first tick runs at once, then one every 200 ms until resetPinInput cancels the
            // timer. All results come from the timer thread.
            timer.schedule(timerTask, 0, 200);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            // Also reached for a null or empty length array. The listener gets -7999 here as well
            // as the -1 return.
            resetPinInput();
            if (listener != null) {
                listener.onResult(-7999);
            }
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Builds an ISO 9564 PIN block on the pinpad device for displayString on dukpt firmware. It
     * opens a device handle, combines the algorithm and format codes and closes the handle before
     * returning the native status. It returns -7010 when the device won't open and -2 for
     * algorithms other than DES and SM4.
     */
    private int calculatePinBlock(final CipherAlgorithm algMode, final PinBlockFormat pinMode, final int keyIndex, final String pan, final byte[] block) {
        Logger2.a("calculatePinBlock AlgorithmMode:{} PinMode:{} keyIndex:{}", algMode, pinMode, keyIndex);
        // Logs only the last four characters of the card number.
        Logger2.a("calculatePinBlock cardNumber:{}", pan == null ? null : "****" + pan.substring(Math.max(0, pan.length() - 4)));
        int[] outLen;
        int alg = 0;
        // Ten slots are allocated, but only devHandle[0] is read as the handle.
        int[] devHandle = new int[10];
        int ret = Ddi.ddi_pinpad_opendevice(0, devHandle);
        Logger2.a("ddi_pinpad_opendevice ret:{}", ret);
        if (ret != 0) {
            return -7010;
        }
        switch (algMode) {
            case DES:
                alg = 0;
                break;
            case SM4:
                alg = 4;
                break;
            default:
                Ddi.ddi_pinpad_closedevice(0, devHandle);
                return -2;
        }

        int fmt = 0;
        // ISO9564FMT0 has no case, so it keeps the format bits at 0.
        if (pinMode != null) {
            switch (pinMode) {
                case ISO9564FMT1:
                    fmt = 0x100;
                    break;
                case ISO9564FMT2:
                    fmt = 0x200;
                    break;
                case ISO9564FMT3:
                    fmt = 0x300;
                    break;
                case ISO9564FMT4:
                    fmt = 0x400;
                    break;
            }
        }

        // Bit 31 is always set, and the format sits in bits 8 to 11 beside the algorithm code. For
        // example, SM4 with ISO9564FMT1 gives 0x80000104. A null or unlisted pinMode leaves
        // the format bits at 0.
        int alg_fmt = 0x80000000 | fmt | alg;
        // A null PAN sends an empty array with length 0. getBytes uses the platform charset.
        byte[] pan_ = pan == null ? new byte[0] : pan.getBytes();
        // outLen starts at the buffer capacity: 8, or 16 for the larger blocks displayString
        // allocates.
        outLen = new int[]{block.length};
        ret = Ddi.ddi_pinpad_getpinblock(devHandle[0], alg_fmt, 0, keyIndex, pan_.length, pan_, outLen, block);
        Logger2.a("ddi_pinpad_getpinblock ret:{}", ret);
        Ddi.ddi_pinpad_closedevice(0, devHandle);
        return ret;
    }

    /**
     * Reads an integer mode from /assets/pinpad.properties on the classpath. A missing file, a
     * blank value or an IOException give 0. A non-numeric value throws NumberFormatException,
     * which this catch does not take, so it reaches the caller's catch.
     */
    private int loadPinMode() {
        try (InputStream in = getClass().getResourceAsStream("/assets/pinpad.properties")) {
            if (in != null) {
                Properties properties = new Properties();
                properties.load(in);
                String mode = properties.getProperty("mode");
                if (!TextUtils.isEmpty(mode)) {
                    return Integer.valueOf(mode);
                }
            }
        } catch (IOException | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Ends any PIN session: stops the timer, tears down the PinControl overlay when that path is
     * active, and on the initialized path leaves pin mode and closes the key device. It does not
     * clear callback, so isBusy turns false only because timer becomes null.
     */
    private void resetPinInput() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Uses the same test as the branch choice in inputPin, so only sessions that opened
        // PinControl close it.
        if (DeviceSupport.c() && !initialized && pinControl != null) {
            pinControl.exit_check();
            pinControl.hide_surface();
            pinControl.close_pincontrol();
        }

        // Clearing initialized sends the next session back to the PinControl or plain path, unless
        // getRandomData or getPublicKey runs again first.
        if (initialized) {
            Ddi.ddi_exit_pinMode();
            Ddi.ddi_key_close();
            initialized = false;
        }
    }

    /**
     * Arms native pin input with the shortest and longest allowed lengths and applies the random
     * mode. On the initialized path it opens the key device; on the PinControl path it opens and
     * shows the on-screen pad. It sorts a copy, so it leaves the caller's array alone.
     */
    private void startPinInput(final int[] lenArray, final int timeout) {
        final int[] dest = Arrays.copyOf(lenArray, lenArray.length);
        Arrays.sort(dest);
        final int min = dest[0];
        // For lengths {6, 4, 0}, min is 0 and max is 6.
        final int max = dest[Math.max(0, dest.length - 1)];

        Logger2.a("doOnStartGetPinPress min {}", min);
        Logger2.a("doOnStartGetPinPress max {}", max);

        // The return value is only logged; a failure here does not stop the session from starting.
        int ret = Ddi.ddi_pin_input(min, max, timeout, 1);
        Logger2.a("ddi_pin_input return {}", ret);

        try {
            // A null randomMode leaves whatever random setting the device already has.
            if (randomMode != null) {
                switch (randomMode) {
                    case RANDOM:
                        Ddi.ddi_pin_set_random_mode(1);
                        break;
                    default:
                        Ddi.ddi_pin_set_random_mode(0);
                        break;
                }
            }
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            Logger2.a("ddi_pin_set_random_mode error: {}", e);
        }

        // Paired with the ddi_key_close in resetPinInput, which runs only while initialized is
        // still true.
        if (initialized) {
            Ddi.ddi_key_open();
        }

        pinBuffer = new ByteArrayBuilder();
        // Same test as inputPin's branch, so the overlay opens exactly when the event-driven task
        // will read it.
        if (DeviceSupport.c() && !initialized) {
            pinControl = new PinControl();
            pinControl.open_pincontrol();
            // Tells the overlay the allowed length bounds, so the asterisk count fits them.
            pinControl.set_asterisk_count(min, max);
            int mode = loadPinMode();
            // A configured mode of 0, a missing file or a read error all fall back to the viewMode
            // ordinal. With viewMode null the mode stays 0.
            if (0 == mode && viewMode != null) {
                mode = viewMode.ordinal();
            }
            pinControl.set_pinmode(mode);
            pinControl.show_new_pad();
        }
    }

    // XORs the 8-byte blocks, expands the result to hex text and encrypts both halves in turn
    private byte[] calculateXor8Mac(final int keyIndex, final byte[] data, final KeyScope scope) {
        if (data == null) {
            return null;
        }

        // Zero-pads to whole 8-byte blocks. For an empty array cursor is 0, and the fold keeps its
        // 8 zero bytes.
        final int cursor = (data.length + 7) / 8 * 8;
        final byte[] dest = new byte[cursor];
        System.arraycopy(data, 0, dest, 0, data.length);

        Logger2.a("ecb srcData \n{}", ByteUtils2.l(dest));

        byte[] calcMac = new byte[8];

        for (int i = 0; i < cursor / 8; i++) {
            // A null from the combining call ends the MAC with null.
            final byte[] result = ByteUtils2.d(calcMac, Arrays.copyOfRange(dest, i * 8, i * 8 + 8));
            if (result == null) {
                return null;
            }

            calcMac = result;
        }

        Logger2.a("final Xor8 result {}", ByteUtils2.j(calcMac));

        // From here the value is treated as 16 bytes: the first 8 go to the first encryption and
        // bytes 8 to 16 are combined with its result.
        calcMac = ByteUtils2.h(ByteUtils2.j(calcMac).toUpperCase());
        Logger2.a("to asc {}", ByteUtils2.j(calcMac));

        // processCipherWithKey takes scope from the caller. generatePinBlock passes KEY_ALL, which
        // sends this through cryptWithInnerKey, and EXTERNAL forwards to the manager.
        byte[] temp = processCipherWithKey(keyIndex, KeyUsage.MACKEY, Arrays.copyOfRange(calcMac, 0, 8), 8, scope, CryptoDirection.ENCRYPT);
        if (temp != null) {
            Logger2.a("first 8 byte encrypt {}", ByteUtils2.j(temp));
            final byte[] xor = ByteUtils2.d(temp, Arrays.copyOfRange(calcMac, 8, 16));
            if (xor == null) {
                return null;
            }

            Logger2.a("xor last 8 byte {}", ByteUtils2.j(xor));

            // Wipes the first ciphertext before the variable takes the second.
            Arrays.fill(temp, (byte) 0);
            temp = processCipherWithKey(keyIndex, KeyUsage.MACKEY, xor, 8, scope, CryptoDirection.ENCRYPT);
        }

        if (temp != null) {
            Logger2.a("last 8 byte encrypt {}", ByteUtils2.j(temp));

            final byte[] asc = ByteUtils2.h(ByteUtils2.j(temp).toUpperCase());
            Logger2.a("to asc {}", ByteUtils2.j(asc));

            // The MAC is the first 8 bytes of the converted final ciphertext.
            final byte[] half = Arrays.copyOfRange(asc, 0, 8);
            Logger2.a("ecb {}", ByteUtils2.j(half));
            return half;
        }

        return null;
    }

    // Same as calculateXor8Mac, with 16-byte blocks
    private byte[] calculateXor16Mac(final int keyIndex, final byte[] data) {
        if (data == null) {
            return null;
        }

        // Pads to 16-byte blocks: 20 bytes become 32.
        final int cursor = (data.length + 15) / 16 * 16;
        final byte[] dest = new byte[cursor];
        System.arraycopy(data, 0, dest, 0, data.length);

        Logger2.a("ecb srcData \n{}", ByteUtils2.l(dest));

        byte[] calcMac = new byte[16];

        for (int i = 0; i < cursor / 16; i++) {
            final byte[] result = ByteUtils2.c(calcMac, Arrays.copyOfRange(dest, i * 16, i * 16 + 16));
            if (result == null) {
                return null;
            }

            calcMac = result;
        }

        Logger2.a("final Xor16 result {}", ByteUtils2.j(calcMac));

        calcMac = ByteUtils2.h(ByteUtils2.j(calcMac).toUpperCase());
        Logger2.a("to asc {}", ByteUtils2.j(calcMac));

        // Only the SM4 branch of generatePinBlockWithMode calls this method, so encryptKey goes
        // through cryptWithSm4Key with the MAC work key.
        byte[] temp = encryptKey(keyIndex, KeyUsage.MACKEY, Arrays.copyOfRange(calcMac, 0, 16), 16, CryptoDirection.ENCRYPT);
        if (temp != null) {
            Logger2.a("first 16 byte encrypt {}", ByteUtils2.j(temp));

            final byte[] xor = ByteUtils2.c(temp, Arrays.copyOfRange(calcMac, 16, 32));
            if (xor == null) {
                return null;
            }

            Logger2.a("xor last 16 byte {}", ByteUtils2.j(xor));

            Arrays.fill(temp, (byte) 0);
            temp = encryptKey(keyIndex, KeyUsage.MACKEY, xor, 16, CryptoDirection.ENCRYPT);
        }

        if (temp != null) {
            Logger2.a("last 16 byte encrypt {}", ByteUtils2.j(temp));

            final byte[] asc = ByteUtils2.h(ByteUtils2.j(temp).toUpperCase());
            Logger2.a("to asc {}", ByteUtils2.j(asc));

            // Returns 8 bytes, although the block here is 16.
            final byte[] half = Arrays.copyOfRange(asc, 0, 8);
            Logger2.a("ecb {}", ByteUtils2.j(half));
            return half;
        }

        return null;
    }

    // Uses the device's own CBC MAC first and falls back to block-by-block encryption
    private byte[] calculateCbcMac8(final int keyIndex, final byte[] data, final KeyScope scope) {
        if (data == null) {
            return null;
        }

        // Internal pads first try the key module's own CBC MAC and fall back to block-by-block
        // work only when that call returns nonzero.
        if (keyLocation != PinpadLocation.EXTERNAL) {
            final byte[] calcMac = new byte[8];
            // calcMac must hold 8 bytes for the device's MAC output.
            final int result = ddiInnerKeyCalcMac(CipherMode.CBC, keyIndex, KeyUsage.MACKEY, data, calcMac);
            Logger2.a("ddi_innerkey_ioctl_calc_mac cbc ret:{}", result);
            if (result == 0) {
                return calcMac;
            }

            // Fallback CBC: each zero-padded block is combined with the running value and
            // encrypted with the MAC key, so the last ciphertext is the MAC.
            final int cursor = (data.length + 7) / 8 * 8;
            final byte[] dest = new byte[cursor];
            System.arraycopy(data, 0, dest, 0, data.length);

            Logger2.a("cbc srcData \n{}", ByteUtils2.j(dest));

            byte[] cbc = new byte[8];

            for (int i = 0; i < cursor / 8; i++) {
                byte[] data2 = ByteUtils2.d(cbc, Arrays.copyOfRange(dest, i * 8, i * 8 + 8));
                if (data2 == null) {
                    return null;
                }
                // Wipes the previous chaining value before it is replaced.
                Arrays.fill(cbc, (byte) 0);
                cbc = processCipherWithKey(keyIndex, KeyUsage.MACKEY, data2, 8, scope, CryptoDirection.ENCRYPT);
            }

            if (cbc == null) {
                return null;
            }

            Logger2.a("cbc {}", ByteUtils2.j(cbc));
            return cbc;
        } else {
            // The external pad gets the zero-padded data and computes the MAC itself.
            final int cursor = (data.length + 7) / 8 * 8;
            final byte[] dest = new byte[cursor];
            System.arraycopy(data, 0, dest, 0, data.length);
            Logger2.a("cbc srcData \n{}", ByteUtils2.j(dest));
            return externalPinpad.calcMacE99(keyIndex, KeyUsage.MACKEY, dest, cursor);
        }
    }

    /**
     * SM4 CBC MAC built in software: 16-byte blocks chained through encryptKey. It returns the
     * first 8 bytes of the last ciphertext, or null if any step fails.
     */
    private byte[] calculateCbcMac16(final int keyIndex, final byte[] data) {
        if (data == null) {
            return null;
        }

        final int cursor = (data.length + 15) / 16 * 16;
        final byte[] dest = new byte[cursor];
        System.arraycopy(data, 0, dest, 0, data.length);

        Logger2.a("cbc srcData \n{}", ByteUtils2.l(dest));

        byte[] calcMac = new byte[16];
        // For 40 bytes of input this runs three times, over 48 padded bytes.
        for (int i = 0; i < cursor / 16; i++) {
            byte[] data2 = ByteUtils2.c(calcMac, Arrays.copyOfRange(dest, i * 16, i * 16 + 16));
            if (data2 == null) {
                return null;
            }
            Arrays.fill(calcMac, (byte) 0);
            calcMac = encryptKey(keyIndex, KeyUsage.MACKEY, data2, 16, CryptoDirection.ENCRYPT);
        }

        if (calcMac != null) {
            // Only the first half of the final 16-byte ciphertext is returned.
            final byte[] cbc = Arrays.copyOfRange(calcMac, 0, 8);
            Logger2.a("cbc {}", ByteUtils2.j(cbc));

            return cbc;
        }

        return null;
    }
    // true: inject master keys through ddi_innerkey_update_mk
    private boolean useMkUpdate = false;

    /**
     * Asks the key module for a CBC or X9.19 MAC in one ioctl call, using the MAC slot of master
     * key keyIdx. It returns the ioctl status, -6 for other modes, or -1 when the store has no
     * record. The output lands in out, which callers size to 8 bytes.
     */
    private int ddiInnerKeyCalcMac(CipherMode cipherMode, int keyIdx, KeyUsage usage, byte[] data, byte[] out) {
        int ddiMode;
        int[] wlen = new int[1];
        // The buffer holds the 13-byte header, the data and spare bytes. For 20 bytes of data it
        // is 84 bytes long, and 33 is passed as the request length.
        byte[] inData = new byte[data.length + 64];
        int ret;

        switch (cipherMode) {
            case CBC:
                ddiMode = 0x04;
                break;
            case X919:
                ddiMode = 0x05;
                break;
            default:
                return -6;
        }

        // request layout: mode byte, 4 reserved bytes, key index (4), data length (4), data
        inData[0] = (byte) ddiMode;
        inData[1] = 0;
        inData[2] = 0;
        inData[3] = 0;
        inData[4] = (byte) 0;

        // The slot is looked up in the store, like the crypt paths, so a key the store does not
        // know fails with -1 even when the device has it.
        KeyRecordStore session = new KeyRecordStore();
        KeyIndexRecord mk = session.findMasterKey(keyIdx);
        session.close();
        if (mk == null) {
            return -1;
        }
        int readIdx = usage == KeyUsage.MACKEY ? mk.getTakRealIndex()
                : (usage == KeyUsage.TDKEY ? mk.getTdkRealIndex()
                : (usage == KeyUsage.PINKEY ? mk.getTpkRealIndex() : mk.getTekRealIndex()));
        Logger2.debug("readIdx {}", readIdx);
        byte[] readIdxData = ByteUtils2.intToBytes(readIdx);
        byte[] dataLen = ByteUtils2.intToBytes(data.length);
        System.arraycopy(readIdxData, 0, inData, 5, 4);
        System.arraycopy(dataLen, 0, inData, 9, 4);
        System.arraycopy(data, 0, inData, 13, data.length);
        Ddi.ddi_innerkey_open();
        // wlen gets the written length but is only logged. The status alone decides success.
        ret = Ddi.ddi_innerkey_ioctl_for_java(9, 13 + data.length, inData, wlen, out);
        Ddi.ddi_innerkey_close();
        Logger2.debug("ddi_innerkey_ioctl_for_java ret:{} wlen:{}", ret, wlen[0]);
        return ret;
    }

    /**
     * Same timer-driven session as inputPin, without the 12-digit cap; configureKey and
     * configureKeyOptions use it. It picks the PinControl path through
     * DeviceSupport.hasPinControl() rather than the test inputPin uses. Returns 0 once scheduled,
     * -2 for a null callback, -1 when busy or after a thrown error.
     */
    private int setDisplayView(final int[] pinLengths, int timeoutSeconds, final PinCallback pinCallback) {
        try {
            Logger2.debug("call inputPin, timeout:{}", timeoutSeconds);
            // Sorts in place; callers here pass fresh one-element arrays.
            Arrays.sort(pinLengths);
            if (pinCallback == null) {
                resetPinInput();
                return -2;
            } else if (isBusy()) {
                return -1;
            } else {
                this.callback = pinCallback;
                startPinInput(pinLengths, timeoutSeconds);
                this.timer = new Timer();
                TimerTask task;
                // The choice here must agree with startPinInput and resetPinInput, which test
                // DeviceSupport.c() to decide whether PinControl is opened and closed.
                if (DeviceSupport.hasPinControl() && !this.initialized) {
                    task = new TimerTask() {
                        int count;
                        int[] eventType = new int[1];
                        int[] eventLen = new int[1];
                        byte[] eventData = new byte[1024];

                        @Override
                        public void run() {
                            this.count = PinpadDevice.this.pinControl.get_next_event(this.eventType, this.eventLen, this.eventData);
                            if (this.count > 0) {
                                switch (this.eventType[0]) {
                                    case 1:
                                        PinpadDevice.this.beep();
                                        PinpadDevice.this.pinControl.exit_check();
                                        PinpadDevice.this.pinControl.hide_surface();
                                        PinpadDevice.this.resetPinInput();
                                        pinCallback.onResult(-7004);
                                        return;
                                    case 2:
                                    case 3:
                                        PinpadDevice.this.beep();
                                        if (pinLengths == null) {
                                            PinpadDevice.this.pinControl.exit_check();
                                            PinpadDevice.this.pinControl.hide_surface();
                                            PinpadDevice.this.resetPinInput();
                                            pinCallback.onResult(PinpadDevice.this.pinBuffer.toByteArray().length > 0 ? 0 : -7003);
                                        } else {
                                            // break only leaves the loop after a match. The task
                                            // then returns, and a count that matches nothing
                                            // leaves the session running.
                                            for (int expectLen : pinLengths) {
                                                if (expectLen == PinpadDevice.this.pinBuffer.toByteArray().length) {
                                                    PinpadDevice.this.pinControl.exit_check();
                                                    PinpadDevice.this.pinControl.hide_surface();
                                                    Logger2.debug("上报确认按键", new Object[0]);
                                                    PinpadDevice.this.resetPinInput();
                                                    pinCallback.onResult(PinpadDevice.this.pinBuffer.toByteArray().length > 0 ? 0 : -7003);
                                                    break;
                                                }
                                            }
                                        }
                                        return;
                                    case 4:
                                    case 5:
                                        PinpadDevice.this.beep();
                                        if (this.eventType[0] == 4) {
                                            // 42 is '*', so, as in inputPin, only a count of
                                            // digits is kept.
                                            PinpadDevice.this.pinBuffer.append((byte) 42);
                                            if (PinVisibility.VISIBLE.equals(PinpadDevice.this.displayMode)) {
                                                PinpadDevice.this.pinControl.display_asterisk(PinpadDevice.this.pinBuffer.toByteArray().length);
                                            }
                                            pinCallback.onSendKey((byte) 42);
                                        } else if (PinEditKey.BACKSPACE.equals(PinpadDevice.this.editKey)) {
                                            PinpadDevice.this.pinBuffer.removeLast();
                                            if (PinVisibility.VISIBLE.equals(PinpadDevice.this.displayMode)) {
                                                PinpadDevice.this.pinControl.display_asterisk(PinpadDevice.this.pinBuffer.toByteArray().length);
                                            }
                                            // 8 and 254 are the same echoes as inputPin's 0x08 and
                                            // 0xFE.
                                            pinCallback.onSendKey((byte) 8);
                                        } else {
                                            PinpadDevice.this.pinBuffer.reset();
                                            if (PinVisibility.VISIBLE.equals(PinpadDevice.this.displayMode)) {
                                                PinpadDevice.this.pinControl.display_asterisk(PinpadDevice.this.pinBuffer.toByteArray().length);
                                            }
                                            pinCallback.onSendKey((byte) 254);
                                        }
                                        return;
                                    case 6:
                                        PinpadDevice.this.pinControl.exit_check();
                                        PinpadDevice.this.pinControl.hide_surface();
                                        PinpadDevice.this.resetPinInput();
                                        pinCallback.onResult(-7009);
                                        return;
                                    default:
                                        PinpadDevice.this.pinControl.exit_check();
                                        PinpadDevice.this.pinControl.hide_surface();
                                        PinpadDevice.this.resetPinInput();
                                        pinCallback.onResult(-7999);
                                        return;
                                }
                            }
                        }
                    };
                } else {
                    task = new TimerTask() {
                        int ret;
                        byte[] key = new byte[2];

                        @Override
                        public void run() {
                            Arrays.fill(this.key, (byte) 0);
                            // Same status codes as inputPin: 0 key, -3 nothing yet, -5 cancel, -2
                            // or 1 timeout, anything else -7999.
                            this.ret = Ddi.ddi_pin_input_press(this.key);
                            Logger2.debug("ddi_pin_input_press ret:{}", this.ret);
                            switch (this.ret) {
                                case -5:
                                    PinpadDevice.this.beep();
                                    PinpadDevice.this.resetPinInput();
                                    pinCallback.onResult(-7004);
                                    break;
                                case -3:
                                    break;
                                case -2:
                                case 1:
                                    PinpadDevice.this.resetPinInput();
                                    pinCallback.onResult(-7009);
                                    break;
                                case 0:
                                    PinpadDevice.this.beep();
                                    // 13 is enter, 24 is cancel and -2 is clear, the same codes as
                                    // inputPin checks in hex.
                                    if (this.key[0] != 13) {
                                        if (this.key[0] != 24) {
                                            if (this.key[0] != -2) {
                                                PinpadDevice.this.pinBuffer.append(this.key[0]);
                                                pinCallback.onSendKey(this.key[0]);
                                            } else if (PinEditKey.BACKSPACE.equals(PinpadDevice.this.editKey)) {
                                                PinpadDevice.this.pinBuffer.removeLast();
                                                pinCallback.onSendKey((byte) 8);
                                            } else {
                                                PinpadDevice.this.pinBuffer.reset();
                                                pinCallback.onSendKey((byte) 254);
                                            }
                                        } else {
                                            PinpadDevice.this.resetPinInput();
                                            pinCallback.onResult(-7004);
                                        }
                                    } else {
                                        // Enter is accepted only when the entry count equals one
                                        // of the allowed lengths.
                                        int[] lengths = pinLengths;
                                        int lengthCount = lengths.length;
                                        for (int index = 0; index < lengthCount; ++index) {
                                            int expectLen = lengths[index];
                                            if (expectLen == PinpadDevice.this.pinBuffer.toByteArray().length) {
                                                PinpadDevice.this.resetPinInput();
                                                pinCallback.onResult(PinpadDevice.this.pinBuffer.toByteArray().length > 0 ? 0 : -7003);
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    PinpadDevice.this.resetPinInput();
                                    pinCallback.onResult(-7999);
                            }
                        }
                    };
                }

                // First poll at once, then every 200 ms until the session is reset.
                this.timer.schedule(task, 0L, 200L);
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            resetPinInput();
            if (pinCallback != null) {
                pinCallback.onResult(-7999);
            }

            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Computes an ANSI X9.19 MAC with the MAC work key of keyIdx. Internal pads try the key module
     * first. Otherwise all blocks are CBC-chained with KEY_FIRST, then the result is decrypted
     * with KEY_LAST and encrypted again with KEY_FIRST. External pads compute it through
     * calcMacE919.
     */
    private byte[] computeCbcMac(int keyIdx, byte[] data) {
        if (data == null) {
            return null;
        } else {
            if (this.keyLocation != PinpadLocation.EXTERNAL) {
                byte[] macResult = new byte[8];
                // A zero return means macResult already holds the device's MAC and the software
                // steps are skipped.
                int ret = this.ddiInnerKeyCalcMac(CipherMode.X919, keyIdx, KeyUsage.MACKEY, data, macResult);
                Logger2.debug("ddi_innerkey_ioctl_calc_mac x919 ret:{}", ret);
                if (ret == 0) {
                    return macResult;
                }

                // software fallback when the key module can't compute the MAC itself
                int paddedLen = (data.length + 7) / 8 * 8;
                // Zero-pads to 8-byte blocks: 10 bytes become 16, so two blocks are chained.
                byte[] alignedData = new byte[paddedLen];
                System.arraycopy(data, 0, alignedData, 0, data.length);
                Logger2.debug("x919 srcData \n{}", new Object[]{ByteUtils2.toHexDump(alignedData)});
                byte[] initialVector = new byte[8];

                // Any null along the chain returns null at once, so a partial MAC is never
                // returned.
                for (int i = 0; i < paddedLen / 8; ++i) {
                    int offset = i * 8;
                    byte[] block = Arrays.copyOfRange(alignedData, offset, offset + 8);
                    byte[] xorResult = ByteUtils2.xor8(initialVector, block);
                    if (xorResult == null) {
                        return null;
                    }

                    // Wipes the old chaining value before the new ciphertext takes its place.
                    Arrays.fill(initialVector, (byte) 0);
                    byte[] encryptResult = this.processCipherWithKey(keyIdx, KeyUsage.MACKEY, xorResult, xorResult.length, KeyScope.KEY_FIRST, CryptoDirection.ENCRYPT);
                    if (encryptResult == null) {
                        return null;
                    }

                    initialVector = encryptResult;
                }
                KeyUsage usage = KeyUsage.MACKEY;
                byte[] finalResult;
                // The final decrypt and encrypt run only once, on the last chained block, which is
                // what sets X9.19 apart from plain CBC.
                finalResult = this.processCipherWithKey(keyIdx, usage, initialVector, initialVector.length, KeyScope.KEY_LAST, CryptoDirection.DECRYPT);
                if (finalResult != null) {
                    finalResult = this.processCipherWithKey(keyIdx, usage, finalResult, finalResult.length, KeyScope.KEY_FIRST, CryptoDirection.ENCRYPT);
                }
                Logger2.debug("cbc {}", new Object[]{ByteUtils2.toHexString(finalResult)});
                return finalResult;
            } else {
                // The external path receives the padded buffer and its length.
                int paddedLen = (data.length + 7) / 8 * 8;
                byte[] alignedData = new byte[paddedLen];
                System.arraycopy(data, 0, alignedData, 0, data.length);
                Logger2.debug("E919 srcData \n{}", new Object[]{ByteUtils2.toHexString(alignedData)});
                return this.externalPinpad.calcMacE919(keyIdx, KeyUsage.MACKEY, alignedData, paddedLen);
            }
        }
    }

    /**
     * MAC9606 for SM4: folds all 16-byte blocks with xor16 and encrypts the fold once through
     * encryptKey. It returns the first 8 bytes of that ciphertext, or null on any failure.
     */
    private byte[] computeEcbMac16(int keyIdx, byte[] data) {
        if (data == null) {
            return null;
        } else {
            int paddedLen = (data.length + 15) / 16 * 16;
            byte[] alignedData = new byte[paddedLen];
            System.arraycopy(data, 0, alignedData, 0, data.length);
            Logger2.debug("ecb srcData \n{}", new Object[]{ByteUtils2.toHexDump(alignedData)});
            byte[] blockResult = new byte[16];

            // A 33-byte input pads to 48 and folds three blocks.
            for (int i = 0; i < paddedLen / 16; ++i) {
                int offset = i * 16;
                byte[] block = Arrays.copyOfRange(alignedData, offset, offset + 16);
                blockResult = ByteUtils2.xor16(blockResult, block);
                if (blockResult == null) {
                    return null;
                }
            }

            Logger2.debug("final Xor16 result {}", new Object[]{ByteUtils2.toHexString(blockResult)});
            byte[] encrypted;
            // encryptKey reads the algorithm field, so this MAC is SM4 only while algorithm is
            // SM4, as it is when generatePinBlockWithMode calls it.
            encrypted = this.encryptKey(keyIdx, KeyUsage.MACKEY, blockResult, 16, CryptoDirection.ENCRYPT);
            if (encrypted == null) {
                return null;
            } else {
                Logger2.debug("last 16 byte encrypt {}", new Object[]{ByteUtils2.toHexString(encrypted)});
                // Keeps the left 8 bytes of the 16-byte result.
                byte[] lastBlock = Arrays.copyOfRange(encrypted, 0, 8);
                Logger2.debug("ecb {}", new Object[]{ByteUtils2.toHexString(lastBlock)});
                return lastBlock;
            }
        }
    }

    /**
     * MAC9606 for DES: folds all 8-byte blocks with xor8 and encrypts the fold once with the MAC
     * key, using the caller's scope. The whole 8-byte ciphertext is the MAC.
     */
    private byte[] computeEcbMac(int keyIdx, byte[] rawData, KeyScope scope) {
        if (rawData == null) {
            return null;
        } else {
            int paddedLen = (rawData.length + 7) / 8 * 8;
            byte[] paddedData = new byte[paddedLen];
            System.arraycopy(rawData, 0, paddedData, 0, rawData.length);
            Logger2.debug("ecb srcData \n{}", new Object[]{ByteUtils2.toHexDump(paddedData)});
            byte[] xorResult = new byte[8];

            // For 20 bytes the input pads to 24 and three blocks fold into one.
            for (int i = 0; i < paddedLen / 8; ++i) {
                int offset = i * 8;
                byte[] chunk = Arrays.copyOfRange(paddedData, offset, offset + 8);
                xorResult = ByteUtils2.xor8(xorResult, chunk);
                if (xorResult == null) {
                    return null;
                }
            }

            Logger2.debug("final Xor8 result {}", new Object[]{ByteUtils2.toHexString(xorResult)});
            byte[] encrypted;
            // processCipherWithKey honors scope: KEY_ALL uses the full key path, and other scopes
            // go through DdiCryptParam.
            encrypted = this.processCipherWithKey(keyIdx, KeyUsage.MACKEY, xorResult, 8, scope, CryptoDirection.ENCRYPT);
            if (encrypted == null) {
                return null;
            } else {
                Logger2.debug("ecb {}", new Object[]{ByteUtils2.toHexString(encrypted)});
                return encrypted;
            }
        }
    }

    /**
     * AES crypt with a work key of master key keyIdx. It pads to 8 bytes, uses a 16-byte zero IV
     * when none is set, sends cipherMode's ordinal as the mode byte and clears iv afterward.
     * EXTERNAL mode, bad input, a missing record or a native error give null.
     */
    private byte[] aesCrypt(int keyIdx, KeyUsage usage, byte[] rawData, int dataLen, CryptoDirection direction) {
        if (this.keyLocation == PinpadLocation.EXTERNAL) {
            return null;
        } else {
            try {
                Logger2.debug("data {}", new Object[]{ByteUtils2.toHexString(rawData)});
                if (rawData == null) {
                    return null;
                } else if (rawData.length == 0) {
                    return null;
                } else if (dataLen > rawData.length) {
                    return null;
                } else {
                    // Rounds up to a multiple of 8: 20 bytes become 24.
                    int paddedLen = (dataLen + 7) / 8 * 8;
                    byte[] paddedData = new byte[paddedLen];
                    System.arraycopy(rawData, 0, paddedData, 0, dataLen);
                    KeyRecordStore session = new KeyRecordStore();
                    KeyIndexRecord mk = session.findMasterKey(keyIdx);
                    session.close();
                    if (mk == null) {
                        return null;
                    }
                    int realIdx = usage == KeyUsage.MACKEY ? mk.getTakRealIndex()
                            : (usage == KeyUsage.TDKEY ? mk.getTdkRealIndex()
                            : (usage == KeyUsage.PINKEY ? mk.getTpkRealIndex() : mk.getTekRealIndex()));
                    Logger2.debug("realIdx {}", new Object[]{realIdx});
                    byte[] output = new byte[paddedLen];
                    // An IV shorter than 16 bytes is replaced with zeros rather than rejected.
                    if (this.iv == null || this.iv.length < 16) {
                        this.iv = new byte[16];
                        Arrays.fill(this.iv, (byte) 0);
                    }

                    int result;
                    Ddi.ddi_innerkey_open();
                    Logger2.debug("fixData {}", new Object[]{ByteUtils2.toHexString(paddedData)});
                    if (direction == CryptoDirection.ENCRYPT) {
                        // The mode is sent as the enum position, so the order of the BlockMode
                        // constants matters to the device.
                        result = Ddi.ddi_innerkey_aes_encrypt(1, realIdx, (byte) this.cipherMode.ordinal(), this.iv, paddedData, paddedLen, output);
                    } else {
                        result = Ddi.ddi_innerkey_aes_decrypt(1, realIdx, 0, (byte) this.cipherMode.ordinal(), this.iv, paddedData, paddedLen, output);
                    }

                    Ddi.ddi_innerkey_close();
                    // Cleared for both directions and whatever the result.
                    this.iv = null;
                    if (result != 0) {
                        return null;
                    } else {
                        Logger2.debug("aesResult {}", new Object[]{ByteUtils2.toHexString(output)});
                        return output;
                    }
                }
            } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Resets the entry options to a random layout, clear key CLEAR and hidden echo, clears
     * initialized and selects the key location. For EXTERNAL it builds a manager only when none
     * exists, over the saved channel if configureChannel ran first. Returns -2 for null, else 0.
     */
    @Override
    public int configure(PinpadLocation source) {
        if (source == null) {
            return -2;
        } else {
            this.initialized = false;
            this.randomMode = PinRandomMode.RANDOM;
            this.editKey = PinEditKey.CLEAR;
            this.displayMode = PinVisibility.INVISIBLE;
            this.keyLocation = source;
            if (source == PinpadLocation.EXTERNAL && this.externalPinpad == null) {
                if (this.commChannel != null) {
                    this.externalPinpad = new PinPadManager(this.commChannel);
                } else {
                    this.externalPinpad = new PinPadManager();
                }
            }

            return 0;
        }
    }

    /**
     * Always replaces the manager, even when the location is INTERNAL, and saves the channel so a
     * later configure(EXTERNAL) can reuse it. A null channel builds the manager's default.
     */
    @Override
    public int configureChannel(CommPort channel) {
        if (channel != null) {
            this.externalPinpad = new PinPadManager(channel);
        } else {
            this.externalPinpad = new PinPadManager();
        }

        this.commChannel = channel;
        return 0;
    }

    /**
     * Replaces the manager with one on a serial port. The saved commChannel is left as it was.
     */
    @Override
    public int openPort(int portNumber, SerialConfig config) {
        this.externalPinpad = new PinPadManager(portNumber, config);
        return 0;
    }

    /**
     * Injects a clear master key at keyIndex. Empty data or negative arguments give -2, an index
     * at or above FIRMWARE_KEY_LIMIT gives -7002, and a bad length gives -7008. INTERNAL injection
     * records the real slot in the store so work key and crypt calls can find it later.
     */
    @Override
    public int writeData(int keyIndex, byte[] keyData, int keyLength) {
        if (keyData != null && keyData.length > 0) {
            if (keyIndex >= 0 && keyLength >= 0) {
                if (keyIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT) {
                    return -7002;
                } else if (keyLength <= keyData.length && keyLength >= 8 && keyLength % 8 <= 0) {
                    int init;
                    if (this.keyLocation == PinpadLocation.EXTERNAL) {
                        // The external pad gets exactly keyLength bytes.
                        init = this.externalPinpad.updateMasterKey(keyIndex, Arrays.copyOf(keyData, keyLength));
                        Logger2.debug("writeMasterKey mKeyIdx = {} result = {}", keyIndex, init);
                        return init;
                    } else {
                        int ret;
                        KeyRecordStore session;
                        try {
                            int ddiAlgorithm;
                            // Always false as declared, so the branch below is the one that runs.
                            if (this.useMkUpdate) {
                                ret = Ddi.ddi_innerkey_open();
                                Logger2.debug("open result:{}", ret);
                                if (ret != 0) {
                                    Logger2.debug("ddi_innerkey_open {}", ret);
                                    return -1;
                                }

                                ddiAlgorithm = this.toAlgorithmCode(this.algorithm, keyLength);
                                ret = Ddi.ddi_innerkey_update_mk(ddiAlgorithm, keyIndex, keyData, keyLength);
                                Logger2.debug("inject mk result:{}", ret);
                                Ddi.ddi_innerkey_close();
                                if (ret != 0) {
                                    return -1;
                                }

                                session = new KeyRecordStore();
                                session.saveMasterKey(new KeyIndexRecord(keyIndex, keyIndex, 0));
                                session.close();
                                return 0;
                            } else {
                                if (this.algorithm != CipherAlgorithm.SM4) {
                                    // 0 for an 8-byte key, 1 for any longer one.
                                    // KeyIndexUtil.getRealIndex uses it to pick the real slot.
                                    ddiAlgorithm = keyLength == 8 ? 0 : 1;
                                    init = Ddi.ddi_innerkey_open();
                                    if (init != 0) {
                                        Logger2.debug("ddi_innerkey_open {}", init);
                                        return -1;
                                    }

                                    // The record saves this real slot, and later lookups by
                                    // keyIndex pass it to the device.
                                    int ddiKeyIdx = KeyIndexUtil.getRealIndex(0, ddiAlgorithm, keyIndex);
                                    Logger2.debug("writeMKey mKeyIdx {} mKeyRealIdx {}", keyIndex, ddiKeyIdx);
                                    ret = Ddi.ddi_innerkey_inject(0, ddiKeyIdx, keyData);
                                    Ddi.ddi_innerkey_close();
                                    if (ret != 0) {
                                        return -1;
                                    }

                                    session = new KeyRecordStore();
                                    session.saveMasterKey(new KeyIndexRecord(keyIndex, ddiKeyIdx, 0));
                                    session.close();
                                    return 0;
                                }
                                return -1;
                            }
                        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
                            e.printStackTrace();
                            return -1;
                        }
                    }
                } else {
                    return -7008;
                }
            } else {
                return -2;
            }
        } else {
            return -2;
        }
    }

    /**
     * Loads a master key at defRdIndex that arrives encrypted under master key decipherKeyIndex,
     * then records it. EXTERNAL forwards to loadEncryptedMasterKey. INTERNAL needs the decrypting
     * key in the store, or on dukpt firmware in the device. The two firmware kinds then use
     * different native calls and different real indexes.
     */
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
            if (defRdIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT || decipherKeyIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT) {
                return -7002;
            }

            // For 12 bytes the first check passes and the modulo check returns -7008.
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
                // The manager gets a copy trimmed to inputDataLen bytes.
                byte[] d = Arrays.copyOf(data, inputDataLen);
                return externalPinpad.loadEncryptedMasterKey(defRdIndex, d, decipherKeyIndex, algorithm);
            }
            //===========================内置

            KeyRecordStore session = new KeyRecordStore();
            KeyIndexRecord decMKey = session.findMasterKey(decipherKeyIndex);

            int decMKeyIdx = decipherKeyIndex;
            // On dukpt firmware a key that only the device knows is recorded with its logical
            // index as the real one. Older firmware needs a store record.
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
                    decMKey = new KeyIndexRecord(decipherKeyIndex, decMKeyIdx, 0);
                    session.saveMasterKey(decMKey);
                } else {
                    session.close();
                    return -7001;
                }
            }

            // Older firmware has no SM4 here and returns -1.
            if (!dukptEnabled) { //非dukpt模式
                if (algorithm == CipherAlgorithm.SM4) { //SM4不支持
                    session.close();
                    return -1;
                }

                byte[] value = new byte[inputDataLen];
                // 0 for single-length 8-byte keys, 1 for longer ones, used to derive the real
                // slot.
                int decFlag = inputDataLen == 8 ? 0 : 1;
                int decMKeyRealIdx = decMKey.getMkeyRealIndex();
                Logger2.info("writeMKey decMKeyIdx {} decMKeyRealIdx {}", decMKeyIdx, decMKeyRealIdx);
                Ddi.ddi_innerkey_open();
                int flag = decMKey.getIsTmsKey() == 1 ? 1 : 0;

                iRet = Ddi.ddi_innerkey_decrypt(flag, decMKeyRealIdx, inputDataLen, data, value);  //解密密钥
                if (iRet == 0) {
                    //索引重整 设置密钥类型
                    int mKeyRealIdx = KeyIndexUtil.getRealIndex(0, decFlag, defRdIndex);
                    // The real slot comes from KeyIndexUtil, so this firmware keeps keys at
                    // derived slots rather than at the logical index.
                    Logger2.info("writeMKey mKeyRealIdx {}", mKeyRealIdx);
                    // The record is saved only when this returns 0, so a failure leaves the store
                    // without an entry for defRdIndex.
                    iRet = Ddi.b(0, mKeyRealIdx);
                    //插入数据库
                    if (iRet == 0) {
                        session.saveMasterKey(new KeyIndexRecord(defRdIndex, mKeyRealIdx, 0));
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
            // Only DES and SM4 have cases. AES leaves iRet at -1, so the call returns -1 with no
            // record, and iv is not cleared.
            switch (algorithm) {
                case DES:
                    iRet = Ddi.ddi_innerkey_des_decrypt(0, decMKey.getMkeyRealIndex(), defRdIndex,
                            toCipherModeCode(cipherMode), iv, data, inputDataLen, value);
                    iv = null;
                    break;
                case SM4:
                    iRet = Ddi.ddi_innerkey_nes_sm4_decrypt(0, decMKey.getMkeyRealIndex(), defRdIndex,
                            toCipherModeCode(cipherMode), iv, data, inputDataLen, value, checkValueLen);
                    iv = null;
                    break;
            }
            if (iRet == 0) {
                // Dukpt firmware keeps the new key at its logical index, so the record maps
                // defRdIndex to itself.
                decMKey = new KeyIndexRecord(defRdIndex, defRdIndex, 0);
                session.saveMasterKey(decMKey);
                session.close();
            } else {
                session.close();
            }

            Ddi.ddi_innerkey_close();
            return iRet == 0 ? 0 : -1;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes a key-encryption key at defWrIndex, delivered encrypted under decipherKeyIndex,
     * through PinpadKeyHelper.writeKekBlock. Dukpt firmware only: EXTERNAL returns -5 and older
     * firmware -1. Matching indexes are refused with -7002 so a key can't be written over its own
     * decrypting key.
     */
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

            // For example writing index 3 under index 3 gives -7002.
            if (defWrIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT || decipherKeyIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT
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
                return -5;
            }
            //===========================内置

            KeyRecordStore session = new KeyRecordStore();
            KeyIndexRecord decMKey = session.findMasterKey(decipherKeyIndex);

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
                    decMKey = new KeyIndexRecord(decipherKeyIndex, decMKeyIdx, 0);
                    session.saveMasterKey(decMKey);
                } else {
                    session.close();
                    return -7001;
                }
            }

            // Older firmware stops here, after the missing-key check.
            if (!dukptEnabled) { //非dukpt模式
                Logger2.warn("不支持新接口");
                session.close();
                return -1;
            }

            // For DUKPT
            iRet = PinpadKeyHelper.writeKekBlock(defWrIndex, data, inputDataLen, decMKey.getMkeyRealIndex(),
                    cipherModeEnum);
            if (iRet != 0) {
                session.close();
                return -1;
            }
            decMKey = new KeyIndexRecord(defWrIndex, defWrIndex, 0);
            session.saveMasterKey(decMKey);
            session.close();
            return 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes the key at defSdIndex through PinpadKeyHelper.writeSeedKey under key decMKeyIndex,
     * passing the current iv and clearing it afterward. No store lookup happens here, and the
     * helper's status is returned unchanged. EXTERNAL returns -5.
     */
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

            if (defSdIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT || decMKeyIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT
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
            // Cleared even when the helper fails.
            iv = null;
            return iRet;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes the key at defRdIndex through PinpadKeyHelper.writeGkmKey under decMKeyIndex with the
     * current iv, then clears iv. The helper's status comes back unchanged; EXTERNAL gives -5.
     */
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

            if (defRdIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT || decMKeyIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT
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
            // Cleared whatever the helper returned.
            iv = null;
            return iRet;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Derives a session key at defWrIndex through PinpadKeyHelper.generateSessionKey from two
     * 8-byte values, a 16-byte value, the key indexes, iv, cipherMode and mode, and returns the
     * helper's status. Length mismatches give -7008 and out-of-range indexes -7002; EXTERNAL gives
     * -5.
     */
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

            // Exact lengths only: csn and can must be 8 bytes and trnCrn 16; any other length
            // gives -7008.
            if (csn.length != 8) {
                return -7008;
            }
            if (can.length != 8) {
                return -7008;
            }
            if (trnCrn.length != 16) {
                return -7008;
            }

            if (defWrIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT || gkmKeyIdx >= KeyIndexUtil.FIRMWARE_KEY_LIMIT) {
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
            // The IV is one-shot here as well.
            iv = null;
            return iRet;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Loads a master key at defIndex from cipText encrypted under key decipherKeyIndex, in one
     * ddi_innerkey_update_mk_cipher call, and records defIndex as its own real slot. EXTERNAL
     * sends cipText to loadClearMasterKey instead.
     */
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

            // The decrypting index must be 0 to 9, a tighter range than the FIRMWARE_KEY_LIMIT
            // used for defIndex.
            if (defIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT || decipherKeyIndex > 9) {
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
                // Copies only the first cipLen bytes for the manager.
                byte[] mk = Arrays.copyOf(cipText, cipLen);
                return externalPinpad.loadClearMasterKey(defIndex, mk);
            }
            //===========================内置
            Ddi.ddi_innerkey_open();
            // toAlgorithmCode receives cipLen, so 8, 16 and other lengths select different DES
            // codes. The trailing buffer takes output that is not read.
            iRet = Ddi.ddi_innerkey_update_mk_cipher(toAlgorithmCode(algorithm, cipLen), (byte) decipherKeyIndex,
                    (byte) defIndex, toCipherModeCode(cipherMode), iv, cipText, cipLen, (byte) 0,
                    new byte[cipLen]);
            iv = null;
            Ddi.ddi_innerkey_close();
            if (iRet != 0) {
                return -1;
            }

            KeyRecordStore session = new KeyRecordStore();
            KeyIndexRecord decMKey = new KeyIndexRecord(defIndex, defIndex, 0);
            session.saveMasterKey(decMKey);
            session.close();

            return 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends key material to ddi_pinpad_loadmkdata with mode 0 for DES and 3 for SM4; other
     * algorithms keep 0. Negative native results become -1 and all others pass through unchanged.
     * A null algorithm throws NullPointerException from the switch, since nothing here catches it.
     */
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
        Ddi.ddi_pinpad_closedevice(0, handle);
        // A positive native status reaches the caller as is.
        return iRet < 0 ? -1 : iRet;
    }

    /**
     * Loads a key over serial with SerialKeyLoader, in SM4 mode when algorithm is SM4. It keeps
     * the loader in pinCache so reset can cancel it. port is only checked for sign, and 0 is
     * always sent as the loader's first argument.
     */
    @Override
    public int getKeyVersion(int port, int keyIndex) {
        if (port >= 0) {
            if (keyIndex >= 0) {
                int iRet;
                try {
                    boolean isUsedSm4 = algorithm == CipherAlgorithm.SM4;
                    // Replaces any earlier loader without cancelling it.
                    SerialKeyLoader keyLoader = new SerialKeyLoader(isUsedSm4);
                    pinCache = keyLoader;
                    iRet = keyLoader.loadKeyOverSerial(0, keyIndex);
                } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    return -1;
                }
                // Loader -2 becomes -3 and -3 becomes -7004; any other nonzero value becomes -1.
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

    /**
     * Cancels a getKeyVersion load that is still running. Without one it does nothing.
     */
    @Override
    public void reset() {
        if (pinCache != null) {
            pinCache.cancel();
            pinCache = null;
        }
    }

    //校验密钥,判断所写密钥传入是否正确，仅密钥更新时使用
    @Override
    public int verifyKey(int defWrIndex, KeyUsage keyType, byte[] data, int inputDataLen) {
        // Writes a work key of keyType that arrives encrypted under master key defWrIndex, and
        // records its real slot in that key's record. EXTERNAL forwards to workKeyCrypt. Dukpt
        // firmware uses ddi_innerkey_update_wk at slot defWrIndex*4 plus an offset per type. Older
        // firmware decrypts, then injects or calls Ddi.b at a slot derived through KeyIndexUtil.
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

            if (defWrIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT) {
                return -7002;
            }
            Logger2.info("writeWKey keyDataLen {},keyType {}", inputDataLen, keyType);
            //==========================外置

            if (keyLocation == PinpadLocation.EXTERNAL) {

                // The manager gets only the first inputDataLen bytes.
                byte[] workValue = Arrays.copyOf(data, inputDataLen);
                iRet = externalPinpad.workKeyCrypt(defWrIndex, keyType, workValue, this.algorithm);
                Logger2.info("writeWorkKey mKeyIdx = {}; result = {} ", defWrIndex, iRet);
                return iRet;
            }


            //===========================内置

            KeyRecordStore session = new KeyRecordStore();
            // The same lookup-or-adopt step as readData: dukpt firmware records a key that only
            // the device knows.
            KeyIndexRecord decMKey = session.findMasterKey(defWrIndex);// 先找主密钥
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
                    decMKey = new KeyIndexRecord(defWrIndex, decMKeyIdx, 0);
                    session.saveMasterKey(decMKey);
                } else {
                    session.close();
                    return -7001;
                }
            }

            Logger2.info("writeWKey mKeyIdx {} realmKeyIdx {}", defWrIndex, decMKey.getMkeyRealIndex());
            // The store is updated only after the device accepts the key, so a failed write keeps
            // the old slot in the record.
            if (dukptEnabled) {
                Ddi.ddi_innerkey_open();
                int dataBlockIndex = 0;
                // Each master key owns four slots: defWrIndex 3 gives 12 for MAC, 13 PIN, 14 TD
                // and 15 for any other type.
                int dataCipherBlockIndex = defWrIndex * 4;
                if (keyType == KeyUsage.MACKEY) { //乘4
                    dataCipherBlockIndex = dataBlockIndex + dataCipherBlockIndex;
                    decMKey.setTakRealIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tak,idx {}", dataCipherBlockIndex);

                } else if (keyType == KeyUsage.PINKEY) {
                    dataCipherBlockIndex = dataBlockIndex + dataCipherBlockIndex;
                    dataCipherBlockIndex++;
                    decMKey.setTpkRealIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tpk,idx {}", dataCipherBlockIndex);
                } else if (keyType == KeyUsage.TDKEY) {
                    dataCipherBlockIndex = dataBlockIndex + dataCipherBlockIndex;
                    dataCipherBlockIndex += 2;
                    decMKey.setTdkRealIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tdk,idx {}", dataCipherBlockIndex);
                } else {
                    dataCipherBlockIndex = dataBlockIndex + dataCipherBlockIndex;
                    dataCipherBlockIndex += 3;
                    decMKey.setTekRealIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tek,idx {}", dataCipherBlockIndex);
                }
                int[] checkValueLen = new int[1];
                checkValueLen[0] = 0x10;
                // Receives a 16-byte check value that is only logged.
                byte[] checkValue = new byte[16];
                iRet = Ddi.ddi_innerkey_update_wk(toAlgorithmCode(algorithm, inputDataLen), decMKey.getMkeyRealIndex(),
                        dataCipherBlockIndex, toCipherModeCode(cipherMode), iv, data, inputDataLen,
                        checkValue, checkValueLen[0]);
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

            // SM4 has no path on older firmware.
            if (algorithm == CipherAlgorithm.SM4) { //SM4不支持
                return -1;
            }
            // Holds the decrypted key, which is injected only for records whose TMS flag is 1.
            byte[] value = new byte[inputDataLen];
            Ddi.ddi_innerkey_open();
            int flag = decMKey.getIsTmsKey() == 1 ? 1 : 0;
            iRet = Ddi.ddi_innerkey_decrypt(flag, decMKey.getMkeyRealIndex(), inputDataLen, data, value);
            if (iRet == 0) {
                int dataBlockIndex = 1;
                // 0 for 8-byte keys and 1 for longer ones, passed to getRealIndex with block set 1
                // and base defWrIndex*4.
                int decFlag = inputDataLen == 8 ? 0 : 1;
                int dataCipherBlockIndex = KeyIndexUtil.getRealIndex(dataBlockIndex, decFlag,
                        defWrIndex * 4);
                //设置密钥类型
                if (keyType == KeyUsage.MACKEY) {
                    decMKey.setTakRealIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tak,idx {}", dataCipherBlockIndex);
                } else if (keyType == KeyUsage.PINKEY) {
                    dataCipherBlockIndex++;
                    decMKey.setTpkRealIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tpk,idx {}", dataCipherBlockIndex);
                } else if (keyType == KeyUsage.TDKEY) {
                    dataCipherBlockIndex += 2;
                    decMKey.setTdkRealIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tdk,idx {}", dataCipherBlockIndex);
                } else {
                    dataCipherBlockIndex += 3;
                    decMKey.setTekRealIndex(dataCipherBlockIndex);
                    Logger2.info("wKey is tek,idx {}", dataCipherBlockIndex);
                }
                Logger2.info("loadWKey realwKeyIdx {}", dataCipherBlockIndex);
                // Records flagged 1 get the decrypted value injected; others go through Ddi.b at
                // the same slot.
                iRet = decMKey.getIsTmsKey() == 1 ?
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


    /**
     * Writes a work key that arrives encrypted under key mKeyIdx into the slot set of master key
     * tmkIndex, through InnerKeyWriter.writeWorkKey. Dukpt firmware only. The record is saved only
     * after a successful write, so a failure leaves the old slots.
     */
    @Override
    public int encryptPinBlock(int mKeyIdx, byte[] encWorkKey, int len, int tmkIndex, KeyUsage keyType, OneWayFunction algorithmEnum) {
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
            if (len % 8 > 0) {
                return -7008;
            }
            if (len > encWorkKey.length) {
                return -7008;
            }
            // tmkIndex must stay below MKEY_INDEX_LIMIT and differ from mKeyIdx, otherwise -7002.
            if (tmkIndex >= KeyIndexUtil.MKEY_INDEX_LIMIT || mKeyIdx == tmkIndex) {
                return -7002;
            }

            Logger2.debug("writeWKeyByKek, kekIdx:{} keyData:{} keyDataLen:{} tmkIndex:{} keyType:{} algorithmEnum:{}",
                    mKeyIdx, ByteUtils2.toHexString(encWorkKey), len, tmkIndex, keyType, algorithmEnum);

            KeyRecordStore storeManager = new KeyRecordStore();
            KeyIndexRecord keyRecord = storeManager.findMasterKey(tmkIndex);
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

            Logger2.debug("writeWKey mKeyIdx {} realmKeyIdx {}", tmkIndex, keyRecord.getMkeyRealIndex());

            // Reached with a record in hand; older firmware still has no write path and returns
            // -1.
            if (!dukptEnabled) {
                Logger2.error("不支持新接口");
                return -1;
            }

            //每个主密钥占用4个工作密钥索引
            int keyIndex = tmkIndex * 4;
            // tmkIndex 2 gives 8 for MAC, 9 PIN, 10 TD and 11 for any other type.
            if (keyType == KeyUsage.MACKEY) {
                keyRecord.setTakRealIndex(keyIndex);
                Logger2.debug("wKey is tak,idx {}", keyIndex);
            } else if (keyType == KeyUsage.PINKEY) {
                keyIndex++;
                keyRecord.setTpkRealIndex(keyIndex);
                Logger2.debug("wKey is tpk,idx {}", keyIndex);
            } else if (keyType == KeyUsage.TDKEY) {
                keyIndex += 2;
                keyRecord.setTdkRealIndex(keyIndex);
                Logger2.debug("wKey is tdk,idx {}", keyIndex);
            } else {
                keyIndex += 3;
                keyRecord.setTekRealIndex(keyIndex);
                Logger2.debug("wKey is tek,idx {}", keyIndex);
            }
            //使用DDI接口写加密工作密钥
            int ret = InnerKeyWriter.writeWorkKey(mKeyIdx, encWorkKey, len, keyIndex, algorithmEnum);
            //写入成功再记录到数据库
            if (ret == 0) {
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

    /**
     * Returns a 4-byte check value for a work key, or null for a bad index, a missing key or AES.
     */
    @Override
    public byte[] getKeyData(int tmkIdx, KeyUsage wkeyType) {
        if (tmkIdx < 0 || wkeyType == null) {
            return null;
        }
        try {
            // Uses MKEY_INDEX_LIMIT, the bound of encryptPinBlock, rather than FIRMWARE_KEY_LIMIT.
            if (tmkIdx >= KeyIndexUtil.MKEY_INDEX_LIMIT) {
                return null;
            }
            // The check value is the first 4 bytes of 16 zero bytes encrypted with the work key. A
            // null from encryptKey, including for AES, gives null here.
            byte[] mockEncData = new byte[16];
            byte[] en = encryptKey(tmkIdx, wkeyType, mockEncData, mockEncData.length, CryptoDirection.ENCRYPT);
            if (en == null) {
                return null;
            }
            return Arrays.copyOfRange(en, 0, 4);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Dispatches a work key crypt by algorithm: SM4 goes through cryptWithSm4Key, AES gives null,
     * and DES and every algorithm without a case go through cryptWithInnerKey. The MAC, check
     * value and getSignature paths depend on this choice.
     */
    @Override
    public byte[] encryptKey(int tmkIdx, KeyUsage wkeyType, byte[] data, int len, CryptoDirection direction) {
        Logger2.debug("algMode {}", algorithm);
        switch (algorithm) {
            case DES:
                return (cryptWithInnerKey(tmkIdx, wkeyType, data, len, direction));
            case SM4:
                return (cryptWithSm4Key(tmkIdx, wkeyType, data, len, direction));
            case AES:
                return null;
            default:
                //其余算法使用对应的工作密钥加解密
                return (cryptWithInnerKey(tmkIdx, wkeyType, data, len, direction));
        }
    }

    /**
     * Runs data through ddi_auk_data_process with master key 0 to 9 addressed directly, without a
     * store lookup. The direction byte is 0 for ENCRYPT and 1 otherwise. The algorithm byte is 0
     * for DES or 3 for SM4, and other algorithms give null. CBC sends the whole buffer in one call
     * with iv, while ECB goes in 512-byte chunks.
     */
    @Override
    public byte[] processCipher(int tmkIdx, byte[] src, int len, KeyScope keyScope, CryptoDirection direction) {

        if (tmkIdx > 9 || src == null || src.length < len || len <= 0 || keyScope == null || direction == null) {
            return null;
        }

        // Pads to 8 bytes for both DES and SM4: a len of 10 gives 16.
        int nLenWithPadding = (len + 7) / 8 * 8;//8字节对齐
        byte[] encSrc = new byte[nLenWithPadding];
        System.arraycopy(src, 0, encSrc, 0, len);

        int nRealWkeyType = 1;
        if (CryptoDirection.ENCRYPT == direction) {
            nRealWkeyType = 0;
        } else {
            nRealWkeyType = 1;
        }

        int nAlgMode = 0x00;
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
        // KEY_FIRST maps to 0, KEY_LAST to 1, and every other scope to 2.
        switch (keyScope) {
            case KEY_FIRST: {
                nRealIdx = 0x00;
            }
            break;
            case KEY_LAST: {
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

        // CBC is sent as one call with the whole buffer and then clears iv. Only ECB is chunked.
        if (cipherMode == BlockMode.CBC) {
            nRet = Ddi.ddi_auk_data_process((byte) nRealWkeyType, (byte) nAlgMode, (byte) tmkIdx, nRealIdx, toCipherModeCode(cipherMode), iv, encSrc, nLenWithPadding, finalData);
            //调用结束重置向量
            iv = null;
        } else {
            //按512字节一组分组，再分别进行处理
            int nGroupCount = (nLenWithPadding + 512 - 1) / 512;
            // For 1040 padded bytes this makes three chunks of 512, 512 and 16, each sent with no
            // IV.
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

        Ddi.ddi_innerkey_close();

        if (nRet != 0) {
            return null;
        }

        return finalData;
    }

    /**
     * Crypts with a work key of keyType under master key masterkeyIndex for the part of the key
     * chosen by keyScope. EXTERNAL forwards with the scope, and KEY_ALL takes the full
     * cryptWithInnerKey path. Other scopes go chunk by chunk through innerKeyEncrypt or
     * innerKeyDecrypt. The X9.19 and DES MAC paths depend on this.
     */
    @Override
    public byte[] processCipherWithKey(int masterkeyIndex, KeyUsage keyType, byte[] src, int len, KeyScope keyScope, CryptoDirection direction) {

        if (keyLocation == PinpadLocation.EXTERNAL) {
            return externalPinpad.desWorkKeyCrypt(masterkeyIndex, keyType, src, len, keyScope, direction);
        }

        // Checked before the argument checks below; cryptWithInnerKey handles null and empty input
        // itself.
        if (keyScope == KeyScope.KEY_ALL) {
            return cryptWithInnerKey(masterkeyIndex, keyType, src, len, direction);
        }

        // A null keyScope can't reach here, since the KEY_ALL test above only compares it.
        if (src == null || src.length == 0 || masterkeyIndex < 0 || keyScope == null || direction == null) {
            return null;
        }

        //8字节对齐
        int nLenWithPadding = (len + 7) / 8 * 8;
        if (len > src.length) {
            return null;
        }

        byte[] encSrc = new byte[nLenWithPadding];
        System.arraycopy(src, 0, encSrc, 0, len);

        // Only the record's slots are needed, so the store closes at once.
        KeyRecordStore storeManager = new KeyRecordStore();
        KeyIndexRecord keyRecord = storeManager.findMasterKey(masterkeyIndex);
        storeManager.close();
        if (keyRecord == null) {
            return null;
        }

        byte[] finalData = new byte[nLenWithPadding];

        //取keyType对应的索引
        int nRealIdx;
        if (keyType == KeyUsage.MACKEY) {
            nRealIdx = keyRecord.getTakRealIndex();
        } else if (keyType == KeyUsage.TDKEY) {
            nRealIdx = keyRecord.getTdkRealIndex();
        } else if (keyType == KeyUsage.PINKEY) {
            nRealIdx = keyRecord.getTpkRealIndex();
        } else {
            nRealIdx = keyRecord.getTekRealIndex();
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

            // A new parameter object per chunk. The chunk length goes into setResult, the scope
            // flag into setLength, page 1 into setPage and the real slot into setOffset.
            DdiCryptParam param = new DdiCryptParam();
            param.setReadBuffer(partData);
            param.setResult(partData.length);
            // KEY_FIRST sends 0; KEY_LAST and any other scope that is not KEY_ALL send 1.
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
            // The output is read from getWriteBuffer, copying as many bytes as the chunk held.
            System.arraycopy(param.getWriteBuffer(), 0, finalData, i * 512, partData.length);
        }
        Ddi.ddi_innerkey_close();

        if (nRet != 0) {
            return null;
        }

        return finalData;
    }

    /**
     * Builds a MAC despite the name. DES and SM4 go to generatePinBlockWithMode with KEY_ALL, and
     * AES to the DUKPT MAC with REQUEST. DUKPT and any algorithm without a case return null.
     */
    @Override
    public byte[] generatePinBlock(int mKeyIdx, CipherMode type, byte[] data) {

        byte[] result = null;
        switch (algorithm) {
            case DES:
            case SM4: {
                result = generatePinBlockWithMode(mKeyIdx, type, KeyScope.KEY_ALL, data);
            }
            break;

            case AES: {
                result = generatePinBlockWithFormat(mKeyIdx, type, MessageDirection.REQUEST, data);
            }
            break;

            default: {
            }
            break;
        }
        return result;
    }

    /**
     * Picks a MAC routine from macType and algorithm. ECB folds and encrypts twice, CBC chains,
     * MAC9606 folds and encrypts once, and X919 uses the X9.19 steps. SM4 ECB and CBC need dukpt
     * firmware, SM4 with X919 is refused, and AES goes to generatePinBlockWithFormat.
     */
    @Override
    public byte[] generatePinBlockWithMode(int mKeyIdx, CipherMode macType, KeyScope keyScope, byte[] data) {

        if (data == null || data.length == 0 || mKeyIdx < 0 || keyScope == null || macType == null) {
            return null;
        }

        try {
            Logger2.debug("getMac mKeyIdx {} dataLength {}", mKeyIdx, data.length);

            //根据不同的算法类型和mac类型 分别调用不同的函数
            switch (macType) {
                case ECB: {
                    switch (algorithm) {
                        case DES:
                            return (calculateXor8Mac(mKeyIdx, data, keyScope));
                        case SM4:
                            if (!dukptEnabled) {
                                return null;
                            }
                            // Older firmware has no SM4 crypt path, so the SM4 ECB and CBC MACs
                            // return null there.
                            return (calculateXor16Mac(mKeyIdx, data));
                        case AES:
                            return generatePinBlockWithFormat(mKeyIdx, macType, MessageDirection.REQUEST, data);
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
                            return generatePinBlockWithFormat(mKeyIdx, macType, MessageDirection.REQUEST, data);
                        default:
                            return null;
                    }
                }

                // The SM4 MAC9606 branch has no firmware check here; on older firmware
                // cryptWithSm4Key returns null, and so does the MAC.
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
                            // DES only; SM4 is rejected below.
                            return (computeCbcMac(mKeyIdx, data));
                        case SM4:
                            Logger2.debug("SM4 not support x919");
                            return null;
                        case AES:
                            return generatePinBlockWithFormat(mKeyIdx, macType, MessageDirection.REQUEST, data);
                        default:
                            return null;
                    }
                }
            }

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        // Reached after a thrown error or a macType with no case.
        return null;
    }

    /**
     * Computes a MAC with DUKPT key 0 to 19 on dukpt firmware. AES DUKPT goes to DukptCrypto and
     * needs dukptKeyType. Otherwise ddi_dukpt_get_mac runs with alg 3 for ECB, 4 for CBC or 5 for
     * X919, and value type 0 for REQUEST or 1 for any other direction.
     */
    @Override
    public byte[] generatePinBlockWithFormat(int keyIdx, CipherMode macAlg, MessageDirection initValueType, byte[] data) {

        if (!dukptEnabled) {
            return null;
        }

        // keyIdx 13 passes and becomes group 1, index 3 below; 20 gives null.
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
                // DukptCrypto receives the unsplit index, 0 to 19.
                return DukptCrypto.calculateDataMac(keyIdx, initValueType, data, macAlg, dukptKeyType);
            } else {
                Logger2.debug("dukptAESGenerateKeyTypeEnum is null");
            }
        } else {
            // Any macType without a case, such as MAC9606, keeps alg 3, the ECB value.
            int alg = 3;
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
            if (initValueType == MessageDirection.REQUEST) {
                valueType = 0;
            } else {
                valueType = 1;
            }


            byte[] mac = new byte[8];
            Ddi.ddi_dukpt_open();
            Logger2.debug("alg {},mode {}", alg, valueType);
            // The MAC is 8 bytes. Any nonzero status gives null.
            int macRet = Ddi.ddi_dukpt_get_mac((byte) nKeyDir, nKeyIndex, alg, valueType, data, data.length, mac);
            Ddi.ddi_dukpt_close();

            if (macRet == 0) {
                return mac;
            }
        }

        return null;
    }


    /**
     * Encrypts data with a master key itself, not a work key. EXTERNAL uses workKeyCrypt with
     * ENCRYPT. INTERNAL picks the SM4 or DES master key routine by algorithm, and other algorithms
     * give null.
     */
    @Override
    public byte[] xorData(int performIndex, byte[] cipherData, int len) {

        if (keyLocation == PinpadLocation.EXTERNAL) {
            return externalPinpad.workKeyCrypt(performIndex, cipherData, len, algorithm, CryptoDirection.ENCRYPT);
        }

        // The IV handling of the routines below follows cipherMode and consumes iv in CBC.
        switch (algorithm) {
            case SM4:
                return encryptSm4ByMasterKey(performIndex, cipherData, len);
            case DES:
                return encryptByMasterKey(performIndex, cipherData, len);
            default:
                return null;
        }
    }

    /**
     * Deletes the master key record at tmkIdx and, on dukpt firmware, the master key slot at the
     * same index in the device. It returns whether a record was deleted, or on dukpt firmware
     * whether the device deletion returned 0. The work key slots are left alone.
     */
    @Override
    public boolean isKeyExist(int tmkIdx) {
        if (tmkIdx < 0) {
            return false;
        }
        try {
            KeyRecordStore storeManager = new KeyRecordStore();
            boolean del = storeManager.deleteMasterKey(tmkIdx) > 0;
            storeManager.close();

            // On dukpt firmware the device result replaces the store result, so a missing record
            // with a successful device delete still gives true.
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

    /**
     * Deletes one work key of master key tmkIdx from the device, at the real slot its record
     * holds. Needs dukpt firmware and an existing record. The record keeps its old slot index, and
     * any other keyType, including null, gives false.
     */
    @Override
    public boolean checkKeyType(int tmkIdx, KeyUsage keyType) {
        if (tmkIdx < 0) {
            return false;
        }
        try {
            KeyRecordStore storeManager = new KeyRecordStore();

            KeyIndexRecord keyRecord = storeManager.findMasterKey(tmkIdx);

            // Older firmware, or no record, returns false before the device is opened.
            if (!dukptEnabled || keyRecord == null) {
                storeManager.close();
                return false;
            }

            boolean del = false;
            Ddi.ddi_innerkey_open();
            if (KeyUsage.MACKEY == keyType) {
                del = (Ddi.ddi_innerkey_delete_key(0x01, keyRecord.getTakRealIndex()) == 0);
            } else if (KeyUsage.TDKEY == keyType) {
                del = (Ddi.ddi_innerkey_delete_key(0x01, keyRecord.getTdkRealIndex()) == 0);
            } else if (KeyUsage.ENCRYPTIONKEY == keyType) {
                del = (Ddi.ddi_innerkey_delete_key(0x01, keyRecord.getTekRealIndex()) == 0);
            } else if (KeyUsage.PINKEY == keyType) {
                del = (Ddi.ddi_innerkey_delete_key(0x01, keyRecord.getTpkRealIndex()) == 0);
            } else {
                del = false;
            }
            // The store closes before the device; nothing was written to it.
            storeManager.close();

            Ddi.ddi_innerkey_close();

            return del;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports whether master key tmkIdx can be used. EXTERNAL tries a DES encryption of 16 zero
     * bytes. INTERNAL returns true for a stored record. On dukpt firmware it asks the device and
     * records the key when the device has it.
     */
    @Override
    public boolean isKeyValid(int tmkIdx) {
        if (tmkIdx < 0) {
            return false;
        }

        try {

            // A non-null ciphertext counts as proof the key exists.
            if (keyLocation == PinpadLocation.EXTERNAL) {
                //外置的设备，直接采用空密钥加密来验证tmk的合法性
                byte[] mockEncData = new byte[16];
                byte[] encodeResult = externalPinpad.workKeyCrypt(tmkIdx, mockEncData, mockEncData.length, CipherAlgorithm.DES, CryptoDirection.ENCRYPT);
                return encodeResult != null;
            }

            KeyRecordStore storeManager = new KeyRecordStore();
            KeyIndexRecord keyRecord = storeManager.findMasterKey(tmkIdx);
            // A stored record is trusted without asking the device.
            if (keyRecord != null) {
                //数据库中已经存在记录，直接返回
                storeManager.close();
                return true;
            }

            // Older firmware without a record falls through to false.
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

    /**
     * Reports whether a work key of keyType exists under master key tmkIdx. EXTERNAL tries a
     * KEY_ALL encryption of 16 zero bytes. INTERNAL checks the device at the slot the record holds
     * for that type.
     */
    @Override
    public boolean hasKey(int tmkIdx, KeyUsage keyType) {

        if (tmkIdx < 0 || keyType == null) {
            return false;
        }

        try {

            // A non-null result counts as proof the work key works.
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


            // checkKeyExist gets 0x01 here, the work key selector also used by checkKeyType, and
            // 0x00 for master keys elsewhere.
            Ddi.ddi_innerkey_open();
            int checkRet = -1;
            switch (keyType) {
                case MACKEY: {
                    checkRet = Ddi.checkKeyExist(0x01, recordMap.getTakRealIndex());
                }
                break;
                case PINKEY: {
                    checkRet = Ddi.checkKeyExist(0x01, recordMap.getTpkRealIndex());
                }
                break;
                case ENCRYPTIONKEY: {
                    checkRet = Ddi.checkKeyExist(0x01, recordMap.getTekRealIndex());
                }
                break;
                case TDKEY: {
                    checkRet = Ddi.checkKeyExist(0x01, recordMap.getTdkRealIndex());
                }
                break;
            }
            Ddi.ddi_innerkey_close();

            // checkRet stays -1 for a keyType without a case, which gives false.
            return checkRet == 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * Clears all keys. On dukpt firmware it deletes, for each stored record, the master key at
     * both its logical and real index and all four work key slots, ignoring each result. Then the
     * store is emptied. Older firmware only empties the store. Returns true unless something
     * throws.
     */
    @Override
    public boolean format() {
        try {
            KeyRecordStore storeManager = new KeyRecordStore();

            if (dukptEnabled) {
                //删除底层所有已记录的密钥
                List<KeyIndexRecord> listRecords = storeManager.listMasterKeys();
                if (listRecords != null) {
                    Ddi.ddi_innerkey_open();
                    // Results are ignored, so a slot already empty does not stop the loop.
                    for (KeyIndexRecord map : listRecords) {
                        Logger2.debug("del mkey idx {},{}", map.getMkeyIndex(), map.getMkeyRealIndex());
                        int mKeyIndex = map.getMkeyIndex();
                        Ddi.ddi_innerkey_delete_key(0x00, mKeyIndex);

                        int realMkeyIdx = map.getMkeyRealIndex();
                        Ddi.ddi_innerkey_delete_key(0x00, realMkeyIdx);

                        int macKeyIdx = map.getTakRealIndex();
                        Ddi.ddi_innerkey_delete_key(0x01, macKeyIdx);

                        int tdkKeyIdx = map.getTdkRealIndex();
                        Ddi.ddi_innerkey_delete_key(0x01, tdkKeyIdx);

                        int dataKeyIdx = map.getTekRealIndex();
                        Ddi.ddi_innerkey_delete_key(0x01, dataKeyIdx);

                        int pinKeyIdx = map.getTpkRealIndex();
                        Ddi.ddi_innerkey_delete_key(0x01, pinKeyIdx);

                    }
                    Ddi.ddi_innerkey_close();
                }
            }

            //清空数据库记录
            storeManager.clearAll();

            // Returns true whatever the device deletions reported.
            storeManager.close();

            return true;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Streams plain key presses through the key device every 200 ms; it builds no PIN block. Enter
     * returns the collected bytes, cancel gives -7004, read status -2 gives -7009, and other
     * errors -7999. Internal only. Returns -5 for EXTERNAL, -1 when busy, restricted or after a
     * thrown error, else 0.
     */
    @Override
    public int showPinPrompt(int timeout, final PinInputCallback callback, final PinEntryMode entryMode) {
        if (callback == null || timeout < 0 || entryMode == null) {
            return -2;
        }

        try {
            if (isBusy()) {
                return -1;
            }

            // Refused with -1 while DeviceSupport.isRestricted() is true.
            if (DeviceSupport.isRestricted()) {
                return -1;
            }

            if (keyLocation == PinpadLocation.EXTERNAL) {
                return -5;
            }
            // Starts an empty buffer and opens the key device, which releaseKeys closes when the
            // session ends.
            resetKeys();
            timer = new Timer();
            TimerTask task = new TimerTask() {
                int[] keyBuf = new int[2];
                byte lastKey = 0;
                int ret;

                @Override
                public void run() {
                    // A read status of 0 means no key this tick, and the task waits.
                    if ((ret = Ddi.ddi_key_read(keyBuf)) != 0) {
                        if (ret == 1) {
                            // KeyIndexUtil.toKeyCode turns the raw code into the byte values
                            // tested below: 13 enter, 24 cancel, -2 clear.
                            lastKey = KeyIndexUtil.toKeyCode(keyBuf[0]);
                            if (lastKey == 13) {
                                callback.onInputResult(0, pinBuffer.toByteArray());
                                releaseKeys();
                                return;
                            } else if (lastKey != 24) {
                                // -2 empties the buffer and is still echoed to the callback as -2.
                                if (lastKey == -2) {
                                    pinBuffer.reset();
                                } else {
                                    pinBuffer.append(lastKey);
                                }
                                // In PASSWORD mode the echo of digits '0' to '9' becomes '*'. The
                                // buffer keeps the real digit, so the final result holds the typed
                                // keys.
                                if (entryMode == PinEntryMode.PASSWORD && lastKey >= 0x30 && lastKey <= 0x39) {
                                    lastKey = 0x2A;
                                }
                                callback.onSendKey(lastKey);
                                return;
                            }
                        } else if (ret == -2) {
                            callback.onInputResult(-7009, null);
                            releaseKeys();
                            return;
                        } else if (ret != -5) {
                            callback.onInputResult(-7999, null);
                            releaseKeys();
                            return;
                        }
                        // key 24 or read result -5
                        callback.onInputResult(-7004, null);
                        releaseKeys();
                    }
                }
            };

            timer.schedule(task, 0, 200);
            return 0;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Opens the firmware's PIN screen. It packs 15 rectangles from keypadLayout into 60 ints,
     * left, top, right and bottom each, calls ddi_enter_pinMode(2, ...), applies the random mode
     * and returns 10 bytes from ddi_pin_getPinRandom. Success sets initialized, which moves later
     * PIN sessions to the Ddi key path. EXTERNAL or a null layout gives null.
     */
    @Override
    public byte[] getRandomData(KeypadLayout keypadLayout) {
        try {
            if (keyLocation == PinpadLocation.EXTERNAL) {
                return null;
            }

            if (keypadLayout == null) {
                return null;
            }

            // 参数数组
            int[] param = new int[60];
            Logger2.debug("setPinpadLayout===A");

            // Rectangle n fills param[4n] to param[4n+3]; the keyboard area is rectangle 0.
            param[0] = keypadLayout.getKeyboardArea().left;
            param[1] = keypadLayout.getKeyboardArea().top;
            param[2] = keypadLayout.getKeyboardArea().right;
            param[3] = keypadLayout.getKeyboardArea().bottom;
            param[4] = keypadLayout.getDigitArea().left;
            param[5] = keypadLayout.getDigitArea().top;
            param[6] = keypadLayout.getDigitArea().right;
            param[7] = keypadLayout.getDigitArea().bottom;
            param[8] = keypadLayout.getFunctionKeyArea().left;
            param[9] = keypadLayout.getFunctionKeyArea().top;
            param[10] = keypadLayout.getFunctionKeyArea().right;
            param[11] = keypadLayout.getFunctionKeyArea().bottom;
            param[12] = keypadLayout.getTitleArea().left;
            param[13] = keypadLayout.getTitleArea().top;
            param[14] = keypadLayout.getTitleArea().right;
            param[15] = keypadLayout.getTitleArea().bottom;
            param[16] = keypadLayout.getEnterKeyArea().left;
            param[17] = keypadLayout.getEnterKeyArea().top;
            param[18] = keypadLayout.getEnterKeyArea().right;
            param[19] = keypadLayout.getEnterKeyArea().bottom;
            param[20] = keypadLayout.getCancelKeyArea().left;
            param[21] = keypadLayout.getCancelKeyArea().top;
            param[22] = keypadLayout.getCancelKeyArea().right;
            param[23] = keypadLayout.getCancelKeyArea().bottom;
            param[24] = keypadLayout.getClearKeyArea().left;
            param[25] = keypadLayout.getClearKeyArea().top;
            param[26] = keypadLayout.getClearKeyArea().right;
            param[27] = keypadLayout.getClearKeyArea().bottom;
            param[28] = keypadLayout.getPromptArea().left;
            param[29] = keypadLayout.getPromptArea().top;
            param[30] = keypadLayout.getPromptArea().right;
            param[31] = keypadLayout.getPromptArea().bottom;
            param[32] = keypadLayout.getBackspaceKeyArea().left;
            param[33] = keypadLayout.getBackspaceKeyArea().top;
            param[34] = keypadLayout.getBackspaceKeyArea().right;
            param[35] = keypadLayout.getBackspaceKeyArea().bottom;
            param[36] = keypadLayout.getStarKeyArea().left;
            param[37] = keypadLayout.getStarKeyArea().top;
            param[38] = keypadLayout.getStarKeyArea().right;
            param[39] = keypadLayout.getStarKeyArea().bottom;
            param[40] = keypadLayout.getHashKeyArea().left;
            param[41] = keypadLayout.getHashKeyArea().top;
            param[42] = keypadLayout.getHashKeyArea().right;
            param[43] = keypadLayout.getHashKeyArea().bottom;
            // Rectangles 11 and 13 have no layout field and are sent as -1 on all four sides.
            param[44] = -1;
            param[45] = -1;
            param[46] = -1;
            param[47] = -1;
            param[48] = keypadLayout.getZeroKeyArea().left;
            param[49] = keypadLayout.getZeroKeyArea().top;
            param[50] = keypadLayout.getZeroKeyArea().right;
            param[51] = keypadLayout.getZeroKeyArea().bottom;
            param[52] = -1;
            param[53] = -1;
            param[54] = -1;
            param[55] = -1;
            param[56] = keypadLayout.getMessageArea().left;
            param[57] = keypadLayout.getMessageArea().top;
            param[58] = keypadLayout.getMessageArea().right;
            param[59] = keypadLayout.getMessageArea().bottom;
            Logger2.debug("setPinpadLayout===B");
            // A nonzero return leaves initialized unchanged and gives null.
            int ret = Ddi.ddi_enter_pinMode(2, param);
            if (ret != 0) {
                return null;
            } else {
                Logger2.debug("setPinpadLayout===C");
            }
            try {
                // A null randomMode leaves the device's current mode untouched. RANDOM sends 1 and
                // every other mode sends 0, as in the PIN entry.
                if (randomMode != null) {
                    switch (randomMode) {
                        case RANDOM:
                            Ddi.ddi_pin_set_random_mode(1);
                            break;
                        default:
                            Ddi.ddi_pin_set_random_mode(0);
                            break;
                    }
                }
            } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
                Logger2.debug("ddi_pin_set_random_mode error: {}", e);
            }
            Logger2.debug("setPinpadLayout===D");
            // ddi_pin_getPinRandom fills the 10-byte buffer returned to the caller.
            byte[] random = new byte[10];
            ret = Ddi.ddi_pin_getPinRandom(random);
            if (ret != 0) {
                return null;
            } else {
                Logger2.debug("setPinpadLayout===E");
                // Set only after both native calls succeed. Only UnsatisfiedLinkError is caught,
                // so a null area from the layout throws to the caller.
                initialized = true;
                return random;
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs a PIN session through inputPin and, once the PIN is accepted, builds a PIN block from
     * the PAN in terminalId with the PIN key of masterKeyIndex. Invalid arguments reset and return
     * -2. The callback gets the block on success, or 8 zero bytes with -7001, -7999 or the
     * session's error code.
     */
    @Override
    public int displayMessage(int[] keyCodes, final int inputCount, byte[] terminalId, final int masterKeyIndex, final PinBlockFormat pinBlockFormat, final PinInputCallback callback) {
        try {
            // terminalId needs at least 13 bytes so that the substring below can drop the last
            // character and keep 12.
            if (terminalId != null && terminalId.length >= 13 && keyCodes != null && keyCodes.length != 0 && inputCount >= 0 && masterKeyIndex >= 0 && pinBlockFormat != null && callback != null) {
                return inputPin(keyCodes, inputCount, new PinCallback() {
                    @Override
                    public void onResult(int retCode) {
                        Logger2.debug("onInputResult retCode:{}", retCode);
                        if (retCode == 0) {
                            int ret = -1;
                            // 8 bytes for DES and DES DUKPT; the AES branch swaps it for 16.
                            byte[] pinblock = new byte[8];
                            KeyRecordStore session = new KeyRecordStore();
                            KeyIndexRecord entry = session.findMasterKey(masterKeyIndex);
                            session.close();
                            // DUKPT needs no store record; tpkIndex then stays 0.
                            if (entry == null && !CipherAlgorithm.DUKPT.equals(algorithm)) {
                                Logger2.error("没有tpk密钥");
                                ret = -7001;
                            } else {
                                int tpkIndex = 0;
                                if (entry != null) {
                                    // The record's PIN slot is the key the block is built with.
                                    tpkIndex = entry.getTpkRealIndex();
                                    Logger2.debug("tpkIdx {}", (Object) tpkIndex);
                                }
                                byte[] panBlock = new byte[8];
                                byte[] pan = terminalId;
                                if (pan != null) {
                                    Logger2.debug("panBlock {}", ByteUtils2.toHexString(pan));
                                    String panStr = ByteUtils2.bytesToString(terminalId);
                                    // The substring keeps the 12 characters before the last one:
                                    // for 4123456789012345 that is 345678901234, whose hexToBytes
                                    // result fills bytes 2 to 7 of panBlock.
                                    System.arraycopy(ByteUtils2.hexToBytes(panStr.substring(panStr.length() - 13, panStr.length() - 1)), 0, panBlock, 2, 6);
                                    Logger2.debug("pan {}", ByteUtils2.toHexString(panBlock));
                                }

                                // On older firmware only DES produces a block. AES, SM4 and DUKPT
                                // leave ret at -1, which reaches the callback as -7999.
                                if (!dukptEnabled) {
                                    switch (algorithm) {
                                        case AES:
                                        case SM4:
                                            break;
                                        case DES:
                                            ret = Ddi.ddi_pin_getonlinepinblock(0, tpkIndex, 8, panBlock, pinblock);
                                            break;
                                        case DUKPT:
                                        default:
                                            break;
                                    }
                                } else {
                                    int[] dukptKsn = new int[1];
                                    Ddi.ddi_innerkey_open();
                                    switch (algorithm) {
                                        case AES:
                                            // AES uses a 16-byte input with the PAN block in the
                                            // second half and gets a 16-byte result.
                                            pinblock = new byte[16];
                                            byte[] src = new byte[16];
                                            System.arraycopy(panBlock, 0, src, 8, 8);
                                            ret = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 0x3, tpkIndex, (byte) (cipherMode == BlockMode.CBC ? 1 : 0), iv, 16, src, dukptKsn, pinblock);
                                            iv = null;
                                            break;
                                        case DES:
                                            ret = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 0x0, tpkIndex, (byte) (cipherMode == BlockMode.CBC ? 1 : 0), iv, 8, panBlock, dukptKsn, pinblock);
                                            iv = null;
                                            break;
                                        case DUKPT:
                                            int keyId = masterKeyIndex;
                                            int index = 0;
                                            // Indexes 10 to 19 become group 1, index 0 to 9:
                                            // masterKeyIndex 12 gives group 1, index 2.
                                            if (masterKeyIndex >= 10) {
                                                index = 1;
                                                keyId = masterKeyIndex - 10;
                                            }
                                            if (dukptAlgorithm == KeyCipher2.AES) {
                                                //dukpt aes
                                                if (dukptKeyType != null) {
                                                    ret = DukptCrypto.calculatePinBlock(index, keyId, pinBlockFormat, dukptKeyType, KeyCipher2.AES, panBlock, pinblock);
                                                } else {
                                                    Logger2.error("dukptAESGenerateKeyTypeEnum is null");
                                                    ret = -1;
                                                }
                                            } else {
                                                //dukpt des
                                                /*pinBlockFormat 的值无效，这里不起作用*/
                                                byte[] pan1 = new byte[6];
                                                byte[] panTemp = terminalId;
                                                if (panTemp != null) {
                                                    Logger2.debug("panBlock {}", ByteUtils2.toHexString(panTemp));
                                                    String panStr2 = ByteUtils2.bytesToString(terminalId);
                                                    System.arraycopy(ByteUtils2.hexToBytes(panStr2.substring(panStr2.length() - 13, panStr2.length() - 1)), 0, pan1, 0, 6);
                                                    Logger2.debug("pan {}", ByteUtils2.toHexString(pan1));
                                                }
                                                Ddi.ddi_dukpt_open();
                                                // DES DUKPT takes only the 6 PAN bytes, with no
                                                // offset.
                                                ret = Ddi.ddi_dukpt_get_pin((byte) index, keyId, 0, pan1, pinblock);
                                                Ddi.ddi_dukpt_close();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    Ddi.ddi_innerkey_close();
                                }

                                Logger2.debug("ddi_pin_getonlinepinblock return {}", ret);
                                Logger2.debug("pinblock {}", ByteUtils2.toHexString(pinblock));
                            }
                            // Pin input is cancelled on the device before the result goes out; the
                            // cancel status is only logged.
                            int cancel = Ddi.ddi_pin_input_cancel();
                            Logger2.debug("ddi_pin_input_cancel result:{}", cancel);
                            // Any error other than -7001 is reported as -7999.
                            if (ret == 0) {
                                callback.onInputResult(0, pinblock);
                            } else if (ret == -7001) {
                                callback.onInputResult(-7001, new byte[8]);
                            } else {
                                callback.onInputResult(-7999, new byte[8]);
                            }
                        } else {
                            Ddi.ddi_pin_input_cancel();
                            callback.onInputResult(retCode, new byte[8]);
                        }

                    }

                    @Override
                    public void onSendKey(byte key) {
                        callback.onSendKey(key);
                    }
                });
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        // Reached only when the argument check fails, since every path inside the try returns.
        try {
            Logger2.error("panBlock error");
            resetPinInput();
            return -2;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Like displayMessage, but the PAN comes as a String, which ISO9564FMT0, FMT3 and FMT4
     * require. On dukpt firmware DES, SM4 and AES blocks are built through calculatePinBlock in
     * the requested format, and DUKPT keys through DukptCrypto.
     */
    @Override
    public int displayString(int[] keyCodes, final int inputCount, final String cardNumber, final int masterKeyIndex, final PinBlockFormat pinBlockFormat, final PinInputCallback callback) {
        try {
            if (keyCodes != null && keyCodes.length != 0 && inputCount >= 0 && masterKeyIndex >= 0 && pinBlockFormat != null && callback != null) {
                // For these formats an empty or null card number returns -2 before any session
                // starts.
                if ((pinBlockFormat == PinBlockFormat.ISO9564FMT0 || pinBlockFormat == PinBlockFormat.ISO9564FMT3 || pinBlockFormat == PinBlockFormat.ISO9564FMT4) && TextUtils.isEmpty(cardNumber)) {
                    Logger2.error("CardNumber need non-null");
                    return -2;
                }

                return inputPin(keyCodes, inputCount, new PinCallback() {
                    @Override
                    public void onResult(int retCode) {
                        Logger2.debug("onInputResult retCode:{}", retCode);
                        if (retCode == 0) {
                            int ret = -1;
                            byte[] pinblock = new byte[8];
                            KeyRecordStore session = new KeyRecordStore();
                            KeyIndexRecord entry = session.findMasterKey(masterKeyIndex);
                            session.close();
                            if (entry == null && !CipherAlgorithm.DUKPT.equals(algorithm)) {
                                Logger2.error("没有tpk密钥");
                                ret = -7001;
                            } else {
                                int tpkIndex = 0;
                                if (entry != null) {
                                    tpkIndex = entry.getTpkRealIndex();
                                    Logger2.debug("tpkIdx {}", (Object) tpkIndex);
                                }

                                // Built only for DUKPT; the calculatePinBlock path passes
                                // cardNumber itself.
                                byte[] panBlock = new byte[8];
                                if (!TextUtils.isEmpty(cardNumber)) {
                                    byte[] pan = cardNumber.getBytes();
                                    Logger2.debug("panBlock {}", ByteUtils2.toHexString(pan));
                                    String panStr = ByteUtils2.bytesToString(pan);
                                    // Keeps the 12 characters before the last one, as
                                    // displayMessage does, so the card number needs at least 13
                                    // characters.
                                    System.arraycopy(ByteUtils2.hexToBytes(panStr.substring(panStr.length() - 13, panStr.length() - 1)), 0, panBlock, 2, 6);
                                    Logger2.debug("pan {}", ByteUtils2.toHexString(panBlock));
                                }

                                // As in displayMessage, older firmware produces a block only for
                                // DES.
                                if (!dukptEnabled) {
                                    switch (algorithm) {
                                        case AES:
                                        case SM4:
                                            break;
                                        case DES:
                                            ret = Ddi.ddi_pin_getonlinepinblock(0, tpkIndex, 8, panBlock, pinblock);
                                            break;
                                        case DUKPT:
                                        default:
                                            break;
                                    }
                                } else {
                                    Ddi.ddi_innerkey_open();
                                    switch (algorithm) {
                                        // AES and SM4 fall through into the DES case after
                                        // choosing a 16-byte block, so all three call
                                        // calculatePinBlock. That method maps only DES and SM4, so
                                        // AES returns -2 there and the callback gets -7999.
                                        case AES:
                                        case SM4:
                                            pinblock = new byte[16];
                                        case DES:
                                            if (pinBlockFormat == PinBlockFormat.ISO9564FMT4) {
                                                pinblock = new byte[16];
                                            }
                                            // ISO9564FMT4 needs a 16-byte block even with DES.
                                            ret = calculatePinBlock(algorithm, pinBlockFormat, tpkIndex, cardNumber, pinblock);
                                            iv = null;
                                            break;
                                        case DUKPT:
                                            int keyId = masterKeyIndex;
                                            int index = 0;
                                            if (masterKeyIndex >= 10) {
                                                index = 1;
                                                keyId = masterKeyIndex - 10;
                                            }
                                            if (dukptAlgorithm == KeyCipher2.AES) {
                                                //dukpt aes
                                                if (dukptKeyType != null) {
                                                    ret = DukptCrypto.calculatePinBlock(index, keyId, pinBlockFormat, dukptKeyType, KeyCipher2.AES, panBlock, pinblock);
                                                } else {
                                                    Logger2.error("dukptAESGenerateKeyTypeEnum is null");
                                                    ret = -1;
                                                }

                                            } else {
                                                //dukpt des
                                                if (dukptKeyType == null) {
                                                    // The default is written into the field, so it stays
                                                    // for later calls until setDukptKeyType changes it.
                                                    dukptKeyType = DukptAesKeyType.DUKPT_AES_MODE_KEY_TYPE_2TDEA;
                                                }
                                                ret = DukptCrypto.calculatePinBlock(index, keyId, pinBlockFormat, dukptKeyType, KeyCipher2.DES, panBlock, pinblock);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    Ddi.ddi_innerkey_close();
                                }

                                Logger2.debug("ddi_pin_getonlinepinblock return {}", ret);
                                Logger2.debug("pinblock {}", ByteUtils2.toHexString(pinblock));
                            }
                            int cancel = Ddi.ddi_pin_input_cancel();
                            Logger2.debug("ddi_pin_input_cancel result:{}", cancel);
                            if (ret == 0) {
                                callback.onInputResult(0, pinblock);
                            } else if (ret == -7001) {
                                callback.onInputResult(-7001, new byte[8]);
                            } else {
                                callback.onInputResult(-7999, new byte[8]);
                            }
                        } else {
                            Ddi.ddi_pin_input_cancel();
                            callback.onInputResult(retCode, new byte[8]);
                        }
                    }

                    @Override
                    public void onSendKey(byte key) {
                        callback.onSendKey(key);
                    }
                });
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        // Reached only when the argument checks fail.
        try {
            Logger2.error("inputOnlinePin parameters error");
            resetPinInput();
            return -2;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Offline PIN entry. EXTERNAL passes the first and last entries of keyCodes as bounds to
     * inputOfflinePin and always reports 8 zero bytes with the code. INTERNAL runs inputPin with
     * length as its timeout. The internal callback also gets 8 zero bytes, never PIN data.
     */
    @Override
    public int setDisplayView(int[] keyCodes, final int length, final PinInputCallback callback) {
        try {
            if (callback != null && keyCodes != null && keyCodes.length != 0 && length >= 0) {
                if (keyLocation == PinpadLocation.EXTERNAL) {
                    // keyCodes is not sorted on this path, so the caller's order decides the
                    // bounds; key echoes are dropped.
                    return externalPinpad.inputOfflinePin(keyCodes[0], keyCodes[keyCodes.length - 1], length, new PinInputCallback() {
                        @Override
                        public void onInputResult(int retCode, byte[] data) {
                            Logger2.debug("retCode:{} data:{}", retCode, ByteUtils2.toHexString(data));
                            callback.onInputResult(retCode, new byte[8]);
                        }

                        @Override
                        public void onSendKey(byte key) {

                        }
                    });
                } else {
                    // inputPin sorts keyCodes in place and caps the longest length at 12.
                    return inputPin(keyCodes, length, new PinCallback() {
                        @Override
                        public void onResult(int retCode) {
                            callback.onInputResult(retCode, new byte[8]);
                        }

                        @Override
                        public void onSendKey(byte key) {
                            callback.onSendKey(key);
                        }
                    });
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        try {
            resetPinInput();
            return -2;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * External online PIN entry. It checks y of at least 4, mode of at most 12, a PAN text of at
     * least 13 characters and a non-DUKPT algorithm, builds the PAN data and calls inputOnlinePin.
     * It needs externalPinpad whatever keyLocation is. Returns -2 on a rejected argument, else the
     * manager's status.
     */
    @Override
    public int showText(final int x, final int y, final int mode, final String text, final int size, final PinInputCallback callback) {
        byte[] data = new byte[8];
        // Both checks log the same message as the text check below.
        if (y < 4 || mode > 12) {
            Logger2.b("inputPinExt pan err");
            return -2;
        }

        if (text == null || text.length() < 13) {
            Logger2.b("inputPinExt pan err");
            return -2;
        }

        // DUKPT is refused here before any callback is installed.
        if (algorithm == CipherAlgorithm.DUKPT) {
            Logger2.b("Not support dukpt");
            return -2;
        }

        // The wrapper turns -6 into -7004 and clears inputCallback, which makes isBusy report free
        // again.
        inputCallback = new PinInputCallback() {
            @Override
            public void onInputResult(int retCode, byte[] pinBlock) {
                retCode = retCode == -6 ? -7004 : retCode;
                callback.onInputResult(retCode, pinBlock);
                inputCallback = null;
            }

            @Override
            public void onSendKey(byte key) {

            }
        };

        // The 12 characters before the last one are converted; 6 bytes of the result go to offset
        // 2 of data.
        byte[] pinBlock = ByteUtils2.e(text.substring(text.length() - 13, text.length() - 1));
        System.arraycopy(pinBlock, 0, data, 2, 6);
        // The manager receives the wrapper, not the caller's callback.
        int retVal = externalPinpad.inputOnlinePin(x, algorithm, y, mode, data, size, inputCallback);
        Logger2.a("inputPinExt {}", retVal);
        return retVal;
    }

    /**
     * Busy while a timer session holds both callback and timer, or while showText waits with
     * inputCallback set. callback stays set after an inputPin session ends, so a running
     * showPinPrompt timer also counts as busy once any such session has run.
     */
    @Override
    public boolean isBusy() {
        try {
            // After resetPinInput, timer is null, so only inputCallback can keep this true.
            if (callback != null && timer != null) {
                return true;
            }
            if (inputCallback == null) {
                return false;
            } else {
                return true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Cancels whatever is running despite its name: it resets PIN input, reports -7004 to the
     * stored callback and clears it. On EXTERNAL it also cancels the manager and reports -7004 to
     * inputCallback. Returns true unless something throws.
     */
    @Override
    public boolean isReady() {
        try {
            resetPinInput();
            // callback is kept after a session finishes, so the last listener receives -7004 here
            // even if its session already ended.
            if (callback != null) {
                callback.onResult(-7004);
                callback = null;
            }
            // inputCallback is not set to null here; its own wrapper clears it only when the
            // manager reports a result.
            if (keyLocation == PinpadLocation.EXTERNAL) {
                Logger2.a("cancel ext pin pad");
                externalPinpad.cancel();
                if (inputCallback != null) {
                    inputCallback.onInputResult(-7004, null);
                }
            }
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes data and its length to ddi_security_rand and returns 0 when that returns 0. Returns
     * -2 for null or empty data and -1 for any other status or error.
     */
    @Override
    public int verifySignature(final byte[] data) {
        if (data == null || data.length == 0) {
            return -2;
        }
        try {
            if (Ddi.ddi_security_rand(data.length, data) == 0) {
                return 0;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Encrypts a trailing block of the first dataLen bytes with the TD work key of keyIndex and
     * writes it back in place. DES needs at least 9 bytes and encrypts the 8 before the last byte.
     * encryptKey returns null for AES, so the AES branches end with null. SM4 and DUKPT give null.
     */
    @Override
    public byte[] getSignature(final int keyIndex, final byte[] signature, final int dataLen) {
        if (keyIndex < 0 || signature == null || dataLen <= 0) {
            return null;
        }
        if (signature.length < dataLen) {
            return null;
        }

        try {
            byte[] macData = null;
            byte[] rawmacData = null;
            int macOffset = 0;
            boolean isDesPad16 = false;
            switch (algorithm) {
                case DES:
                    // Both the array and dataLen must reach 9, one 8-byte block plus the final
                    // byte that stays clear.
                    if (signature.length < 9 || dataLen < 9) {
                        return null;
                    }
                    if (signature.length < dataLen) {
                        return null;
                    }
                    rawmacData = Arrays.copyOfRange(signature, 0, dataLen);
                    // For dataLen 20, macOffset is 11: bytes 11 to 18 are encrypted and byte 19 is
                    // left as it is.
                    macOffset = rawmacData.length - 9;
                    macData = Arrays.copyOfRange(rawmacData, macOffset, (rawmacData.length - 1));
                    break;
                case AES:
                    rawmacData = Arrays.copyOfRange(signature, 0, dataLen);
                    // Short input keeps all but its last byte, padded with 0xFF to 16 bytes, and
                    // the last byte is appended after the ciphertext.
                    if (rawmacData.length < 17) {
                        macData = new byte[16];
                        Arrays.fill(macData, (byte) 0xFF);
                        System.arraycopy(rawmacData, 0, macData, 0, rawmacData.length - 1);
                        isDesPad16 = true;
                    } else {
                        macOffset = rawmacData.length - 17;
                        macData = Arrays.copyOfRange(rawmacData, macOffset, (rawmacData.length - 1));
                    }
                    break;
                case SM4:
                case DUKPT:
                default:
                    macData = null;
                    break;
            }

            if (macData == null) {
                return null;
            }

            // The TD work key is used, not the MAC key.
            byte[] encryptData = encryptKey(keyIndex, KeyUsage.TDKEY, macData, macData.length, CryptoDirection.ENCRYPT);
            if (encryptData == null) {
                return null;
            }

            // The padded case returns 17 bytes, 16 of ciphertext plus the original last byte.
            if (isDesPad16) {
                byte[] result = new byte[17];
                System.arraycopy(encryptData, 0, result, 0, encryptData.length);
                result[16] = rawmacData[rawmacData.length - 1];
                return result;
            }

            System.arraycopy(encryptData, 0, rawmacData, macOffset, encryptData.length);

            return rawmacData;
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    //region InputControlClass
    @Override
    public void setPinMode(final CipherAlgorithm algorithmModeEnum) {
        // A null algorithm is ignored and the previous one stays.
        if (algorithmModeEnum == null) {
            return;
        }
        algorithm = algorithmModeEnum;
    }

    /**
     * null is ignored, so cipherMode is never null after construction.
     */
    @Override
    public void setBlockMode(final BlockMode cipherModeEnum) {
        if (cipherModeEnum == null) {
            return;
        }
        cipherMode = cipherModeEnum;
    }

    /**
     * Stores the caller's array itself. The next call that reads iv usually sets it to null, so
     * setIv must come before each call that needs an IV.
     */
    @Override
    public void setIv(final byte[] iv) {
        if (iv == null) {
            return;
        }
        this.iv = iv;
    }

    /**
     * null is ignored. configure resets this to RANDOM.
     */
    @Override
    public void setRandomMode(final PinRandomMode mode) {
        if (mode == null) {
            return;
        }
        this.randomMode = mode;
    }

    /**
     * Besides storing the key, it tells the device at once: CLEAR sends 0 and BACKSPACE or any
     * other value sends 1. Native errors are only printed.
     */
    @Override
    public void setEditKey(final PinEditKey editKey) {
        if (editKey == null) {
            return;
        }
        this.editKey = editKey;
        try {
            Ddi.ddi_pin_set_clear_mode(PinEditKey.CLEAR.equals(editKey) ? 0 : 1);
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * null is ignored; configure resets this to INVISIBLE.
     */
    @Override
    public void setVisibility(final PinVisibility visibility) {
        if (visibility == null) {
            return;
        }
        this.displayMode = visibility;
    }

    /**
     * Read by startPinInput only when pinpad.properties gives mode 0.
     */
    @Override
    public void setViewMode(final PinViewMode viewMode) {
        if (viewMode == null) {
            return;
        }
        this.viewMode = viewMode;
    }

    /**
     * null is ignored, so the last non-null choice stays.
     */
    @Override
    public void setDukptAlgorithm(final KeyCipher2 dukptAlgorithm) {
        if (dukptAlgorithm != null) {
            this.dukptAlgorithm = dukptAlgorithm;
        }
    }
    //endregion

    //region DukptClass
    @Override
    public void setDukptKeyType(final DukptAesKeyType keyType) {
        // Accepts null, which makes the AES DUKPT calls fail until a type is set again.
        this.dukptKeyType = keyType;
    }

    /**
     * Injects a DUKPT initial key at index 0 to 19 on dukpt firmware. Indexes split into group 0
     * for 0 to 9 and group 1 with index minus 10 for 10 to 19. AES goes to DukptCrypto with the
     * caller's ksn. Otherwise ddi_dukpt_inject receives a KSN fitted to 10 bytes, with type 2 for
     * BDK and 1 for any other key type.
     */
    @Override
    public int loadPinKey(final int dukptKeyIdx, final DerivationKeyType keyType, final byte[] data, final int dataLen, final byte[] ksn) {
        if (dukptKeyIdx < 0 || keyType == null || data == null) {
            return -2;
        }
        try {
            if (data.length == 0 || data.length < dataLen) {
                return -2;
            }
            if (ksn == null) {
                return -2;
            }
            if (!dukptEnabled) {
                return -1;
            }

            if (dukptKeyIdx > 19) {
                return -7002;
            }

            // dukptKeyIdx 15 gives group 1, index 5.
            int DUKPTKeyGroup = (dukptKeyIdx < 10) ? 0 : 1;
            int DUKPTKeyIdx = (dukptKeyIdx < 10) ? dukptKeyIdx : dukptKeyIdx - 10;
            // AES DUKPT uses 12 bytes. That length is prepared here, but the AES call below is
            // given the original ksn.
            int ksnLen = 10;
            if (dukptAlgorithm == KeyCipher2.AES) {
                ksnLen = 12;
            }

            byte[] termSnNew = new byte[ksnLen];

            // A longer KSN is cut to ksnLen bytes. A shorter one is right-aligned over 0xFF: an
            // 8-byte KSN gives FF FF followed by its 8 bytes.
            if (ksn.length >= ksnLen) {
                System.arraycopy(ksn, 0, termSnNew, 0, ksnLen);
            } else {
                Arrays.fill(termSnNew, (byte) 0xFF);
                System.arraycopy(ksn, 0, termSnNew, ksnLen - ksn.length, ksn.length);
            }

            int result;
            Logger2.a("dukptAlgorithmModeEnum:{}", dukptAlgorithm);
            if (dukptAlgorithm == KeyCipher2.AES) {
                if (dukptKeyType == null) {
                    Logger2.b("DukptAESGenerateKeyTypeEnum is null");
                    return -1;
                }
                // Requires dukptKeyType, or the call returns -1 before anything is written.
                result = DukptCrypto.injectAesDukptKey(DUKPTKeyGroup, DUKPTKeyIdx, keyType, data, dataLen, ksn, dukptKeyType);
            } else {
                Ddi.ddi_dukpt_open();
                // dataLen is sent as a byte, so the key length must fit one byte.
                result = Ddi.ddi_dukpt_inject(
                        (byte) DUKPTKeyGroup,
                        (byte) DUKPTKeyIdx,
                        DerivationKeyType.BDK.equals(keyType) ? 2 : 1,
                        Arrays.copyOfRange(data, 0, dataLen),
                        (byte) dataLen,
                        termSnNew,
                        (byte) ksnLen
                );
                Ddi.ddi_dukpt_close();
            }
            Logger2.a("dukpt key inject return:{}", result);
            return result == 0 ? 0 : -1;
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Loads a DUKPT key on dukpt firmware through pinpad command 0x0f. The payload is four fields:
     * algorithm flags, the decrypting key index, an IV and the key block. With keyUsage set,
     * decKeyIdx is replaced by that work key's real slot. Returns 0 on success, -2 or -7002 for
     * bad input, -7001 for a missing record and -7999 or -1 on device failure.
     */
    @Override
    public int loadMasterKey(final int dukptKeyIdx, int decKeyIdx, final KeyUsage keyUsage, final DerivationKeyType keyType, final CryptoDirection decryptDirec, final byte[] data, final byte[] ksn) {
        if (dukptKeyIdx < 0 || keyType == null || decKeyIdx < 0 || data == null || ksn == null || decryptDirec == null) {
            return -2;
        }
        try {
            int keyLen = data.length;
            Logger2.a("dukptKeyIdx:{} decKeyIdx:{} DukptKeyTypeEnum:{} keyLen:{}", dukptKeyIdx, decKeyIdx, keyType, keyLen);
            Logger2.a("WorkKeyTypeEnum:{} CalcModeEnum:{} KSN:{}", keyUsage, decryptDirec, ByteUtils2.j(ksn));

            // Only 16- and 24-byte keys are accepted.
            if (keyLen != 16 && keyLen != 24) {
                Logger2.a("Key length error");
                return -2;
            }

            if (!dukptEnabled) {
                return -1;
            }

            if (dukptKeyIdx > 19) {
                return -7002;
            }

            // Byte 3 carries the algorithm (4 AES, 3 SM4, 0 otherwise). Byte 0 carries the mode
            // and direction, and byte 2 is 1 when a work key decrypts the payload.
            int algorithmLen = 4;
            byte[] algorithm = new byte[algorithmLen];
            Arrays.fill(algorithm, (byte) 0x00);
            if (this.algorithm == CipherAlgorithm.AES) {
                algorithm[3] = 0x04;
            } else if (this.algorithm == CipherAlgorithm.SM4) {
                algorithm[3] = 0x03;
            } else {
                algorithm[3] = 0x00;
            }

            // ECB decrypt sets 0x80, ECB encrypt leaves 0, CBC encrypt sets 0x40 and CBC decrypt
            // 0xC0.
            if (cipherMode == BlockMode.ECB) {
                if (decryptDirec == CryptoDirection.DECRYPT) {
                    algorithm[0] = (byte) 0x80;
                }
            } else if (cipherMode == BlockMode.CBC) {
                if (decryptDirec == CryptoDirection.ENCRYPT) {
                    algorithm[0] = (byte) 0x40;
                } else {
                    algorithm[0] = (byte) 0xC0;
                }
            } else {
                Logger2.a("CipherModeEnum " + decryptDirec + " is not support");
                return -7999;
            }

            // With keyUsage null, decKeyIdx is sent as given and byte 2 stays 0.
            if (keyUsage != null) {
                algorithm[2] = 0x01;
                KeyRecordStore lSession = new KeyRecordStore();
                KeyIndexRecord key = lSession.findMasterKey(decKeyIdx);
                lSession.close();
                if (key == null) {
                    return -7001;
                }

                // Same slot choice as the crypt paths: MAC, TD, PIN, then the encryption key for
                // anything else.
                decKeyIdx = (keyUsage == KeyUsage.MACKEY) ? key.getTakRealIndex() : (keyUsage == KeyUsage.TDKEY) ? key.getTdkRealIndex() : (keyUsage == KeyUsage.PINKEY) ? key.getTpkRealIndex() : key.getTekRealIndex();
                Logger2.a("realIdx {}", decKeyIdx);
            }
            byte[] decKeyIndex = ByteUtils2.d(decKeyIdx);
            // ECB, or a missing IV, puts a zero IV of 16 bytes for AES or SM4 and 8 for DES in the
            // field, and it stays there after this call. CBC keeps the caller's IV but checks its
            // length.
            if (this.iv == null || cipherMode == BlockMode.ECB) {
                if (this.algorithm == CipherAlgorithm.AES || this.algorithm == CipherAlgorithm.SM4) {
                    this.iv = new byte[16];
                } else {
                    this.iv = new byte[8];
                }
            } else {
                Logger2.a("mIv:{} mIv.length:{}", ByteUtils2.j(this.iv), this.iv.length);
                if ((this.algorithm == CipherAlgorithm.AES || this.algorithm == CipherAlgorithm.SM4) && this.iv.length != 16) {
                    return -2;
                }

                if (this.algorithm == CipherAlgorithm.DES && this.iv.length != 8) {
                    return -2;
                }
            }
            // dukptKeyIdx 12 gives group 1, index 2.
            int DUKPTKeyGroup = (dukptKeyIdx < 10) ? 0 : 1;
            int DUKPTKeyIdx = (dukptKeyIdx < 10) ? dukptKeyIdx : dukptKeyIdx - 10;
            int ksnLen = 10;
            byte[] termSnNew = new byte[ksnLen];

            if (ksn.length >= ksnLen) {
                System.arraycopy(ksn, 0, termSnNew, 0, ksnLen);
            } else {
                Arrays.fill(termSnNew, (byte) 0xFF);
                System.arraycopy(ksn, 0, termSnNew, ksnLen - ksn.length, ksn.length);
            }

            // Layout: key type (0 for BDK, 1 otherwise), group, index, key length, the key, the
            // KSN length 10, then the 10-byte KSN. A 16-byte key makes it 31 bytes.
            byte[] inbuf = new byte[keyLen + 15];
            inbuf[0] = (byte) ((keyType == DerivationKeyType.BDK) ? 0 : 1);
            inbuf[1] = (byte) DUKPTKeyGroup;
            inbuf[2] = (byte) (DUKPTKeyIdx);
            inbuf[3] = (byte) keyLen;
            System.arraycopy(data, 0, inbuf, 4, keyLen);
            inbuf[4 + keyLen] = (byte) 10;
            System.arraycopy(termSnNew, 0, inbuf, 5 + keyLen, ksnLen);

            int[] devHandle = new int[10];
            int ret = Ddi.ddi_pinpad_opendevice(0, devHandle);
            Logger2.a("ddi_pinpad_opendevice ret:{}", ret);
            Logger2.a("ddi_pinpad_opendevice devhandle:{}", devHandle[0]);
            if (ret != 0) {
                Logger2.a("pinpad open device fail");
                return -7999;
            }

            // outbuf receives the device's reply but is not read.
            byte[] outbuf = new byte[128];
            byte[] buffer = new byte[512];
            int offset = 0;
            buffer[offset++] = (byte) 0x01;
            buffer[offset++] = (byte) 0x00;
            buffer[offset++] = (byte) algorithmLen;
            System.arraycopy(algorithm, 0, buffer, offset, algorithmLen);
            offset += algorithmLen;
            buffer[offset++] = (byte) 0x02;
            buffer[offset++] = (byte) 0x00;
            buffer[offset++] = (byte) decKeyIndex.length;
            System.arraycopy(decKeyIndex, 0, buffer, offset, decKeyIndex.length);
            offset += decKeyIndex.length;
            buffer[offset++] = (byte) 0x03;
            buffer[offset++] = (byte) 0x00;
            buffer[offset++] = (byte) this.iv.length;
            System.arraycopy(this.iv, 0, buffer, offset, this.iv.length);
            offset += this.iv.length;
            buffer[offset++] = (byte) 0x04;
            buffer[offset++] = (byte) 0x00;
            buffer[offset++] = (byte) inbuf.length;
            System.arraycopy(inbuf, 0, buffer, offset, inbuf.length);
            offset += inbuf.length;

            Logger2.a("DataLen:{} data:{}", offset, ByteUtils2.j(buffer));
            // The command status alone decides the result; the handle is closed either way.
            ret = Ddi.ddi_pinpad_deal_cmd(devHandle[0], 0x0f, 1, offset, buffer, new int[1], outbuf);
            Logger2.a("deal cmd ret:{}", ret);

            Ddi.ddi_pinpad_closedevice(0, devHandle);
            return ret == 0 ? 0 : -1;
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Advances the KSN of DUKPT key 0 to 19 by one on dukpt firmware. AES DUKPT instead calls
     * DukptCrypto.selectDukptKey with the unsplit index. Out-of-range indexes and errors are
     * silent, since the method returns nothing.
     */
    @Override
    public void increaseKsn(final int dukptKeyIdx) {
        if (dukptKeyIdx < 0) {
            return;
        }
        try {
            if (!dukptEnabled) {
                return;
            }
            if (dukptKeyIdx > 19) {
                return;
            }
            // The AES path has no increment of its own here, only the key selection.
            if (dukptAlgorithm == KeyCipher2.AES) {
                DukptCrypto.selectDukptKey(dukptKeyIdx);
                return;
            }
            int DUKPTKeyGroup = (dukptKeyIdx < 10) ? 0 : 1;
            int DUKPTKeyIdx = (dukptKeyIdx < 10) ? dukptKeyIdx : dukptKeyIdx - 10;
            Ddi.ddi_dukpt_open();
            // The step is always 1.
            Ddi.ddi_dukpt_add_ksncnt(DUKPTKeyGroup, DUKPTKeyIdx, (byte) 1);
            Ddi.ddi_dukpt_close();

        } catch (final Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the KSN of DUKPT key 0 to 19. AES DUKPT delegates to DukptCrypto. The DES path returns
     * the 10-byte buffer whatever length the device reports, or null on a nonzero status, older
     * firmware or a bad index.
     */
    @Override
    public byte[] getKsn(final int dukptKeyIdx) {
        if (dukptKeyIdx < 0) {
            return null;
        }
        try {
            if (!dukptEnabled) {
                return null;
            }
            if (dukptKeyIdx > 19) {
                return null;
            }
            if (dukptAlgorithm == KeyCipher2.AES) {
                return DukptCrypto.readDukptKsn(dukptKeyIdx);
            }
            int DUKPTKeyGroup = (dukptKeyIdx < 10) ? 0 : 1;
            int DUKPTKeyIdx = (dukptKeyIdx < 10) ? dukptKeyIdx : dukptKeyIdx - 10;
            // The length the device writes to ksnLen is not used to trim this array.
            byte[] ksn = new byte[10];
            int[] ksnLen = new int[1];
            Ddi.ddi_dukpt_open();
            int result = Ddi.ddi_dukpt_getksn(DUKPTKeyGroup, DUKPTKeyIdx, ksnLen, ksn);
            Ddi.ddi_dukpt_close();
            return result == 0 ? ksn : null;
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shorthand for getEncryptedPin in ECB with no IV.
     */
    @Override
    public byte[] getPinBlock(final int keyIndex, final MessageDirection direction, final byte[] data, final int dataLen) {
        return getEncryptedPin(keyIndex, direction, data, dataLen, SimpleBlockMode.ECB, null);
    }

    /**
     * Encrypts data with DUKPT key 0 to 19 on dukpt firmware. AES DUKPT delegates to DukptCrypto
     * and needs dukptKeyType. Otherwise the data is zero-padded to 8 bytes and sent to
     * ddi_dukpt_encrypt with mode 0 for ECB or 1 for any other, and direction 0 for REQUEST or 1
     * for any other.
     */
    @Override
    public byte[] getEncryptedPin(final int keyIndex, final MessageDirection direction, final byte[] data, final int dataLen, final SimpleBlockMode blockMode, final byte[] iv) {
        if (keyIndex < 0 || keyIndex > 19 || data == null) {
            return null;
        }
        if (data.length == 0 || data.length < dataLen) {
            return null;
        }
        if (direction == null || blockMode == null) {
            return null;
        }
        if (!dukptEnabled) {
            return null;
        }
        try {
            Logger2.a("dukptAlgorithmModeEnum:{} dukptAESGenerateKeyTypeEnum:{}", dukptAlgorithm, dukptKeyType);
            if (dukptAlgorithm == KeyCipher2.AES) {
                if (dukptKeyType == null) {
                    Logger2.b("DukptAESGenerateKeyTypeEnum is null");
                    return null;
                }
                return DukptCrypto.encryptAesData(keyIndex, direction, data, dataLen, blockMode, iv, dukptKeyType);
            }
            // keyIndex 11 gives group 1, index 1.
            int DUKPTKeyGroup = (keyIndex < 10) ? 0 : 1;
            int DUKPTKeyIdx = (keyIndex < 10) ? keyIndex : keyIndex - 10;

            // For dataLen 10 both buffers are 16 bytes, so the result is 16 bytes long.
            int resultLen = ((dataLen + 7) / 8) * 8;
            byte[] result = new byte[resultLen];
            byte[] finalBlockData = new byte[((dataLen + 7) / 8) * 8];
            System.arraycopy(data, 0, finalBlockData, 0, dataLen);
            Ddi.ddi_dukpt_open();
            // iv is the caller's argument here, not the shared field, and it is not cleared.
            int ret = Ddi.ddi_dukpt_encrypt(DUKPTKeyGroup,
                    DUKPTKeyIdx,
                    (byte) (SimpleBlockMode.ECB.equals(blockMode) ? 0 : 1),
                    iv,
                    MessageDirection.REQUEST.equals(direction) ? 0 : 1,
                    finalBlockData,
                    finalBlockData.length,
                    result);
            Ddi.ddi_dukpt_close();
            return ret == 0 ? result : null;
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    enum PinInputEvent {
        NORMAL, CONFIRM, CANCEL, CLEAR, TIMEOUT, ERROR,
    }

    /**
     * Asks the external manager and needs one, whatever keyLocation is: true when getDeviceInfo
     * returns 0.
     */
    @Override
    public boolean isInitialized() {
        return externalPinpad.getDeviceInfo() == 0;
    }

    /**
     * Encrypts a block with DUKPT key 0 to 19 through ddi_innerkey_account_encrypt on dukpt
     * firmware, passing the caller's ksn. The input is zero-padded to 8 bytes, but the output
     * array is only blockLen long.
     */
    @Override
    public byte[] getEncryptedBlock(int keyIndex, MessageDirection direction, byte[] block, int blockLen, SimpleBlockMode mode, byte[] ksn) {
        if ((keyIndex < 0 || keyIndex > 19) || block == null) {
            return null;
        }

        byte[] outBlock = null;
        try {
            if (block.length == 0 || block.length < blockLen || direction == null || mode == null) {
                return null;
            }
            if (!dukptEnabled) {
                return null;
            }
            // Flag bits: 0x10 for any direction other than REQUEST and 0x01 for any mode other
            // than ECB, so a non-REQUEST direction with a non-ECB mode gives 0x11.
            int flag = MessageDirection.REQUEST.equals(direction) ? 0 : 0x10;
            if (!SimpleBlockMode.ECB.equals(mode)) {
                flag |= 0x01;
            }
            // keyIndex 14 becomes group 1, index 4.
            int groupKeyIndex = keyIndex < 10 ? 0 : 1;
            keyIndex = groupKeyIndex == 0 ? keyIndex : keyIndex - 10;
            // For blockLen 10, inBlock is 16 bytes and outBlock 10.
            outBlock = new byte[blockLen];
            byte[] inBlock = new byte[(blockLen + 7) / 8 * 8];
            System.arraycopy(block, 0, inBlock, 0, blockLen);
            Ddi.ddi_dukpt_open();
            int ret = Ddi.ddi_innerkey_account_encrypt(flag, groupKeyIndex, keyIndex, inBlock, inBlock.length, ksn, outBlock);
            Ddi.ddi_dukpt_close();
            if (ret == 0) {
                return outBlock;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * PIN entry bound to a 6-byte PAN block. EXTERNAL lets the manager collect an 8-byte PIN and
     * encrypts it here with the PIN work key of keyIndex. INTERNAL runs inputPin and has pinpad
     * command 11 build the block, taking bytes 3 to 10 of the reply. Bad arguments reset and
     * return -2.
     */
    @Override
    public int displayBytes(final int[] pinpadHandles, int showTimeoutMs, final byte[] panBlock, final int keyIndex, final PinInputCallback callback) {
        if (panBlock == null || panBlock.length != 6
                || pinpadHandles == null || pinpadHandles.length == 0
                || showTimeoutMs < 0 || keyIndex < 0
                || callback == null) {
            try {
                com.dorvovan.common.Logger2.info("panBlock error");
                resetPinInput();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
            return -1;
        }
        try {
            if (keyLocation == PinpadLocation.EXTERNAL) {
                com.dorvovan.common.Logger2.debug("keyIndex:{}", keyIndex);
                // The first and last handles are passed as bounds, in the caller's order.
                return externalPinpad.inputOfflinePinWithData(pinpadHandles[0], pinpadHandles[pinpadHandles.length - 1], showTimeoutMs, panBlock, new PinInputCallback() {
                    @Override
                    public void onInputResult(int retCode, byte[] pin) {
                        if (retCode != 0 || pin == null || pin.length != 8) {
                            callback.onInputResult(retCode, new byte[8]);
                            return;
                        }
                        // keyLocation is flipped so cryptWithInnerKey takes its device path and is
                        // then set back. While flipped, any other call on this object sees
                        // INTERNAL.
                        keyLocation = PinpadLocation.INTERNAL;
                        byte[] msg = cryptWithInnerKey(keyIndex, KeyUsage.PINKEY, pin, pin.length, CryptoDirection.ENCRYPT);
                        byte[] pb = msg;
                        keyLocation = PinpadLocation.EXTERNAL;

                        com.dorvovan.common.Logger2.debug("pb length:{}", msg == null ? 0 : msg.length);
                        if (msg != null) {
                            callback.onInputResult(0, pb);
                        } else {
                            callback.onInputResult(-1, new byte[8]);
                        }
                    }

                    @Override
                    public void onSendKey(byte key) {
                    }
                });
            }
            return inputPin(pinpadHandles, showTimeoutMs, new PinCallback() {
                @Override
                public void onResult(int retCode) {
                    com.dorvovan.common.Logger2.debug("onInputResult retCode:{}", retCode);
                    if (retCode == 0) {
                        KeyRecordStore mks = new KeyRecordStore();
                        KeyIndexRecord tpkKey = mks.findMasterKey(keyIndex);
                        mks.close();
                        // DUKPT goes on without a record, sending index 0.
                        if (null == tpkKey && !CipherAlgorithm.DUKPT.equals(algorithm)) {
                            com.dorvovan.common.Logger2.info("没有tpk密钥");
                            Ddi.ddi_pin_input_cancel();
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        int tpkIdx = 0;
                        if (tpkKey != null) {
                            // The logical master key index is sent, not the PIN slot that
                            // displayMessage uses.
                            tpkIdx = tpkKey.getMkeyIndex();
                            com.dorvovan.common.Logger2.debug("tpkIdx {}", tpkIdx);
                        }
                        if (!dukptEnabled) {
                            com.dorvovan.common.Logger2.info("should support new API");
                            Ddi.ddi_pin_input_cancel();
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        byte[] data = new byte[512];
                        byte[] respData = new byte[128];
                        int[] respLen = new int[1];
                        int retVal = 0;

                        int[] devhandle = new int[10];
                        retVal = Ddi.ddi_pinpad_opendevice(0, devhandle);
                        com.dorvovan.common.Logger2.debug("ddi_pinpad_opendevice ret:{}", retVal);
                        com.dorvovan.common.Logger2.debug("ddi_pinpad_opendevice devhandle:{}", devhandle[0]);
                        if (retVal != 0) {
                            retVal = Ddi.ddi_pin_input_cancel();
                            com.dorvovan.common.Logger2.debug("ddi_pin_input_cancel result:{}", retVal);
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }

                        // Fields: tag 1 holding 1, tag 2 holding 0 and the key index, tag 3 the
                        // mode, an optional tag 4 with the IV, and tag 5 the 6 PAN bytes. Without
                        // an IV the body is 22 bytes, and an 8-byte IV makes it 33.
                        int kek_len = 0;
                        data[kek_len++] = 0x01; //tag
                        data[kek_len++] = 0x00; //长度高位
                        data[kek_len++] = 0x01; //长度低位
                        data[kek_len++] = 0x01;

                        data[kek_len++] = 0x02; //tag
                        data[kek_len++] = 0x00; //长度高位
                        data[kek_len++] = 0x02; //长度低位
                        data[kek_len++] = 0x00;
                        data[kek_len++] = (byte) tpkIdx; //密钥索引
                        data[kek_len++] = 0x03; //tag
                        data[kek_len++] = 0x00;
                        data[kek_len++] = 0x01;
                        data[kek_len++] = (byte) (cipherMode == BlockMode.CBC ? 1 : 0); //加密模式  0 ECB 1 CBC
                        // The IV goes in only for CBC with a non-empty iv, and the field is not
                        // cleared afterward.
                        if (cipherMode == BlockMode.CBC && iv != null && iv.length != 0) {
                            data[kek_len++] = 0x04; //IV

                            byte[] ivlengyh = com.dorvovan.common.ByteUtils2.shortToBytes((short) (iv.length));
                            data[kek_len++] = ivlengyh[0];
                            data[kek_len++] = ivlengyh[1];
                            System.arraycopy(iv, 0, data, kek_len, iv.length);
                            kek_len += iv.length;
                        }
                        data[kek_len++] = 0x05;
                        data[kek_len++] = 0x00;
                        data[kek_len++] = 0x06;
                        System.arraycopy(panBlock, 0, data, kek_len, 6);
                        kek_len += 6;

                        com.dorvovan.common.Logger2.debug("kekLen:{}", kek_len);
                        // respLen is not checked; the block below is copied from fixed offsets.
                        int ret = Ddi.ddi_pinpad_deal_cmd(devhandle[0], 11, 1, kek_len, data, respLen, respData);
                        if (ret != 0) {
                            Ddi.ddi_pinpad_closedevice(0, devhandle);
                            retVal = Ddi.ddi_pin_input_cancel();
                            com.dorvovan.common.Logger2.debug("ddi_pin_input_cancel result:{}", retVal);
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        retVal = Ddi.ddi_pinpad_closedevice(0, devhandle);
                        com.dorvovan.common.Logger2.debug("ddi_pinpad_closedevice ret:{}", retVal);
                        com.dorvovan.common.Logger2.debug("ddi_pinpad_opendevice devhandle:{}", devhandle[0]);
                        retVal = Ddi.ddi_pin_input_cancel();
                        com.dorvovan.common.Logger2.debug("ddi_pin_input_cancel result:{}", retVal);

                        byte[] pinBlock = new byte[8];
                        // The first three reply bytes are skipped and the next 8 are the PIN
                        // block.
                        System.arraycopy(respData, 3, pinBlock, 0, 8);
                        callback.onInputResult(0, pinBlock);
                    } else {
                        //异常情况
                        Ddi.ddi_pin_input_cancel();
                        callback.onInputResult(retCode, new byte[8]);
                    }
                }

                @Override
                public void onSendKey(byte keyCode) {
                    callback.onSendKey(keyCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Forwards to the external manager's pinPadDisplay; needs externalPinpad whatever keyLocation
     * is.
     */
    @Override
    public int setKeyFlag(int keyIndex, int keyEvent, boolean isKeyUp, byte[] bitmap) {
        return externalPinpad.pinPadDisplay(keyIndex, keyEvent, isKeyUp, bitmap);
    }

    /**
     * Read from the external manager, which must exist.
     */
    @Override
    public String getSerialNumber() {
        return externalPinpad.getSerialNumber();
    }

    /**
     * Despite its name this calls the manager's sign with the file path and appendSize, after
     * rejecting a null path or callback with -2.
     */
    @Override
    public int loadFirmware(String filePath, int appendSize, DataCallback callback) {
        com.dorvovan.common.Logger2.info("Enter elecSignature");
        if (filePath == null || callback == null) {
            return -2;
        }
        return externalPinpad.sign(filePath, appendSize, callback);
    }

    /**
     * First step of a three-call sequence. It runs inputPin and, on success, opens a pinpad device
     * and passes the open handle array to callback.onPinResult. encryptWithKeyId then uses that
     * handle and getKeyCount closes it and cancels pin input, so callers must finish with
     * getKeyCount.
     */
    @Override
    public int setKeyboardLayout(final int[] pinpadHandles, final int keyIndex, final int time, PinKeyCallback callback) {
        if (pinpadHandles == null || pinpadHandles.length == 0
                || keyIndex < 0 || time < 0
                || callback == null) {
            try {
                com.dorvovan.common.Logger2.info("panBlock error");
                resetPinInput();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
            return -1;
        }


        try {
            // The key index is checked as non-negative, then passed as the session timeout.
            return inputPin(pinpadHandles, keyIndex, new PinCallback() {
                @Override
                public void onResult(int retCode) {
                    com.dorvovan.common.Logger2.debug("onInputResult retCode:{}", retCode);
                    if (retCode == 0) {
                        KeyRecordStore mks = new KeyRecordStore();
                        // Here time is the value looked up as the master key index, and keyIndex
                        // fills the second argument of inputPin.
                        KeyIndexRecord tpkKey = mks.findMasterKey(time);
                        mks.close();
                        if (null == tpkKey && !CipherAlgorithm.DUKPT.equals(algorithm)) {
                            com.dorvovan.common.Logger2.info("没有tpk密钥");
                            Ddi.ddi_pin_input_cancel();
                            callback.onPinResult(-7999, new int[10]);
                            return;
                        }
                        if (tpkKey != null) {
                            com.dorvovan.common.Logger2.debug("tpkIdx {}", tpkKey.getMkeyIndex());
                        }
                        if (!dukptEnabled) {
                            com.dorvovan.common.Logger2.info("should support new API");
                            Ddi.ddi_pin_input_cancel();
                            callback.onPinResult(-7999, new int[10]);
                            return;
                        }
                        int retVal = 0;
                        int[] devhandle = new int[10];
                        retVal = Ddi.ddi_pinpad_opendevice(0, devhandle);
                        com.dorvovan.common.Logger2.debug("ddi_pinpad_opendevice ret:{}", retVal);
                        com.dorvovan.common.Logger2.debug("ddi_pinpad_opendevice devhandle:{}", devhandle[0]);
                        if (retVal != 0) {
                            retVal = Ddi.ddi_pin_input_cancel();
                            com.dorvovan.common.Logger2.debug("ddi_pin_input_cancel result:{}", retVal);
                            callback.onPinResult(-7999, new int[10]);
                            return;
                        }
                        // The handle stays open for encryptWithKeyId; failure paths pass a fresh
                        // zero array instead.
                        callback.onPinResult(0, devhandle);
                    } else {
                        //异常情况
                        Ddi.ddi_pin_input_cancel();
                        callback.onPinResult(retCode, new int[10]);
                    }
                }

                @Override
                public void onSendKey(byte keyCode) {
                    callback.onSendKey(keyCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Second step after setKeyboardLayout. It sends pinpad command 11 on the open handle with the
     * record's logical index and 6 bytes of indata, and returns bytes 3 to 10 of the reply. It
     * does not close the handle; getKeyCount does. A missing record cancels pin input and returns
     * null.
     */
    @Override
    public byte[] encryptWithKeyId(final int keyIndex, final int[] devhandle, byte[] indata) {
        if (devhandle == null) {
            return null;
        }
        KeyRecordStore mks = new KeyRecordStore();
        KeyIndexRecord tpkKey = mks.findMasterKey(keyIndex);
        mks.close();
        if (null == tpkKey) {
            com.dorvovan.common.Logger2.info("没有tpk密钥");
            Ddi.ddi_pin_input_cancel();
            return null;
        }
        // As in displayBytes, the logical index is sent, not a real slot.
        int tpkIdx = tpkKey.getMkeyIndex();
        com.dorvovan.common.Logger2.debug("tpkIdx {}", tpkIdx);
        byte[] data = new byte[512];
        byte[] respData = new byte[128];
        int[] respLen = new int[1];


        int kek_len = 0;
        data[kek_len++] = 0x01; //tag
        data[kek_len++] = 0x00; //长度高位
        data[kek_len++] = 0x01; //长度低位
        data[kek_len++] = 0x01;

        data[kek_len++] = 0x02; //tag
        data[kek_len++] = 0x00; //长度高位
        data[kek_len++] = 0x02; //长度低位
        data[kek_len++] = 0x00;
        data[kek_len++] = (byte) tpkIdx; //密钥索引
        data[kek_len++] = 0x03; //tag
        data[kek_len++] = 0x00;
        data[kek_len++] = 0x01;
        data[kek_len++] = (byte) (cipherMode == BlockMode.CBC ? 1 : 0); //加密模式  0 ECB 1 CBC
        if (cipherMode == BlockMode.CBC && this.iv != null && this.iv.length != 0) {
            data[kek_len++] = 0x04; //IV
            byte[] ivlengyh = com.dorvovan.common.ByteUtils2.shortToBytes((short) (this.iv.length));
            data[kek_len++] = ivlengyh[0];
            data[kek_len++] = ivlengyh[1];
            System.arraycopy(this.iv, 0, data, kek_len, this.iv.length);
            kek_len += this.iv.length;
        }
        data[kek_len++] = 0x05;
        data[kek_len++] = 0x00;
        data[kek_len++] = 0x06;
        // indata must hold at least 6 bytes; a shorter or null array throws from arraycopy, which
        // nothing here catches.
        System.arraycopy(indata, 0, data, kek_len, 6);
        kek_len += 6;
        com.dorvovan.common.Logger2.debug("kekLen:{}", kek_len);
        // A failed command cancels pin input but leaves the handle open for getKeyCount.
        int ret = Ddi.ddi_pinpad_deal_cmd(devhandle[0], 11, 1, kek_len, data, respLen, respData);
        if (ret != 0) {
            int retVal = Ddi.ddi_pin_input_cancel();
            com.dorvovan.common.Logger2.debug("ddi_pin_input_cancel result:{}", retVal);
            return null;
        }
        com.dorvovan.common.Logger2.debug("ddi_pinpad_opendevice devhandle:{}", devhandle[0]);

        byte[] pinBlock = new byte[8];
        // Same 3-byte reply header as displayBytes.
        System.arraycopy(respData, 3, pinBlock, 0, 8);
        return pinBlock;
    }

    /**
     * Last step of the setKeyboardLayout sequence: closes the handle, cancels pin input and
     * returns 0 whatever those report. Only null gives -1.
     */
    @Override
    public int getKeyCount(final int[] devhandle) {
        if (devhandle == null) {
            return -1;
        }
        int retVal = Ddi.ddi_pinpad_closedevice(0, devhandle);
        com.dorvovan.common.Logger2.debug("ddi_pinpad_closedevice ret:{}", retVal);
        retVal = Ddi.ddi_pin_input_cancel();
        com.dorvovan.common.Logger2.debug("ddi_pin_input_cancel result:{}", retVal);
        return 0;
    }

    /**
     * Same screen setup as getRandomData, but through SecureKeyEntryUtil with a different set of
     * 15 rectangles: enterPinMode(2, ...), random mode, then 10 random bytes. Success sets
     * initialized. EXTERNAL, a null layout or a nonzero step gives null.
     */
    @Override
    public byte[] getPublicKey(LayoutRects rects) {

        try {

            if (keyLocation == PinpadLocation.EXTERNAL) {
                return null;
            }
            if (rects == null) {
                return null;
            }
            // Rectangle n fills layout[4n] to layout[4n+3], and rectangles 11 and 13 are sent as
            // -1.
            int[] layout = new int[15 * 4];
            layout[0] = rects.getScreenRect().left;
            layout[1] = rects.getScreenRect().top;
            layout[2] = rects.getScreenRect().right;
            layout[3] = rects.getScreenRect().bottom;

            layout[4] = rects.getTitleRect().left;
            layout[5] = rects.getTitleRect().top;
            layout[6] = rects.getTitleRect().right;
            layout[7] = rects.getTitleRect().bottom;

            layout[8] = rects.getInputRect().left;
            layout[9] = rects.getInputRect().top;
            layout[10] = rects.getInputRect().right;
            layout[11] = rects.getInputRect().bottom;

            layout[12] = rects.getBoundsRect().left;
            layout[13] = rects.getBoundsRect().top;
            layout[14] = rects.getBoundsRect().right;
            layout[15] = rects.getBoundsRect().bottom;

            layout[16] = rects.getKeyRect().left;
            layout[17] = rects.getKeyRect().top;
            layout[18] = rects.getKeyRect().right;
            layout[19] = rects.getKeyRect().bottom;

            layout[20] = rects.getButtonRect().left;
            layout[21] = rects.getButtonRect().top;
            layout[22] = rects.getButtonRect().right;
            layout[23] = rects.getButtonRect().bottom;

            layout[24] = rects.getLabelRect().left;
            layout[25] = rects.getLabelRect().top;
            layout[26] = rects.getLabelRect().right;
            layout[27] = rects.getLabelRect().bottom;

            layout[28] = rects.getFooterRect().left;
            layout[29] = rects.getFooterRect().top;
            layout[30] = rects.getFooterRect().right;
            layout[31] = rects.getFooterRect().bottom;

            layout[32] = rects.getBorderRect().left;
            layout[33] = rects.getBorderRect().top;
            layout[34] = rects.getBorderRect().right;
            layout[35] = rects.getBorderRect().bottom;

            layout[36] = rects.getMarginRect().left;
            layout[37] = rects.getMarginRect().top;
            layout[38] = rects.getMarginRect().right;
            layout[39] = rects.getMarginRect().bottom;

            layout[40] = rects.getIconRect().left;
            layout[41] = rects.getIconRect().top;
            layout[42] = rects.getIconRect().right;
            layout[43] = rects.getIconRect().bottom;

            layout[44] = -1;
            layout[45] = -1;
            layout[46] = -1;
            layout[47] = -1;

            layout[48] = rects.getHintRect().left;
            layout[49] = rects.getHintRect().top;
            layout[50] = rects.getHintRect().right;
            layout[51] = rects.getHintRect().bottom;

            layout[52] = -1;
            layout[53] = -1;
            layout[54] = -1;
            layout[55] = -1;

            layout[56] = rects.getCursorRect().left;
            layout[57] = rects.getCursorRect().top;
            layout[58] = rects.getCursorRect().right;
            layout[59] = rects.getCursorRect().bottom;
            int ret = SecureKeyEntryUtil.enterPinMode(2, layout);
            if (ret != 0) {
                return null;
            }
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
            return null;
        }

        try {
            // The first PinRandomMode constant sends 1 and every other one sends 0, decided by
            // ordinal rather than by name.
            PinRandomMode mode = randomMode;
            if (mode != null) {
                if (mode.ordinal() == 0) {
                    SecureKeyEntryUtil.setPinRandomMode(0x01);
                } else {
                    SecureKeyEntryUtil.setPinRandomMode(0x00);
                }
            }
        } catch (NoSuchMethodError | UnsatisfiedLinkError ignored) {
            try {
                com.dorvovan.common.Logger2.debug("ddi_pin_set_random_mode error: {}", ignored);
            } catch (UnsatisfiedLinkError error) {
                error.printStackTrace();
                return null;
            }
        }
        try {
            byte[] randomKeys = new byte[10];
            int ret = SecureKeyEntryUtil.getPinRandom(randomKeys);

            if (ret != 0) {
                return null;
            }
            // Set only after the random bytes are read.
            initialized = true;
            return randomKeys;
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Starts secure entry of a key component. The keyLength argument is a key index below
     * FIRMWARE_KEY_LIMIT and is stored in keyCount. keyLength1 sets the field keyLength to 16, 48
     * or 32. COMPONENT_3 asks for 3 components and anything else for 2. Returns -2 for EXTERNAL or
     * bad input, else the util's status.
     */
    @Override
    public int initKeyPad(boolean isSupportPassword, int keyLength, SecureKeyType secureKeyType,
                          ComponentId componentId, KeyLength keyLength1) {
        if (keyLocation == PinpadLocation.EXTERNAL) {
            return -2;
        }
        if (keyLength < 0 || keyLength >= KeyIndexUtil.FIRMWARE_KEY_LIMIT) {
            return -2;
        }
        if (null == componentId || null == keyLength1) {
            return -2;
        }
        int keyLen = ComponentId.COMPONENT_3 == componentId ? 3 : 2;
        // LEN_ENUM_DES gives 16. The two 24-byte kinds give 48, and every other length gives 32.
        if (keyLength1 == KeyLength.LEN_ENUM_DES) {
            this.keyLength = 16;
        } else if (keyLength1 == KeyLength.LEN_ENUM_DES_24 || keyLength1 == KeyLength.LEN_ENUM_AES_24) {
            this.keyLength = 16 * 3;
        } else {
            this.keyLength = 16 * 2;
        }
        // getInfo later records the master key at this index.
        keyCount = keyLength;
        return SecureKeyEntryUtil.initPinpadSecureKeyEntry(isSupportPassword, keyLength, secureKeyType, keyLen);
    }

    /**
     * Forwards the entry mode to SecureKeyEntryUtil after rejecting EXTERNAL and null with -2.
     */
    @Override
    public int setKeyType(EntryMode keyMode) {
        if (keyLocation == PinpadLocation.EXTERNAL) {
            return -2;
        }
        if (null == keyMode) {
            return -2;
        }
        return SecureKeyEntryUtil.setPinpadSecureKeyEntryMode(keyMode);
    }

    /**
     * Collects an 8-key manager password through the private setDisplayView. On success it passes
     * processManagerPassword's result to the listener; on failure it exits secure entry and passes
     * the session code. Pin input is cancelled in both cases.
     */
    @Override
    public int configureKey(int timeoutS, PasswordMode passwordMode, final KeyInputListener inputListener) {
        try {
            if (keyLocation == PinpadLocation.EXTERNAL) {
                return -2;
            }
            if (null == passwordMode || null == inputListener || timeoutS < 0) {
                resetPinInput();
                return -2;
            }
            final PasswordMode mode = passwordMode;
            // The fixed length 8 means enter is accepted only after exactly 8 keys.
            return setDisplayView(new int[]{8}, timeoutS, new PinCallback() {
                @Override
                public void onResult(int retCode) {
                    Logger2.log("onInputResult retCode:{}", retCode);
                    if (retCode == 0) {
                        // The listener gets the util's status, not the session's 0.
                        int ret = SecureKeyEntryUtil.processManagerPassword(mode);
                        Ddi.ddi_pin_input_cancel();
                        inputListener.onStateChanged(ret);
                    } else {
                        Ddi.ddi_pin_input_cancel();
                        SecureKeyEntryUtil.exitSecureKeyEntry();
                        inputListener.onStateChanged(retCode);
                    }
                }

                @Override
                public void onSendKey(byte keyCode) {
                    inputListener.onSendKey(keyCode);
                }
            });
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Collects one key component whose length is the keyLength field set by initKeyPad. Component
     * A reads index 1, B index 2 and any other component 3. The listener gets 0 with the bytes, or
     * -1 with null when processKeyComponent returns null.
     */
    @Override
    public int configureKeyOptions(int timeoutS, InputComponent inputComponent, final InputDataListener inputListener) {
        try {
            if (keyLocation == PinpadLocation.EXTERNAL) {
                return -2;
            }
            if (null == inputComponent || null == inputListener || timeoutS < 0) {
                resetPinInput();
                return -2;
            }
            final InputComponent component = inputComponent;
            // initKeyPad must run first, otherwise the default length of 32 applies.
            return setDisplayView(new int[]{keyLength}, timeoutS, new PinCallback() {
                @Override
                public void onResult(int retCode) {
                    Logger2.log("onInputResult retCode:{}", retCode);
                    if (retCode == 0) {
                        int result = -1;
                        int index = 0;
                        if (component == InputComponent.MODE_INPUT_COMPONENT_A) {
                            index = 1;
                        } else if (component == InputComponent.MODE_INPUT_COMPONENT_B) {
                            index = 2;
                        } else {
                            index = 3;
                        }
                        // Index 0 is kept for getInfo, which reads the combined result.
                        byte[] buf = SecureKeyEntryUtil.processKeyComponent(index);
                        if (null != buf) {
                            result = 0;
                        } else {
                            result = -1;
                        }
                        Ddi.ddi_pin_input_cancel();
                        inputListener.onInput(result, buf);
                    } else {
                        Ddi.ddi_pin_input_cancel();
                        SecureKeyEntryUtil.exitSecureKeyEntry();
                        inputListener.onInput(retCode, null);
                    }
                }

                @Override
                public void onSendKey(byte keyCode) {
                    inputListener.onSendKey(keyCode);
                }
            });
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads the combined key with processKeyComponent(0) and, when it is not null, records a
     * master key at keyCount. The real index comes from KeyIndexUtil.getRealIndex(0, keyLength /
     * 2, keyCount). EXTERNAL gives null.
     */
    @Override
    public byte[] getInfo() {
        if (keyLocation == PinpadLocation.EXTERNAL) {
            return null;
        }

        byte[] info = SecureKeyEntryUtil.processKeyComponent(0);
        if (null != info) {
            int keyType = 0;
            // With keyLength 32 the middle argument is 16, and with 48 it is 24.
            keyType = KeyIndexUtil.getRealIndex(keyType, keyLength / 2, keyCount);

            KeyRecordStore session = new KeyRecordStore();

            session.saveMasterKey(new KeyIndexRecord(keyCount, keyType, 0));

            session.close();
        }
        return info;
    }

    /**
     * Returns the status of exitSecureKeyEntry, so calling it also ends secure key entry.
     */
    @Override
    public int getErrorCode() {
        return SecureKeyEntryUtil.exitSecureKeyEntry();
    }

    /**
     * Passes the data to SecureKeyEntryUtil.injectTR31WK with a 16-byte output buffer. A positive
     * result is taken as the output length.
     */
    @Override
    public byte[] encryptBlock(int keyIdx, byte[] tr31Data) {
        Logger2.log("injectTR31WK");
        Logger2.log("mKeyIdx:{} tr31Data:{}", keyIdx, ByteUtils2.toHexString(tr31Data));

        byte[] tmp = new byte[16];
        int result = SecureKeyEntryUtil.injectTR31WK(keyIdx, tr31Data, tmp);
        Logger2.log("injectTR31WK result:{}", result);
        // A result of 4 returns the first 4 bytes. A result above 16 makes Arrays.copyOf pad with
        // zeros.
        if (result > 0) {
            return Arrays.copyOf(tmp, result);
        }
        return null;
    }

    /**
     * Sends a TR-31 block to pinpad command 19 for work key wkIndex under master key mkIndex below
     * 20. Returns -7010 when the device won't open, 0 on success, -1 on a failed command or a
     * thrown error.
     */
    @Override
    public int loadWorkKey(int wkIndex, int mkIndex, byte[] tr31Data) {
        if (null == tr31Data || 0 >= tr31Data.length || 0 > wkIndex || 0 > mkIndex) {
            return -2;
        }
        // mkIndex must be below both FIRMWARE_KEY_LIMIT and 20, since the group split below
        // handles only 0 to 19.
        if (KeyIndexUtil.FIRMWARE_KEY_LIMIT <= mkIndex || 20 <= mkIndex) {
            return -7002;
        }
        try {
            int ret = 0;
            int mIdx = 0;
            int[] phDev = new int[10];

            // Slot 0 is the device opened here and closed at the end.
            ret = Ddi.ddi_pinpad_opendevice(mIdx, phDev);
            Logger2.log("ddi_pinpad_opendevice ret:{}", ret);
            if (ret != 0) {
                return -7010;
            }

            // Command body is a list of TLV fields: tag, two-byte length, value
            byte[] data = new byte[512];
            int len = 0;

            data[len] = 1;
            len += 1;
            data[len] = 0;
            len += 1;

            data[len] = 1;
            len += 1;
            data[len] = (byte) wkIndex;
            len += 1;

            data[len] = 2;
            len += 1;
            data[len] = 0;
            len += 1;

            data[len] = 1;
            len += 1;
            // mkIndex 12 sends group 1 in tag 2 and index 2 in tag 3.
            if (mkIndex < 10) {
                data[len] = 0;
            } else {
                data[len] = 1;
            }
            len += 1;

            data[len] = 3;
            len += 1;
            data[len] = 0;
            len += 1;

            data[len] = 1;
            len += 1;
            if (mkIndex < 10) {
                data[len] = (byte) mkIndex;
            } else {
                data[len] = (byte) (mkIndex - 10);
            }
            len += 1;

            data[len] = 4;
            len += 1;
            // The TR-31 length is written as two bytes; the 512-byte buffer leaves room for about
            // 500 bytes of block.
            byte[] lenBuf = ByteUtils2.toBytes((short) tr31Data.length);
            data[len] = lenBuf[0];
            len += 1;
            data[len] = lenBuf[1];
            len += 1;
            System.arraycopy(tr31Data, 0, data, len, tr31Data.length);
            len += tr31Data.length;

            Logger2.log("injectIpekWithTR31 Len:{} data:{}", len, ByteUtils2.toHexString(Arrays.copyOf(data, len)));

            // Empty output arrays: the reply is not read and only the status counts.
            ret = Ddi.ddi_pinpad_deal_cmd(phDev[0], 19, 1, len, data, new int[0], new byte[0]);
            Logger2.log("ddi_pinpad_deal_cmd ret:{}", ret);

            int ret1 = Ddi.ddi_pinpad_closedevice(mIdx, phDev);
            Logger2.log("ddi_pinpad_closedevice ret:{}", ret1);

            if (ret == 0) {
                return 0;
            } else {
                return -1;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Runs pinpad command 21, subcommand 1, over dataBytes with master key mkIndex and returns the
     * reply after its 3-byte header. A key only the device knows is recorded first. Returns null
     * on bad input, a missing key, a device error or a reply of 3 bytes or fewer.
     */
    @Override
    public byte[] decryptBlock(int mkIndex, byte[] dataBytes) {
        byte[] bytes = null;
        if (null == dataBytes || 0 >= dataBytes.length) {
            return null;
        }
        if (0 > mkIndex || KeyIndexUtil.FIRMWARE_KEY_LIMIT < mkIndex) {
            return null;
        }
        try {
            int ret = 0;
            int mIdx = 0;
            KeyRecordStore session = new KeyRecordStore();

            // The store is only used to confirm the key exists; the command sends mkIndex itself.
            KeyIndexRecord entry = session.findMasterKey(mkIndex);
            if (null == entry) {
                Ddi.ddi_innerkey_open();
                ret = Ddi.a(mIdx, mkIndex);
                Ddi.ddi_innerkey_close();
                if (ret == 0) {
                    Logger2.log("底层存在索引为{}的主密钥，插入数据库", mkIndex);
                    session.saveMasterKey(new KeyIndexRecord(mkIndex, mkIndex, 0));
                } else {
                    session.close();
                    return null;
                }
            }
            session.close();

            int[] phDev = new int[10];
            // The store is already closed, so device failures from here on leave it unchanged.
            ret = Ddi.ddi_pinpad_opendevice(mIdx, phDev);
            Logger2.log("ddi_pinpad_opendevice ret:{}", ret);
            if (ret != 0) {
                return null;
            }

            // Command body is a list of TLV fields: tag, two-byte length, value
            int len = 0;
            byte[] data = new byte[512];

            data[len] = 1;
            len += 1;
            data[len] = 0;
            len += 1;

            data[len] = 1;
            len += 1;
            data[len] = (byte) mkIndex;
            len += 1;

            data[len] = 2;
            len += 1;
            data[len] = 0;
            len += 1;

            data[len] = 1;
            len += 1;
            data[len] = 0;
            len += 1;
            data[len] = 3;
            len += 1;

            byte[] lenBuf = ByteUtils2.toBytes((short) dataBytes.length);
            data[len] = lenBuf[0];
            len += 1;
            data[len] = lenBuf[1];
            len += 1;

            System.arraycopy(dataBytes, 0, data, len, dataBytes.length);
            len += dataBytes.length;
            Logger2.log("HMAC Len:{} data:{}", len, ByteUtils2.toHexString(Arrays.copyOf(data, len)));

            int[] outLen = new int[1];
            byte[] tmpResult = new byte[256];
            // tmpResult holds up to 256 bytes of reply, and outLen[0] tells how many were written.
            ret = Ddi.ddi_pinpad_deal_cmd(phDev[0], 21, 1, len, data, outLen, tmpResult);
            Logger2.log("ddi_pinpad_deal_cmd ret:{}", ret);
            if (ret != 0) {
                Logger2.log("ddi_pin_input_cancel result:{}", ret);
                Ddi.ddi_pinpad_closedevice(mIdx, phDev);
                return null;
            }
            Logger2.log("HAMC tmpResult {}", ByteUtils2.toHexString(tmpResult));
            Logger2.log("HAMC len {}", outLen[0]);
            // The first three bytes of the response are a header
            if (outLen[0] > 3) {
                // A reply of 20 bytes yields 17 bytes of result.
                bytes = new byte[(outLen[0] - 3)];
                System.arraycopy(tmpResult, 3, bytes, 0, outLen[0] - 3);
            } else {
                Ddi.ddi_pinpad_closedevice(mIdx, phDev);
                return null;
            }

            ret = Ddi.ddi_pinpad_closedevice(mIdx, phDev);
            Logger2.log("ddi_pinpad_closedevice ret:{}", ret);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }

    /**
     * Writes an encrypted work key of keyType under master key encIdx through pinpad command 21,
     * subcommand 2. It records the new slot only when the device accepts it. Dukpt firmware can
     * adopt a master key the store does not know. Returns -2, -7008 or -7002 for bad input, -7001
     * for a missing key, -1 on device failure, 0 on success.
     */
    @Override
    public int checkPin(int encIdx, KeyUsage keyType, byte[] encKeyBuf, int encKeyBufLen) {
        if (null == encKeyBuf) {
            return -2;
        }
        try {
            if (0 >= encKeyBuf.length || 0 > encIdx) {
                return -2;
            }
            if (8 > encKeyBufLen) {
                return -7008;
            }
            if (0 != encKeyBufLen % 8) {
                return -7008;
            }
            if (encKeyBufLen > encKeyBuf.length) {
                return -7008;
            }
            // The length checks come before this index check, so a bad length is reported as -7008
            // even with an out-of-range index.
            if (KeyIndexUtil.FIRMWARE_KEY_LIMIT <= encIdx) {
                return -7002;
            }
            Logger2.log("writeWKey keyData {},keyType {}", ByteUtils2.bytesToString(encKeyBuf), keyType);

            int ret = 0;
            int mIdx = 0;
            // The store stays open until the device result is known, because the record is saved
            // only on success.
            KeyRecordStore session = new KeyRecordStore();

            KeyIndexRecord entry = session.findMasterKey(encIdx);
            // Older firmware needs a stored record; dukpt firmware asks the device and records the
            // key when the device has it.
            if (null == entry) {
                if (!dukptEnabled) {
                    session.close();
                    return -7001;
                }
                Ddi.ddi_innerkey_open();
                ret = Ddi.a(mIdx, encIdx);
                Ddi.ddi_innerkey_close();
                if (ret == 0) {
                    Logger2.log("底层存在索引为{}的主密钥，插入数据库", encIdx);
                    entry = new KeyIndexRecord(encIdx, encIdx, 0);
                    session.saveMasterKey(entry);
                } else {
                    session.close();
                    return -7001;
                }
            }
            Ddi.ddi_innerkey_open();
            // Each master key owns four work key slots: MAC, PIN, TD, TEK
            int keyPos = encIdx * 4;
            // encIdx 2 gives slot 8 for MAC, 9 PIN, 10 TD and 11 for any other type.
            if (keyType == KeyUsage.MACKEY) {
                entry.setTakRealIndex(keyPos);
                Logger2.log("wKey is tak,idx {}", keyPos);
            } else if (keyType == KeyUsage.PINKEY) {
                keyPos += 1;
                entry.setTpkRealIndex(keyPos);
                Logger2.log("wKey is tpk,idx {}", keyPos);
            } else if (keyType == KeyUsage.TDKEY) {
                keyPos += 2;
                entry.setTdkRealIndex(keyPos);
                Logger2.log("wKey is tdk,idx {}", keyPos);
            } else {
                keyPos += 3;
                entry.setTekRealIndex(keyPos);
                Logger2.log("wKey is tek,idx {}", keyPos);
            }

            int[] phDev = new int[10];
            ret = Ddi.ddi_pinpad_opendevice(mIdx, phDev);
            Logger2.log("ddi_pinpad_opendevice ret:{}", ret);
            if (ret != 0) {
                Ddi.ddi_innerkey_close();
                session.close();
                return -1;
            }

            // Command body is a list of TLV fields: tag, two-byte length, value
            int len = 0;
            // Tag 1 sends the record's real master key slot as one byte.
            int mkIndex = entry.getMkeyRealIndex();
            byte[] data = new byte[512];

            data[len] = 1;
            len += 1;
            data[len] = 0;
            len += 1;

            data[len] = 1;
            len += 1;
            data[len] = (byte) mkIndex;
            len += 1;

            data[len] = 2;
            len += 1;
            data[len] = 0;
            len += 1;

            data[len] = 1;
            len += 1;
            data[len] = 0;
            len += 1;

            data[len] = 5;
            len += 1;
            data[len] = 0;
            len += 1;
            data[len] = 1;
            len += 1;

            // Tag 5 carries the mode byte: 1 for CBC, 0 for anything else.
            if (cipherMode == BlockMode.CBC) {
                data[len] = 1;
            } else {
                data[len] = 0;
            }
            len += 1;

            // Tag 6 carries the work key slot chosen above.
            data[len] = 6;
            len += 1;
            data[len] = 0;
            len += 1;
            data[len] = 1;
            len += 1;
            data[len] = (byte) keyPos;
            len += 1;

            // Tag 7 always carries 0.
            data[len] = 7;
            len += 1;
            data[len] = 0;
            len += 1;
            data[len] = 1;
            len += 1;
            data[len] = 0;
            len += 1;

            // Tag 8 holds the encrypted key with a two-byte length; only the first encKeyBufLen
            // bytes are sent.
            data[len] = 8;
            len += 1;
            byte[] lenBuf = ByteUtils2.toBytes((short) encKeyBufLen);
            data[len] = lenBuf[0];
            len += 1;
            data[len] = lenBuf[1];
            len += 1;
            System.arraycopy(encKeyBuf, 0, data, len, encKeyBufLen);
            len += encKeyBufLen;

            // In CBC a missing or short IV is replaced with 8 zero bytes and only 8 bytes are
            // sent. The field keeps that value afterward.
            if (cipherMode == BlockMode.CBC) {
                if (null == iv || iv.length < 8) {
                    iv = new byte[8];
                    Arrays.fill(iv, (byte) 0);
                }

                data[len] = 9;
                len += 1;
                data[len] = 0;
                len += 1;
                data[len] = 8;
                len += 1;
                System.arraycopy(iv, 0, data, len, 8);
                len += 8;
            }

            // Tag 10 always sends 16 zero bytes.
            byte[] kcv = new byte[16];
            Arrays.fill(kcv, (byte) 0);
            data[len] = 10;
            len += 1;
            data[len] = 0;
            len += 1;
            data[len] = (byte) kcv.length;
            len += 1;
            System.arraycopy(kcv, 0, data, len, kcv.length);
            len += kcv.length;

            Logger2.log("wk Len:{} data:{}", len, ByteUtils2.toHexString(Arrays.copyOf(data, len)));

            int[] outLen = new int[1];
            byte[] tmpResult = new byte[256];

            // The reply is only logged; the status alone decides the result.
            ret = Ddi.ddi_pinpad_deal_cmd(phDev[0], 21, 2, len, data, outLen, tmpResult);
            Logger2.log("ddi_pinpad_deal_cmd ret:{}", ret);
            Logger2.log("ddi_pinpad_deal_cmd tmpResult:{}", ByteUtils2.toHexString(tmpResult));
            Ddi.ddi_innerkey_close();
            // The record, with its updated slot, is saved only after the device accepts the key.
            if (ret == 0) {
                session.saveMasterKey(entry);
                session.close();
            } else {
                session.close();
                return -1;
            }

            int ret1 = Ddi.ddi_pinpad_closedevice(mIdx, phDev);
            Logger2.log("ddi_pinpad_closedevice ret:{}", ret1);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }}
