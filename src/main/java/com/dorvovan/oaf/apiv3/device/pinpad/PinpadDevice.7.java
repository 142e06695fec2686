package com.dorvovan.oaf.apiv3.device.pinpad;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.pincontrol.PinControl;
import java.util.Arrays;
import java.util.Timer;

class PinpadDevice implements PinpadController {

    private CipherAlgorithm algorithm = CipherAlgorithm.DES;// 密码运算算法 默认是DES
    private BlockMode cipherMode = BlockMode.ECB; // DES/TDES运算模式
    private byte[] iv; // 初始向量
    private PinpadLocation keyLocation;
    private PinCallback callback;
    private PinInputCallback inputCallback;
    private PinPadManager externalPinpad; //外置PinPad
    private PinEditKey editKey;
    private PinRandomMode randomMode;
    private PinVisibility displayMode;
    private PinViewMode keyStore;

    /**
     * 默认未激活
     */
    private boolean dukptEnabled = false;
    /**
     * 输pin的实例
     */
    private PinControl pinControl = null;
    private Timer timer;
    private boolean initialized;
    /**
     * DUKPT算法，默认DES
     */
    private KeyCipher2 dukptAlgorithm = KeyCipher2.DES;
    private DukptAesKeyType dukptKeyType = null;

    private int keyCount = 0;

    @Override
    public int showText(final int x, final int y, final int mode, final String text, final int size, final PinInputCallback callback) {
        byte[] data = new byte[8];
        if (y < 4 || mode > 12) {
            Logger2.b("inputPinExt pan err");
            return -2;
        }

        if (text == null || text.length() < 13) {
            Logger2.b("inputPinExt pan err");
            return -2;
        }

        if (algorithm == CipherAlgorithm.DUKPT) {
            Logger2.b("Not support dukpt");
            return -2;
        }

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

        byte[] pinBlock = ByteUtils2.e(text.substring(text.length() - 13, text.length() - 1));
        System.arraycopy(pinBlock, 0, data, 2, 6);
        int retVal = externalPinpad.inputOnlinePin(x, algorithm, y, mode, data, size, inputCallback);
        Logger2.a("inputPinExt {}", retVal);
        return retVal;
    }

    @Override
    public boolean isBusy() {
        try {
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

    @Override
    public boolean cancelPinInput() {
        try {
            stopPinInput();
            if (callback != null) {
                callback.onResult(-7004);
                callback = null;
            }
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
                    if (signature.length < 9 || dataLen < 9) {
                        return null;
                    }
                    if (signature.length < dataLen) {
                        return null;
                    }
                    rawmacData = Arrays.copyOfRange(signature, 0, dataLen);
                    macOffset = rawmacData.length - 9;
                    macData = Arrays.copyOfRange(rawmacData, macOffset, (rawmacData.length - 1));
                    break;
                case AES:
                    rawmacData = Arrays.copyOfRange(signature, 0, dataLen);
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

            byte[] encryptData = encryptKey(keyIndex, KeyUsage.TDKEY, macData, macData.length, CryptoDirection.ENCRYPT);
            if (encryptData == null) {
                return null;
            }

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
        if (algorithmModeEnum == null) {
            return;
        }
        algorithm = algorithmModeEnum;
    }

    @Override
    public void setCallback(final BlockMode cipherModeEnum) {
        if (cipherModeEnum == null) {
            return;
        }
        cipherMode = cipherModeEnum;
    }

    @Override
    public void setPublicKey(final byte[] iv) {
        if (iv == null) {
            return;
        }
        this.iv = iv;
    }

    @Override
    public void setRandomMode(final PinRandomMode mode) {
        if (mode == null) {
            return;
        }
        this.randomMode = mode;
    }

    @Override
    public void setLayout(final PinEditKey editKey) {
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

    @Override
    public void setVisibility(final PinVisibility visibility) {
        if (visibility == null) {
            return;
        }
        this.displayMode = visibility;
    }

    @Override
    public void setViewMode(final PinViewMode viewMode) {
        if (viewMode == null) {
            return;
        }
        this.keyStore = viewMode;
    }

    @Override
    public void setFont(final KeyCipher2 font) {
        if (font != null) {
            this.dukptAlgorithm = font;
        }
    }
    //endregion

    //region DukptClass
    @Override
    public void getPublicKey(final DukptAesKeyType keyType) {
        this.dukptKeyType = keyType;
    }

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

            int DUKPTKeyGroup = (dukptKeyIdx < 10) ? 0 : 1;
            int DUKPTKeyIdx = (dukptKeyIdx < 10) ? dukptKeyIdx : dukptKeyIdx - 10;
            int ksnLen = 10;
            if (dukptAlgorithm == KeyCipher2.AES) {
                ksnLen = 12;
            }

            byte[] termSnNew = new byte[ksnLen];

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
                result = DukptCrypto.injectAesDukptKey(DUKPTKeyGroup, DUKPTKeyIdx, keyType, data, dataLen, ksn, dukptKeyType);
            } else {
                Ddi.ddi_dukpt_open();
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

    @Override
    public int loadMasterKey(final int dukptKeyIdx, int decKeyIdx, final KeyUsage keyUsage, final DerivationKeyType keyType, final CryptoDirection decryptDirec, final byte[] data, final byte[] ksn) {
        if (dukptKeyIdx < 0 || keyType == null || decKeyIdx < 0 || data == null || ksn == null || decryptDirec == null) {
            return -2;
        }
        try {
            int keyLen = data.length;
            Logger2.a("dukptKeyIdx:{} decKeyIdx:{} DukptKeyTypeEnum:{} keyLen:{}", dukptKeyIdx, decKeyIdx, keyType, keyLen);
            Logger2.a("WorkKeyTypeEnum:{} CalcModeEnum:{} KSN:{}", keyUsage, decryptDirec, ByteUtils2.j(ksn));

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

            if (keyUsage != null) {
                algorithm[2] = 0x01;
                KeyManager2.KeyManagerSession lSession = new KeyManager2.KeyManagerSession();
                KeyEntryHolder.KeyEntry key = lSession.findKey(decKeyIdx);
                lSession.close();
                if (key == null) {
                    return -7001;
                }

                decKeyIdx = (keyUsage == KeyUsage.MACKEY) ? key.getMacIndex() : (keyUsage == KeyUsage.TDKEY) ? key.getTdkIndex() : (keyUsage == KeyUsage.PINKEY) ? key.getPinIndex() : key.getDataIndex();
                Logger2.a("realIdx {}", decKeyIdx);
            }
            byte[] decKeyIndex = ByteUtils2.d(decKeyIdx);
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

    @Override
    public void setTimeout(final int dukptKeyIdx) {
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
            if (dukptAlgorithm == KeyCipher2.AES) {
                DukptCrypto.selectDukptKey(dukptKeyIdx);
                return;
            }
            int DUKPTKeyGroup = (dukptKeyIdx < 10) ? 0 : 1;
            int DUKPTKeyIdx = (dukptKeyIdx < 10) ? dukptKeyIdx : dukptKeyIdx - 10;
            Ddi.ddi_dukpt_open();
            Ddi.ddi_dukpt_add_ksncnt(DUKPTKeyGroup, DUKPTKeyIdx, (byte) 1);
            Ddi.ddi_dukpt_close();

        } catch (final Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] readKeyInfo(final int dukptKeyIdx) {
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

    @Override
    public byte[] getPinBlock(final int keyIndex, final MessageDirection direction, final byte[] data, final int dataLen) {
        return getEncryptedPin(keyIndex, direction, data, dataLen, SimpleBlockMode.ECB, null);
    }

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
            int DUKPTKeyGroup = (keyIndex < 10) ? 0 : 1;
            int DUKPTKeyIdx = (keyIndex < 10) ? keyIndex : keyIndex - 10;

            int resultLen = ((dataLen + 7) / 8) * 8;
            byte[] result = new byte[resultLen];
            byte[] finalBlockData = new byte[((dataLen + 7) / 8) * 8];
            System.arraycopy(data, 0, finalBlockData, 0, dataLen);
            Ddi.ddi_dukpt_open();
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
    //endregion

    interface PinCallback {
        void onSendKey(byte key);
        void onResult(int retCode);
    }

}
