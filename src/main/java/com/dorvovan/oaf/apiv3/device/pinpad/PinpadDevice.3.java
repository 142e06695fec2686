package com.dorvovan.oaf.apiv3.device.pinpad;

import com.dorvovan.common.ByteArrayBuilder;
import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.oaf.apiv3.DeviceSupport;
import com.dorvovan.oaf.apiv3.device.serialport.SerialConfig;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.pincontrol.PinControl;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

class PinpadDevice implements PinpadController {

    private PinControl pinControl = null;
    private Timer timer;
    private boolean initialized;
    // true: inject master keys through ddi_innerkey_update_mk
    private boolean useMkUpdate = false;
    private CipherAlgorithm algorithm = CipherAlgorithm.DES;
    private KeyAlgorithm keyAlgorithm = KeyAlgorithm.DES;
    private PinRandomMode randomMode;
    private PinEditKey editKey;
    private ByteArrayBuilder pinBuffer;
    private PinVisibility displayMode;
    private BlockMode cipherMode = BlockMode.ECB;
    private byte[] iv;
    private PinpadType keyCount0;
    private PinPadManager externalPinpad;
    private CommPort commChannel = null;
    private PinCallback callback;
    private int keyCount = 0;

    interface PinCallback {
        void onResult(int code);

        void onSendKey(byte key);
    }

    private int ddiInnerKeyCalcMac(CipherMode cipherMode, int keyIdx, KeyUsage usage, byte[] data, byte[] out) {
        int ddiMode;
        int[] wlen = new int[1];
        byte[] inData = new byte[data.length + 64];
        int ret;

        switch (cipherMode) {
            case ECB:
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

        KeyStorage.KeyManagerSession session = new KeyStorage.KeyManagerSession();
        KeyRecords.KeyEntry mk = session.findMasterKey(keyIdx);
        session.close();
        if (mk == null) {
            return -1;
        }
        int readIdx = usage == KeyUsage.MACKEY ? mk.macKeyIndex()
                : (usage == KeyUsage.TDKEY ? mk.tdKeyIndex()
                : (usage == KeyUsage.PINKEY ? mk.pinKeyIndex() : mk.dataKeyIndex()));
        Logger2.debug("readIdx {}", readIdx);
        byte[] readIdxData = ByteUtils2.intToBytes(readIdx);
        byte[] dataLen = ByteUtils2.intToBytes(data.length);
        System.arraycopy(readIdxData, 0, inData, 5, 4);
        System.arraycopy(dataLen, 0, inData, 9, 4);
        System.arraycopy(data, 0, inData, 13, data.length);
        Ddi.ddi_innerkey_open();
        ret = Ddi.ddi_innerkey_ioctl_for_java(9, 13 + data.length, inData, wlen, out);
        Ddi.ddi_innerkey_close();
        Logger2.debug("ddi_innerkey_ioctl_for_java ret:{} wlen:{}", ret, wlen[0]);
        return ret;
    }

    private int setDisplayView(final int[] pinLengths, int timeoutSeconds, final PinCallback pinCallback) {
        try {
            Logger2.debug("call inputPin, timeout:{}", timeoutSeconds);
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

    private byte[] computeCbcMac(int keyIdx, byte[] data) {
        if (data == null) {
            return null;
        } else {
            if (this.keyCount0 != PinpadType.EXTERNAL) {
                byte[] macResult = new byte[8];
                int ret = this.ddiInnerKeyCalcMac(CipherMode.X919, keyIdx, KeyUsage.MACKEY, data, macResult);
                Logger2.debug("ddi_innerkey_ioctl_calc_mac x919 ret:{}", ret);
                if (ret == 0) {
                    return macResult;
                }

                // software fallback when the key module can't compute the MAC itself
                int paddedLen = (data.length + 7) / 8 * 8;
                byte[] alignedData = new byte[paddedLen];
                System.arraycopy(data, 0, alignedData, 0, data.length);
                Logger2.debug("x919 srcData \n{}", new Object[]{ByteUtils2.toHexDump(alignedData)});
                byte[] initialVector = new byte[8];

                for (int i = 0; i < paddedLen / 8; ++i) {
                    int offset = i * 8;
                    byte[] block = Arrays.copyOfRange(alignedData, offset, offset + 8);
                    byte[] xorResult = ByteUtils2.xor8(initialVector, block);
                    if (xorResult == null) {
                        return null;
                    }

                    Arrays.fill(initialVector, (byte) 0);
                    byte[] encryptResult = this.processCipherWithKey(keyIdx, KeyUsage.MACKEY, xorResult, xorResult.length, KeyScope.KEY_FIRST, CryptoDirection.ENCRYPT);
                    if (encryptResult == null) {
                        return null;
                    }

                    initialVector = encryptResult;
                }
                KeyUsage usage = KeyUsage.MACKEY;
                byte[] finalResult;
                finalResult = this.processCipherWithKey(keyIdx, usage, initialVector, initialVector.length, KeyScope.KEY_LAST, CryptoDirection.DECRYPT);
                if (finalResult != null) {
                    finalResult = this.processCipherWithKey(keyIdx, usage, finalResult, finalResult.length, KeyScope.KEY_FIRST, CryptoDirection.ENCRYPT);
                }
                Logger2.debug("cbc {}", new Object[]{ByteUtils2.toHexString(finalResult)});
                return finalResult;
            } else {
                int paddedLen = (data.length + 7) / 8 * 8;
                byte[] alignedData = new byte[paddedLen];
                System.arraycopy(data, 0, alignedData, 0, data.length);
                Logger2.debug("E919 srcData \n{}", new Object[]{ByteUtils2.toHexString(alignedData)});
                return this.externalPinpad.calcMacE919(keyIdx, KeyUsage.MACKEY, alignedData, paddedLen);
            }
        }
    }

    private byte[] computeEcbMac16(int keyIdx, byte[] data) {
        if (data == null) {
            return null;
        } else {
            int paddedLen = (data.length + 15) / 16 * 16;
            byte[] alignedData = new byte[paddedLen];
            System.arraycopy(data, 0, alignedData, 0, data.length);
            Logger2.debug("ecb srcData \n{}", new Object[]{ByteUtils2.toHexDump(alignedData)});
            byte[] blockResult = new byte[16];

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
            encrypted = this.encryptKey(keyIdx, KeyUsage.MACKEY, blockResult, 16, CryptoDirection.ENCRYPT);
            if (encrypted == null) {
                return null;
            } else {
                Logger2.debug("last 16 byte encrypt {}", new Object[]{ByteUtils2.toHexString(encrypted)});
                byte[] lastBlock = Arrays.copyOfRange(encrypted, 0, 8);
                Logger2.debug("ecb {}", new Object[]{ByteUtils2.toHexString(lastBlock)});
                return lastBlock;
            }
        }
    }

    private byte[] computeEcbMac(int keyIdx, byte[] rawData, KeyScope scope) {
        if (rawData == null) {
            return null;
        } else {
            int paddedLen = (rawData.length + 7) / 8 * 8;
            byte[] paddedData = new byte[paddedLen];
            System.arraycopy(rawData, 0, paddedData, 0, rawData.length);
            Logger2.debug("ecb srcData \n{}", new Object[]{ByteUtils2.toHexDump(paddedData)});
            byte[] xorResult = new byte[8];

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
            encrypted = this.processCipherWithKey(keyIdx, KeyUsage.MACKEY, xorResult, 8, scope, CryptoDirection.ENCRYPT);
            if (encrypted == null) {
                return null;
            } else {
                Logger2.debug("ecb {}", new Object[]{ByteUtils2.toHexString(encrypted)});
                return encrypted;
            }
        }
    }

    private byte[] aesCrypt(int keyIdx, KeyUsage usage, byte[] rawData, int dataLen, CryptoDirection direction) {
        if (this.keyCount0 == PinpadType.EXTERNAL) {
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
                    int paddedLen = (dataLen + 7) / 8 * 8;
                    byte[] paddedData = new byte[paddedLen];
                    System.arraycopy(rawData, 0, paddedData, 0, dataLen);
                    KeyStorage.KeyManagerSession session = new KeyStorage.KeyManagerSession();
                    KeyRecords.KeyEntry mk = session.findMasterKey(keyIdx);
                    session.close();
                    if (mk == null) {
                        return null;
                    }
                    int realIdx = usage == KeyUsage.MACKEY ? mk.macKeyIndex()
                            : (usage == KeyUsage.TDKEY ? mk.tdKeyIndex()
                            : (usage == KeyUsage.PINKEY ? mk.pinKeyIndex() : mk.dataKeyIndex()));
                    Logger2.debug("realIdx {}", new Object[]{realIdx});
                    byte[] output = new byte[paddedLen];
                    if (this.iv == null || this.iv.length < 16) {
                        this.iv = new byte[16];
                        Arrays.fill(this.iv, (byte) 0);
                    }

                    int result;
                    Ddi.ddi_innerkey_open();
                    Logger2.debug("fixData {}", new Object[]{ByteUtils2.toHexString(paddedData)});
                    if (direction == CryptoDirection.ENCRYPT) {
                        result = Ddi.ddi_innerkey_aes_encrypt(1, realIdx, (byte) this.cipherMode.ordinal(), this.iv, paddedData, paddedLen, output);
                    } else {
                        result = Ddi.ddi_innerkey_aes_decrypt(1, realIdx, 0, (byte) this.cipherMode.ordinal(), this.iv, paddedData, paddedLen, output);
                    }

                    Ddi.ddi_innerkey_close();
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

    @Override
    public int configure(PinpadType source) {
        if (source == null) {
            return -2;
        } else {
            this.initialized = false;
            this.randomMode = PinRandomMode.RANDOM;
            this.editKey = PinEditKey.CLEAR;
            this.displayMode = PinVisibility.INVISIBLE;
            this.keyCount0 = source;
            if (source == PinpadType.EXTERNAL && this.externalPinpad == null) {
                if (this.commChannel != null) {
                    this.externalPinpad = new PinPadManager(this.commChannel);
                } else {
                    this.externalPinpad = new PinPadManager();
                }
            }

            return 0;
        }
    }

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

    @Override
    public int openPort(int portNumber, SerialConfig config) {
        this.externalPinpad = new PinPadManager(portNumber, config);
        return 0;
    }

    @Override
    public int writeData(int keyIndex, byte[] keyData, int keyLength) {
        if (keyData != null && keyData.length > 0) {
            if (keyIndex >= 0 && keyLength >= 0) {
                if (keyIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT) {
                    return -7002;
                } else if (keyLength <= keyData.length && keyLength >= 8 && keyLength % 8 <= 0) {
                    int init;
                    if (this.keyCount0 == PinpadType.EXTERNAL) {
                        init = this.externalPinpad.updateMasterKey(keyIndex, Arrays.copyOf(keyData, keyLength));
                        Logger2.debug("writeMasterKey mKeyIdx = {} result = {}", keyIndex, init);
                        return init;
                    } else {
                        int ret;
                        KeyStorage.KeyManagerSession session;
                        try {
                            int ddiAlgorithm;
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

                                session = new KeyStorage.KeyManagerSession();
                                session.saveMasterKey(new KeyRecords.KeyEntry(keyIndex, keyIndex, 0));
                                session.close();
                                return 0;
                            } else {
                                if (this.algorithm != CipherAlgorithm.SM4) {
                                    ddiAlgorithm = keyLength == 8 ? 0 : 1;
                                    init = Ddi.ddi_innerkey_open();
                                    if (init != 0) {
                                        Logger2.debug("ddi_innerkey_open {}", init);
                                        return -1;
                                    }

                                    int ddiKeyIdx = KeyIndexUtil.getRealIndex(0, ddiAlgorithm, keyIndex);
                                    Logger2.debug("writeMKey mKeyIdx {} mKeyRealIdx {}", keyIndex, ddiKeyIdx);
                                    ret = Ddi.ddi_innerkey_inject(0, ddiKeyIdx, keyData);
                                    Ddi.ddi_innerkey_close();
                                    if (ret != 0) {
                                        return -1;
                                    }

                                    session = new KeyStorage.KeyManagerSession();
                                    session.saveMasterKey(new KeyRecords.KeyEntry(keyIndex, ddiKeyIdx, 0));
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
}
