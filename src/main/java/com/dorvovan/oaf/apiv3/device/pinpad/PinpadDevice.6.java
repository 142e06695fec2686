package com.dorvovan.oaf.apiv3.device.pinpad;
import android.text.TextUtils;

import com.dorvovan.common.ByteArrayBuilder;
import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.oaf.apiv3.DeviceSupport;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.pincontrol.PinControl;
import java.util.Timer;
import java.util.TimerTask;

/**
 * PIN entry controller for the built-in pinpad. It supports a polled plain-key prompt, a layout
 * and random-data setup step, and online or offline PIN entry through inputPin2. A keyLocation of
 * EXTERNAL sends offline entry to externalPinpad and makes the other entry points refuse.
 */
class PinpadDevice implements PinpadController {
    private PinControl pinControl = null;
    // 算法
    private CipherAlgorithm algorithm = CipherAlgorithm.DES;
    private boolean dukptEnabled = false;
    //DUKPT算法
    private KeyCipher2 dukptAlgorithm = KeyCipher2.DES;
    //DUKPT密钥类型
    private DukptAesKeyType dukptKeyType = null;
    private PinRandomMode randomMode;
    private PinEditKey editKey;
    private ByteArrayBuilder pinBuffer;
    private Timer timer;

    private BlockMode cipherMode = BlockMode.ECB;
    /**
     * This IV is used by one inner-key pin block calculation and then set back to null, so each
     * CBC request needs a fresh IV.
     */
    private byte[] iv;

    private boolean initialized;
    private PinpadLocation keyLocation;
    private ExternalPinpad externalPinpad;

    private int keyCount = 0;

    @Override
    public int showPinPrompt(int timeout, final PinInputCallback callback, final PinEntryMode entryMode) {
        // A negative timeout is rejected, but the value is not used after this check.
        if (callback == null || timeout < 0 || entryMode == null) {
            return -2;
        }

        try {
            if (isBusy()) {
                return -1;
            }

            if (DeviceSupport.isRestricted()) {
                return -1;
            }

            // The polled prompt reads the built-in keys only, so it refuses when keys live on the
            // external pinpad.
            if (keyLocation == PinpadLocation.EXTERNAL) {
                return -5;
            }
            resetKeys();
            timer = new Timer();
            // This runs on the Timer thread, so the callbacks arrive off the caller's thread. A
            // read result of 0 means no key yet, and the task does nothing until the next tick.
            TimerTask task = new TimerTask() {
                int[] keyBuf = new int[2];
                byte lastKey = 0;
                int ret;

                @Override
                public void run() {
                    if ((ret = Ddi.ddi_key_read(keyBuf)) != 0) {
                        if (ret == 1) {
                            lastKey = KeyIndexUtil.toKeyCode(keyBuf[0]);
                            // Key code 13 ends entry and hands back the raw buffered keys, not a
                            // pin block.
                            if (lastKey == 13) {
                                callback.onInputResult(0, pinBuffer.toByteArray());
                                releaseKeys();
                                return;
                            } else if (lastKey != 24) {
                                // Key code -2 clears everything entered so far. It is still echoed
                                // through onSendKey below.
                                if (lastKey == -2) {
                                    pinBuffer.reset();
                                } else {
                                    pinBuffer.append(lastKey);
                                }
                                // Only the echoed key is masked, as 0x2A ('*') for the ASCII
                                // digits 0x30-0x39. pinBuffer keeps the real digit.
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

            // The task polls every 200 ms starting at once. It keeps running until one of the
            // branches above calls releaseKeys.
            timer.schedule(task, 0, 200);
            return 0;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }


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
            // Slots 44-47 and 52-55 have no area in KeypadLayout, so they are filled with -1.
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
            int ret = Ddi.ddi_enter_pinMode(2, param);
            if (ret != 0) {
                return null;
            } else {
                Logger2.debug("setPinpadLayout===C");
            }
            try {
                // A null randomMode leaves the device's current mode untouched. FIXED sends 1 and
                // every other mode sends 0.
                if (randomMode != null) {
                    switch (randomMode) {
                        case FIXED:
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
            // The device fills a 10-byte random buffer. initialized becomes true only once this
            // succeeds.
            byte[] random = new byte[10];
            ret = Ddi.ddi_pin_getPinRandom(random);
            if (ret != 0) {
                return null;
            } else {
                Logger2.debug("setPinpadLayout===E");
                initialized = true;
                return random;
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int displayMessage(int[] keyCodes, final int inputCount, byte[] terminalId, final int masterKeyIndex, final PinBlockFormat pinBlockFormat, final PinInputCallback callback) {
        try {
            // terminalId is read as the card number text. Any failed check skips entry and goes to
            // the -2 path below.
            if (terminalId != null && terminalId.length >= 13 && keyCodes != null && keyCodes.length != 0 && inputCount >= 0 && masterKeyIndex >= 0 && pinBlockFormat != null && callback != null) {
                return inputPin2(keyCodes, inputCount, new PinCallback() {
                    @Override
                    public void onResult(int retCode) {
                        Logger2.debug("onInputResult retCode:{}", retCode);
                        // retCode 0 means the PIN was accepted. Only then is a pin block built,
                        // and any other code is passed on with 8 zero bytes.
                        if (retCode == 0) {
                            int ret = -1;
                            byte[] pinblock = new byte[8];
                            KeyManager2.KeyManagerSession session = new KeyManager2.KeyManagerSession();
                            KeyEntryHolder.KeyEntry entry = session.findMasterKey(masterKeyIndex);
                            // Only the key index is needed, so the session is closed right after
                            // the lookup.
                            session.close();
                            // A missing master key is allowed only for DUKPT, where tpkIndex stays
                            // 0 and masterKeyIndex picks the key instead.
                            if (entry == null && !CipherAlgorithm.DUKPT.equals(algorithm)) {
                                Logger2.error("没有tpk密钥");
                                ret = -7001;
                            } else {
                                int tpkIndex = 0;
                                if (entry != null) {
                                    tpkIndex = entry.getKeyIndex();
                                    Logger2.debug("tpkIdx {}", (Object) tpkIndex);
                                }
                                byte[] panBlock = new byte[8];
                                byte[] pan = terminalId;
                                if (pan != null) {
                                    Logger2.debug("panBlock {}", ByteUtils2.toHexString(pan));
                                    String panStr = ByteUtils2.bytesToString(terminalId);
                                    // This takes the 12 characters before the last one and packs
                                    // them into bytes 2-7. For "6222021234567890123" that is
                                    // "021234567890", giving 00 00 02 12 34 56 78 90.
                                    System.arraycopy(ByteUtils2.hexToBytes(panStr.substring(panStr.length() - 13, panStr.length() - 1)), 0, panBlock, 2, 6);
                                    Logger2.debug("pan {}", ByteUtils2.toHexString(panBlock));
                                }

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
                                    // All inner-key and DUKPT calls below sit between
                                    // ddi_innerkey_open and ddi_innerkey_close.
                                    int[] dukptKsn = new int[1];
                                    Ddi.ddi_innerkey_open();
                                    switch (algorithm) {
                                        case AES:
                                            pinblock = new byte[16];
                                            byte[] src = new byte[16];
                                            // The AES call takes a 16-byte source with the 8-byte
                                            // PAN block in its second half, and fills a 16-byte
                                            // pin block.
                                            System.arraycopy(panBlock, 0, src, 8, 8);
                                            // The mode byte is 1 for CBC and 0 for anything else.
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
                                            // Indexes from 10 up select the second DUKPT slot, so
                                            // 12 becomes slot 1 and key 2.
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
                                                // The DUKPT session is opened and closed around this
                                                // single call.
                                                Ddi.ddi_dukpt_open();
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
                            // Device PIN entry is always cancelled before reporting, whether or
                            // not the pin block succeeded.
                            int cancel = Ddi.ddi_pin_input_cancel();
                            Logger2.debug("ddi_pin_input_cancel result:{}", cancel);
                            // Only ret 0 returns the real pin block. -7001 is passed on, and every
                            // other failure is reported as -7999 with 8 zero bytes.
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
        try {
            Logger2.error("panBlock error");
            // This is reached only when the parameter check fails. It clears any pending input
            // before returning -2.
            resetPinInput();
            return -2;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }


    @Override
    public int displayString(int[] keyCodes, final int inputCount, final String cardNumber, final int masterKeyIndex, final PinBlockFormat pinBlockFormat, final PinInputCallback callback) {
        try {
            if (keyCodes != null && keyCodes.length != 0 && inputCount >= 0 && masterKeyIndex >= 0 && pinBlockFormat != null && callback != null) {
                // These formats need the card number, so an empty card number fails here before
                // entry starts.
                if ((pinBlockFormat == PinBlockFormat.ISO9564FMT0 || pinBlockFormat == PinBlockFormat.ISO9564FMT3 || pinBlockFormat == PinBlockFormat.ISO9564FMT4) && TextUtils.isEmpty(cardNumber)) {
                    Logger2.error("CardNumber need non-null");
                    return -2;
                }

                return inputPin2(keyCodes, inputCount, new PinCallback() {
                    @Override
                    public void onResult(int retCode) {
                        Logger2.debug("onInputResult retCode:{}", retCode);
                        if (retCode == 0) {
                            int ret = -1;
                            byte[] pinblock = new byte[8];
                            KeyManager2.KeyManagerSession session = new KeyManager2.KeyManagerSession();
                            KeyEntryHolder.KeyEntry entry = session.findMasterKey(masterKeyIndex);
                            session.close();
                            // This follows the same key rule as displayMessage: only DUKPT may go
                            // on without a master key.
                            if (entry == null && !CipherAlgorithm.DUKPT.equals(algorithm)) {
                                Logger2.error("没有tpk密钥");
                                ret = -7001;
                            } else {
                                int tpkIndex = 0;
                                if (entry != null) {
                                    tpkIndex = entry.getKeyIndex();
                                    Logger2.debug("tpkIdx {}", (Object) tpkIndex);
                                }

                                byte[] panBlock = new byte[8];
                                if (!TextUtils.isEmpty(cardNumber)) {
                                    byte[] pan = cardNumber.getBytes();
                                    Logger2.debug("panBlock {}", ByteUtils2.toHexString(pan));
                                    String panStr = ByteUtils2.bytesToString(pan);
                                    // The card number must have at least 13 characters, or
                                    // substring throws.
                                    System.arraycopy(ByteUtils2.hexToBytes(panStr.substring(panStr.length() - 13, panStr.length() - 1)), 0, panBlock, 2, 6);
                                    Logger2.debug("pan {}", ByteUtils2.toHexString(panBlock));
                                }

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
                                        // The fall-through is on purpose. AES and SM4 use a
                                        // 16-byte pin block and then share the DES calculation,
                                        // while DES also gets 16 bytes for ISO9564FMT4.
                                        case AES:
                                        case SM4:
                                            pinblock = new byte[16];
                                        case DES:
                                            if (pinBlockFormat == PinBlockFormat.ISO9564FMT4) {
                                                pinblock = new byte[16];
                                            }
                                            ret = calculatePinBlock(algorithm, pinBlockFormat, tpkIndex, cardNumber, pinblock);
                                            iv = null;
                                            break;
                                        case DUKPT:
                                            int keyId = masterKeyIndex;
                                            int index = 0;
                                            // Slot and key split: indexes from 10 up go to slot 1,
                                            // so 12 becomes slot 1 and key 2.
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
                            // Input is cancelled on both outcomes so the device is not left in PIN
                            // mode.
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
        try {
            Logger2.error("inputOnlinePin parameters error");
            resetPinInput();
            return -2;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int setDisplayView(int[] keyCodes, final int length, final PinInputCallback callback) {
        try {
            if (callback != null && keyCodes != null && keyCodes.length != 0 && length >= 0) {
                if (keyLocation == PinpadLocation.EXTERNAL) {
                    // Only the first and last entries of keyCodes reach the external pinpad.
                    return externalPinpad.inputOfflinePin(keyCodes[0], keyCodes[keyCodes.length - 1], length, new PinInputCallback() {
                        @Override
                        public void onInputResult(int retCode, byte[] data) {
                            Logger2.debug("retCode:{} data:{}", retCode, ByteUtils2.toHexString(data));
                            // The external result data is logged but not returned. The caller
                            // always gets 8 zero bytes.
                            callback.onInputResult(retCode, new byte[8]);
                        }

                        @Override
                        public void onSendKey(byte key) {

                        }
                    });
                } else {
                    return inputPin2(keyCodes, length, new PinCallback() {
                        @Override
                        public void onResult(int retCode) {
                            // Offline entry reports only a status code. The 8-byte buffer is
                            // always zero.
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
     * This is the internal result channel for inputPin2. onResult gets the entry status, and each
     * entry point turns it into a PinInputCallback result.
     */
    interface PinCallback {
        void onResult(int ret);

        void onSendKey(byte code);
    }
}
