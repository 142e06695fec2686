package com.dorvovan.oaf.apiv3.device.pinpad;

import com.obmelio.ddiinterface.Ddi;
import com.obmelio.pincontrol.PinControl;
import java.util.Timer;

/**
 * PIN entry goes through the external pinpad when keyLocation is EXTERNAL and through native
 * device calls otherwise. The internal PIN path and block encryption proceed only when
 * dukptEnabled is set.
 */
class PinpadDevice implements PinpadController {

    private PinControl pinControl = null;
    private Timer timer;
    private boolean initialized;
    private boolean dukptEnabled = false;
    private CipherAlgorithm algorithm = CipherAlgorithm.DES;

    private PinRandomMode randomMode;

    private com.dorvovan.common.ByteArrayBuilder pinBuffer;
    private BlockMode cipherMode = BlockMode.ECB;
    private byte[] iv;
    private PinpadLocation keyLocation;
    private PinPadManager externalPinpad;

    enum PinInputEvent {
        NORMAL, CONFIRM, CANCEL, CLEAR, TIMEOUT, ERROR,
    }

    /**
     * onResult receives the entry result, with 0 meaning success; onSendKey is forwarded once per
     * key code.
     */
    interface PinCallback {
        void onResult(int retCode);

        void onSendKey(byte keyCode);
    }

    @Override
    public boolean isInitialized() {
        // Reports the external pinpad status, not the initialized field.
        return externalPinpad.getStatus() == 0;
    }

    @Override
    public byte[] getEncryptedBlock(int keyIndex, MessageDirection direction, byte[] block, int blockLen, SimpleBlockMode mode, byte[] ksn) {
        // Only key indexes 0 to 19 and a non-null block are accepted.
        if ((keyIndex < 0 || keyIndex > 19) || block == null) {
            return null;
        }

        byte[] outBlock = null;
        try {
            // An empty block or one shorter than blockLen is rejected. A negative blockLen fails
            // at allocation and is caught, also giving null.
            if (block.length == 0 || block.length < blockLen || direction == null || mode == null) {
                return null;
            }
            if (!dukptEnabled) {
                return null;
            }
            // Bit 0x10 marks any direction other than REQUEST and bit 0x01 marks any mode other
            // than ECB, so a non-request CBC call sends 0x11.
            int flag = MessageDirection.REQUEST.equals(direction) ? 0 : 0x10;
            if (!SimpleBlockMode.ECB.equals(mode)) {
                flag |= 0x01;
            }
            // Key indexes 0 to 19 are split into two groups of ten. Index 13 becomes group 1,
            // index 3, while index 7 stays group 0, index 7.
            int groupKeyIndex = keyIndex < 10 ? 0 : 1;
            keyIndex = groupKeyIndex == 0 ? keyIndex : keyIndex - 10;
            outBlock = new byte[blockLen];
            // The input is zero-padded up to a multiple of 8 bytes, so a blockLen of 13 sends 16
            // bytes. outBlock still holds only blockLen bytes.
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

    @Override
    public int displayBytes(final int[] pinpadHandles, int showTimeoutMs, final byte[] panBlock, final int keyIndex, final PinInputCallback callback) {
        // The PAN block must be exactly 6 bytes, since it is copied as-is into the request.
        if (panBlock == null || panBlock.length != 6
                || pinpadHandles == null || pinpadHandles.length == 0
                || showTimeoutMs < 0 || keyIndex < 0
                || callback == null) {
            try {
                com.dorvovan.common.Logger2.info("panBlock error");
                resetPinInput();
                // Bad arguments return -2; if resetting the PIN input throws, -1 is returned
                // instead.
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
                // The external pinpad gets the first and last handles; any in between are not
                // passed on.
                return externalPinpad.inputPin(pinpadHandles[0], pinpadHandles[pinpadHandles.length - 1], showTimeoutMs, panBlock, new PinInputCallback() {
                    @Override
                    public void onInputResult(int retCode, byte[] pin) {
                        // Every failure is reported with an all-zero 8-byte block, so the callback
                        // always receives an array.
                        if (retCode != 0 || pin == null || pin.length != 8) {
                            callback.onInputResult(retCode, new byte[8]);
                            return;
                        }
                        // keyLocation is set to INTERNAL only for the inner-key encryption and put
                        // back to EXTERNAL straight after, so later calls keep taking the external
                        // branch.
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
            return inputPin2(pinpadHandles, showTimeoutMs, new PinCallback() {
                @Override
                public void onResult(int retCode) {
                    com.dorvovan.common.Logger2.debug("onInputResult retCode:{}", retCode);
                    if (retCode == 0) {
                        KeyManager2.KeyManagerSession mks = new KeyManager2.KeyManagerSession();
                        KeyEntryHolder.KeyEntry tpkKey = mks.findMasterKey(keyIndex);
                        mks.close();
                        // A missing master key is tolerated only under DUKPT, and even then
                        // dukptEnabled must be set below or the entry is cancelled.
                        if (null == tpkKey && !CipherAlgorithm.DUKPT.equals(algorithm)) {
                            com.dorvovan.common.Logger2.info("没有tpk密钥");
                            Ddi.ddi_pin_input_cancel();
                            // -7999 is the single code for any failure after the PIN was entered.
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        // Stays 0 when no master key was found, which is only reachable under
                        // DUKPT.
                        int tpkIdx = 0;
                        if (tpkKey != null) {
                            tpkIdx = tpkKey.getIndex();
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

                        // Each field is a tag byte, a two-byte length with the high byte first,
                        // then the value. Without an IV the request is 22 bytes; an 8-byte CBC IV
                        // adds 11, giving 33, well inside the 512-byte buffer.
                        int kek_len = 0;
                        data[kek_len++] = 0x01; //tag
                        data[kek_len++] = 0x00; //长度高位
                        data[kek_len++] = 0x01; //长度低位
                        data[kek_len++] = 0x01;

                        data[kek_len++] = 0x02; //tag
                        data[kek_len++] = 0x00; //长度高位
                        data[kek_len++] = 0x02; //长度低位
                        data[kek_len++] = 0x00;
                        // Only the low byte of the key index is sent, so an index of 300 would go
                        // out as 44.
                        data[kek_len++] = (byte) tpkIdx; //密钥索引
                        data[kek_len++] = 0x03; //tag
                        data[kek_len++] = 0x00;
                        data[kek_len++] = 0x01;
                        data[kek_len++] = (byte) (cipherMode == BlockMode.CBC ? 1 : 0); //加密模式  0 ECB 1 CBC
                        // The IV field is written only for CBC with a non-empty IV; otherwise the
                        // request carries no IV tag.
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
                        int ret = Ddi.ddi_pinpad_deal_cmd(devhandle[0], 11, 1, kek_len, data, respLen, respData);
                        if (ret != 0) {
                            retVal = Ddi.ddi_pin_input_cancel();
                            com.dorvovan.common.Logger2.debug("ddi_pin_input_cancel result:{}", retVal);
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        // The device is closed and PIN input cancelled on success too; the PIN
                        // block is read from respData after both.
                        retVal = Ddi.ddi_pinpad_closedevice(0, devhandle);
                        com.dorvovan.common.Logger2.debug("ddi_pinpad_closedevice ret:{}", retVal);
                        com.dorvovan.common.Logger2.debug("ddi_pinpad_opendevice devhandle:{}", devhandle[0]);
                        retVal = Ddi.ddi_pin_input_cancel();
                        com.dorvovan.common.Logger2.debug("ddi_pin_input_cancel result:{}", retVal);

                        byte[] pinBlock = new byte[8];
                        // The first three response bytes are skipped; the eight bytes from offset
                        // 3 are returned as the PIN block.
                        System.arraycopy(respData, 3, pinBlock, 0, 8);
                        callback.onInputResult(0, pinBlock);
                    } else {
                        //异常情况
                        Ddi.ddi_pin_input_cancel();
                        // A nonzero entry result is passed through unchanged after cancelling
                        // input.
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

    @Override
    public int setKeyFlag(int keyIndex, int keyEvent, boolean isKeyUp, byte[] bitmap) {
        return externalPinpad.setKeyFlag(keyIndex, keyEvent, isKeyUp, bitmap);
    }

    @Override
    public String getSerialNumber() {
        return externalPinpad.getSerialNumber();
    }

    @Override
    public int loadFirmware(String filePath, int appendSize, DataCallback callback) {
        com.dorvovan.common.Logger2.info("Enter elecSignature");
        // Both arguments are required; the request is forwarded to elecSignature.
        if (filePath == null || callback == null) {
            return -2;
        }
        return externalPinpad.elecSignature(filePath, appendSize, callback);
    }

    @Override
    public int setKeyboardLayout(final int[] pinpadHandles, final int keyIndex, final int time, PinpadOpenCallback callback) {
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
            return inputPin2(pinpadHandles, keyIndex, new PinCallback() {
                @Override
                public void onResult(int retCode) {
                    com.dorvovan.common.Logger2.debug("onInputResult retCode:{}", retCode);
                    if (retCode == 0) {
                        KeyManager2.KeyManagerSession mks = new KeyManager2.KeyManagerSession();
                        // Here time is the value looked up as the master key index, and keyIndex
                        // fills the second argument of inputPin2.
                        KeyEntryHolder.KeyEntry tpkKey = mks.findMasterKey(time);
                        mks.close();
                        if (null == tpkKey && !CipherAlgorithm.DUKPT.equals(algorithm)) {
                            com.dorvovan.common.Logger2.info("没有tpk密钥");
                            Ddi.ddi_pin_input_cancel();
                            callback.onPinResult(-7999, new int[10]);
                            return;
                        }
                        if (tpkKey != null) {
                            com.dorvovan.common.Logger2.debug("tpkIdx {}", tpkKey.getIndex());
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
                        // On success the device is left open and its handle goes to the caller.
                        // encryptWithKeyId uses that handle, and getKeyCount is the path here that
                        // closes it.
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

    @Override
    public byte[] encryptWithKeyId(final int keyIndex, final int[] devhandle, byte[] indata) {
        if (devhandle == null) {
            return null;
        }
        KeyManager2.KeyManagerSession mks = new KeyManager2.KeyManagerSession();
        KeyEntryHolder.KeyEntry tpkKey = mks.findMasterKey(keyIndex);
        mks.close();
        if (null == tpkKey) {
            com.dorvovan.common.Logger2.info("没有tpk密钥");
            Ddi.ddi_pin_input_cancel();
            return null;
        }
        int tpkIdx = tpkKey.getIndex();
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
        // indata must be non-null and hold at least 6 bytes; only the first 6 are sent, in the
        // same place as the PAN block in displayBytes.
        System.arraycopy(indata, 0, data, kek_len, 6);
        kek_len += 6;
        com.dorvovan.common.Logger2.debug("kekLen:{}", kek_len);
        int ret = Ddi.ddi_pinpad_deal_cmd(devhandle[0], 11, 1, kek_len, data, respLen, respData);
        // On failure only PIN input is cancelled; the handle passed in stays open.
        if (ret != 0) {
            int retVal = Ddi.ddi_pin_input_cancel();
            com.dorvovan.common.Logger2.debug("ddi_pin_input_cancel result:{}", retVal);
            return null;
        }
        com.dorvovan.common.Logger2.debug("ddi_pinpad_opendevice devhandle:{}", devhandle[0]);

        byte[] pinBlock = new byte[8];
        System.arraycopy(respData, 3, pinBlock, 0, 8);
        return pinBlock;
    }

    @Override
    public int getKeyCount(final int[] devhandle) {
        if (devhandle == null) {
            return -1;
        }
        // Always returns 0, whatever the close and cancel calls report.
        int retVal = Ddi.ddi_pinpad_closedevice(0, devhandle);
        com.dorvovan.common.Logger2.debug("ddi_pinpad_closedevice ret:{}", retVal);
        retVal = Ddi.ddi_pin_input_cancel();
        com.dorvovan.common.Logger2.debug("ddi_pin_input_cancel result:{}", retVal);
        return 0;
    }

    @Override
    public byte[] getPublicKey(PinLayout.LayoutRects rects) {

        try {

            if (keyLocation == PinpadLocation.EXTERNAL) {
                return null;
            }
            if (rects == null) {
                return null;
            }
            // Fifteen rectangles of four ints each, in a fixed order of left, top, right, bottom.
            // The twelfth and fourteenth slots, indexes 44 to 47 and 52 to 55, are sent as -1.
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
            PinRandomMode mode = randomMode;
            if (mode != null) {
                // Ordinal 0 maps to 0x01 and every other mode to 0x00. A null mode leaves the
                // device setting untouched.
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
            // initialized becomes true only after getPinRandom returns 0.
            initialized = true;
            return randomKeys;
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
            return null;
        }
    }
}
