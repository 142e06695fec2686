package com.dorvovan.oaf.apiv3.device.pinpad;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.pincontrol.PinControl;
import java.util.Arrays;
import java.util.Timer;

/**
 * PIN pad controller built on Ddi native calls. Commands are framed as TLV fields in a 512-byte
 * buffer. Native failures, including a missing method or library, come back as -1 or null instead
 * of being thrown.
 */
class PinpadDevice implements PinpadController {
    private PinControl pinControl = null;

    private Timer timer;

    private boolean dukptEnabled = false;

    private CipherAlgorithm algorithm = CipherAlgorithm.DES;

    private PinRandomMode randomMode;

    private BlockMode cipherMode = BlockMode.ECB;

    private byte[] iv;

    private PinpadLocation keyLocation;

    /**
     * Set by initKeyPad from the key length enum to 16, 32 or 48. configureKeyOptions uses it as
     * the entry length, and getInfo passes half of it to getRealIndex.
     */
    private int keyLength = 32;

    /**
     * The index given to initKeyPad. getInfo saves the master key entry under it.
     */
    private int keyCount = 0;

    @Override
    public int initKeyPad(boolean isSupportPassword, int keyLength, KeyboardLayoutHolder.SecureKeyType secureKeyType,
                          KeyboardLayoutHolder.ComponentId componentId, KeyboardLayoutHolder.KeyLength keyLength1) {
        if (keyLocation == PinpadLocation.EXTERNAL) {
            return -2;
        }
        // This parameter shadows the field: it must lie in 0 to FIRMWARE_KEY_LIMIT - 1 and is kept
        // in keyCount, while the field is set from keyLength1 below.
        if (keyLength < 0 || keyLength >= KeyIndexUtil.FIRMWARE_KEY_LIMIT) {
            return -2;
        }
        if (null == componentId || null == keyLength1) {
            return -2;
        }
        // COMPONENT_3 means three components. Every other component id means two.
        int keyLen = KeyboardLayoutHolder.ComponentId.COMPONENT_3 == componentId ? 3 : 2;
        // Single DES gives 16, the two 24-byte variants give 48, and any other length gives 32.
        if (keyLength1 == KeyboardLayoutHolder.KeyLength.LEN_ENUM_DES) {
            this.keyLength = 16;
        } else if (keyLength1 == KeyboardLayoutHolder.KeyLength.LEN_ENUM_DES_24 || keyLength1 == KeyboardLayoutHolder.KeyLength.LEN_ENUM_AES_24) {
            this.keyLength = 16 * 3;
        } else {
            this.keyLength = 16 * 2;
        }
        keyCount = keyLength;
        return SecureKeyEntryUtil.initPinpadSecureKeyEntry(isSupportPassword, keyLength, secureKeyType, keyLen);
    }

    @Override
    public int setKeyType(KeyboardLayoutHolder.EntryMode keyMode) {
        if (keyLocation == PinpadLocation.EXTERNAL) {
            return -2;
        }
        if (null == keyMode) {
            return -2;
        }
        int ret = SecureKeyEntryUtil.setPinpadSecureKeyEntryMode(keyMode);
        return ret;
    }

    @Override
    public int configureKey(int timeoutS, KeyboardLayoutHolder.PasswordMode passwordMode, final KeyboardLayoutHolder.KeyInputListener inputListener) {
        try {
            if (keyLocation == PinpadLocation.EXTERNAL) {
                return -2;
            }
            // Bad arguments reset PIN input before returning -2. An external pad returns earlier
            // without the reset.
            if (null == passwordMode || null == inputListener || timeoutS < 0) {
                resetPinInput();
                return -2;
            }
            final KeyboardLayoutHolder.PasswordMode mode = passwordMode;
            // The manager password entry is always 8 long, whatever keyLength holds.
            return setDisplayView(new int[]{8}, timeoutS, new PinCallback() {
                @Override
                public void onResult(int retCode) {
                    Logger2.log("onInputResult retCode:{}", retCode);
                    // On success the listener gets the result of processManagerPassword, not
                    // retCode. On failure secure key entry is left and the raw retCode is passed
                    // on.
                    if (retCode == 0) {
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

    @Override
    public int configureKeyOptions(int timeoutS, KeyboardLayoutHolder.InputComponent inputComponent, final KeyboardLayoutHolder.InputDataListener inputListener) {
        try {
            if (keyLocation == PinpadLocation.EXTERNAL) {
                return -2;
            }
            if (null == inputComponent || null == inputListener || timeoutS < 0) {
                resetPinInput();
                return -2;
            }
            final KeyboardLayoutHolder.InputComponent component = inputComponent;
            return setDisplayView(new int[]{keyLength}, timeoutS, new PinCallback() {
                @Override
                public void onResult(int retCode) {
                    Logger2.log("onInputResult retCode:{}", retCode);
                    if (retCode == 0) {
                        int result = -1;
                        int index = 0;
                        // A maps to 1, B to 2 and anything else to 3. Index 0 is used by getInfo.
                        if (component == KeyboardLayoutHolder.InputComponent.MODE_INPUT_COMPONENT_A) {
                            index = 1;
                        } else if (component == KeyboardLayoutHolder.InputComponent.MODE_INPUT_COMPONENT_B) {
                            index = 2;
                        } else {
                            index = 3;
                        }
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

    @Override
    public byte[] getInfo() {
        if (keyLocation == PinpadLocation.EXTERNAL) {
            return null;
        }

        // Only a non-null result records a key. With keyLength 32, getRealIndex gets 16 and
        // keyCount.
        byte[] info = SecureKeyEntryUtil.processKeyComponent(0);
        if (null != info) {
            int keyType = 0;
            keyType = KeyIndexUtil.getRealIndex(keyType, keyLength / 2, keyCount);

            KeyManager2.KeyManagerSession session = new KeyManager2.KeyManagerSession();

            session.saveMasterKey(new KeyEntryHolder.KeyEntry(keyCount, keyType, 0));

            session.close();
        }
        return info;
    }

    @Override
    public int getErrorCode() {
        // Leaves secure key entry as a side effect, not only reading a code.
        int ret = SecureKeyEntryUtil.exitSecureKeyEntry();
        return ret;
    }

    @Override
    public byte[] encryptBlock(int keyIdx, byte[] tr31Data) {
        Logger2.log("injectTR31WK");
        Logger2.log("mKeyIdx:{} tr31Data:{}", keyIdx, ByteUtils2.toHexString(tr31Data));

        byte[] tmp = new byte[16];
        int result = SecureKeyEntryUtil.injectTR31WK(keyIdx, tr31Data, tmp);
        Logger2.log("injectTR31WK result:{}", result);
        // A positive result is the output length. Zero or a negative result gives null.
        if (result > 0) {
            return Arrays.copyOf(tmp, result);
        }
        return null;
    }

    @Override
    public int loadWorkKey(int wkIndex, int mkIndex, byte[] tr31Data) {
        if (null == tr31Data || 0 >= tr31Data.length || 0 > wkIndex || 0 > mkIndex) {
            return -2;
        }
        // mkIndex must be below both FIRMWARE_KEY_LIMIT and 20. It is sent as a group byte and an
        // offset: 13 becomes tag 2 = 1 and tag 3 = 3.
        if (KeyIndexUtil.FIRMWARE_KEY_LIMIT <= mkIndex || 20 <= mkIndex) {
            return -7002;
        }
        try {
            int ret = 0;
            int mIdx = 0;
            int[] phDev = new int[10];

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
            // The byte cast keeps only the low 8 bits of wkIndex.
            data[len] = (byte) wkIndex;
            len += 1;

            data[len] = 2;
            len += 1;
            data[len] = 0;
            len += 1;

            data[len] = 1;
            len += 1;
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
            // The 15 bytes of fields before the data leave room for at most 497 bytes of tr31Data
            // in the 512-byte buffer.
            byte[] lenBuf = ByteUtils2.toBytes((short) tr31Data.length);
            data[len] = lenBuf[0];
            len += 1;
            data[len] = lenBuf[1];
            len += 1;
            System.arraycopy(tr31Data, 0, data, len, tr31Data.length);
            len += tr31Data.length;

            Logger2.log("injectIpekWithTR31 Len:{} data:{}", len, ByteUtils2.toHexString(Arrays.copyOf(data, len)));

            ret = Ddi.ddi_pinpad_deal_cmd(phDev[0], 19, 1, len, data, new int[0], new byte[0]);
            Logger2.log("ddi_pinpad_deal_cmd ret:{}", ret);

            // The device is closed whatever the command returned. The close result is only logged.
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

    @Override
    public byte[] decryptBlock(int mkIndex, byte[] dataBytes) {
        byte[] bytes = null;
        if (null == dataBytes || 0 >= dataBytes.length) {
            return null;
        }
        // Accepts 0 up to FIRMWARE_KEY_LIMIT inclusive.
        if (0 > mkIndex || KeyIndexUtil.FIRMWARE_KEY_LIMIT < mkIndex) {
            return null;
        }
        try {
            int ret = 0;
            int mIdx = 0;
            KeyManager2.KeyManagerSession session = new KeyManager2.KeyManagerSession();

            KeyEntryHolder.KeyEntry entry = session.findMasterKey(mkIndex);
            // With no recorded entry, a zero from Ddi.a records one with mkIndex as both indexes.
            // Any other value ends with null.
            if (null == entry) {
                Ddi.ddi_innerkey_open();
                ret = Ddi.a(mIdx, mkIndex);
                Ddi.ddi_innerkey_close();
                if (ret == 0) {
                    Logger2.log("底层存在索引为{}的主密钥，插入数据库", mkIndex);
                    session.saveMasterKey(new KeyEntryHolder.KeyEntry(mkIndex, mkIndex, 0));
                } else {
                    session.close();
                    return null;
                }
            }

            int[] phDev = new int[10];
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

            // These bytes finish tag 2 with value 0, then start tag 3, which carries the input.
            // That leaves at most 500 bytes of input.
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
            ret = Ddi.ddi_pinpad_deal_cmd(phDev[0], 21, 1, len, data, outLen, tmpResult);
            Logger2.log("ddi_pinpad_deal_cmd ret:{}", ret);
            if (ret != 0) {
                Logger2.log("ddi_pin_input_cancel result:{}", ret);
                return null;
            }
            Logger2.log("HAMC tmpResult {}", ByteUtils2.toHexString(tmpResult));
            Logger2.log("HAMC len {}", outLen[0]);
            // The first three bytes of the response are a header
            if (outLen[0] > 3) {
                // An outLen of 11 returns 8 bytes. Three or fewer gives null.
                bytes = new byte[(outLen[0] - 3)];
                System.arraycopy(tmpResult, 3, bytes, 0, outLen[0] - 3);
            } else {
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

    @Override
    public int checkPin(int encIdx, KeyUsage keyType, byte[] encKeyBuf, int encKeyBufLen) {
        if (null == encKeyBuf) {
            return -2;
        }
        try {
            if (0 >= encKeyBuf.length || 0 > encIdx) {
                return -2;
            }
            // The key length must be a positive multiple of 8 no larger than the buffer: 16
            // passes, while 12 or 4 give -7008.
            if (8 > encKeyBufLen) {
                return -7008;
            }
            if (0 != encKeyBufLen % 8) {
                return -7008;
            }
            if (encKeyBufLen > encKeyBuf.length) {
                return -7008;
            }
            if (KeyIndexUtil.FIRMWARE_KEY_LIMIT <= encIdx) {
                return -7002;
            }
            Logger2.log("writeWKey keyData {},keyType {}", ByteUtils2.bytesToString(encKeyBuf), keyType);

            int ret = 0;
            int mIdx = 0;
            KeyManager2.KeyManagerSession session = new KeyManager2.KeyManagerSession();

            KeyEntryHolder.KeyEntry entry = session.findMasterKey(encIdx);
            if (null == entry) {
                // Without DUKPT, an unrecorded master key is rejected with -7001 without querying
                // the native store.
                if (!dukptEnabled) {
                    session.close();
                    return -7001;
                }
                Ddi.ddi_innerkey_open();
                ret = Ddi.a(mIdx, encIdx);
                Ddi.ddi_innerkey_close();
                if (ret == 0) {
                    Logger2.log("底层存在索引为{}的主密钥，插入数据库", encIdx);
                    entry = new KeyEntryHolder.KeyEntry(encIdx, encIdx, 0);
                    session.saveMasterKey(entry);
                } else {
                    session.close();
                    return -7001;
                }
            }
            Ddi.ddi_innerkey_open();
            // Each master key owns four work key slots: MAC, PIN, TD, TEK
            int keyPos = encIdx * 4;
            if (keyType == KeyUsage.MACKEY) {
                entry.setMacIndex(keyPos);
                Logger2.log("wKey is tak,idx {}", keyPos);
            } else if (keyType == KeyUsage.PINKEY) {
                keyPos += 1;
                entry.setPinIndex(keyPos);
                Logger2.log("wKey is tpk,idx {}", keyPos);
            } else if (keyType == KeyUsage.TDKEY) {
                keyPos += 2;
                entry.setTdIndex(keyPos);
                Logger2.log("wKey is tdk,idx {}", keyPos);
            } else {
                keyPos += 3;
                entry.setTekIndex(keyPos);
                Logger2.log("wKey is tek,idx {}", keyPos);
            }

            int[] phDev = new int[10];
            ret = Ddi.ddi_pinpad_opendevice(mIdx, phDev);
            Logger2.log("ddi_pinpad_opendevice ret:{}", ret);
            if (ret != 0) {
                session.close();
                return -1;
            }

            // Command body is a list of TLV fields: tag, two-byte length, value
            int len = 0;
            // The command addresses the entry's master index, which need not equal encIdx.
            int mkIndex = entry.getMasterIndex();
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

            // Tag 5 selects the block mode: 1 for CBC, 0 otherwise.
            if (cipherMode == BlockMode.CBC) {
                data[len] = 1;
            } else {
                data[len] = 0;
            }
            len += 1;

            data[len] = 6;
            len += 1;
            data[len] = 0;
            len += 1;
            data[len] = 1;
            len += 1;
            // The byte cast keeps only the low 8 bits, so keyPos must stay below 256 to address
            // the intended slot.
            data[len] = (byte) keyPos;
            len += 1;

            data[len] = 7;
            len += 1;
            data[len] = 0;
            len += 1;
            data[len] = 1;
            len += 1;
            data[len] = 0;
            len += 1;

            data[len] = 8;
            len += 1;
            byte[] lenBuf = ByteUtils2.toBytes((short) encKeyBufLen);
            data[len] = lenBuf[0];
            len += 1;
            data[len] = lenBuf[1];
            len += 1;
            System.arraycopy(encKeyBuf, 0, data, len, encKeyBufLen);
            len += encKeyBufLen;

            if (cipherMode == BlockMode.CBC) {
                // A null or short IV is replaced by eight zero bytes and kept in the field for
                // later CBC calls. Only the first 8 bytes are sent.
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

            // Tag 10 always carries 16 zero bytes.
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

            ret = Ddi.ddi_pinpad_deal_cmd(phDev[0], 21, 2, len, data, outLen, tmpResult);
            Logger2.log("ddi_pinpad_deal_cmd ret:{}", ret);
            Logger2.log("ddi_pinpad_deal_cmd tmpResult:{}", ByteUtils2.toHexString(tmpResult));
            // The entry with its new slot index is saved only when the command succeeds. A failed
            // load leaves the stored entry unchanged.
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
    }

    enum PinInputEvent {
        NORMAL,
        CONFIRM,
        CANCEL,
        CLEAR,
        TIMEOUT,
        ERROR
    }

    /**
     * onResult gets 0 on success, and any other value is treated as failure. onSendKey forwards
     * each key press to the listener.
     */
    interface PinCallback {
        void onResult(int retCode);

        void onSendKey(byte keyCode);
    }
}
