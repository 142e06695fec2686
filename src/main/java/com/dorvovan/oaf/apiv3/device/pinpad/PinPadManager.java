/*
 * Drives an external PIN pad over a serial port. It loads master and working keys into the pad's
 * key slots, encrypts and decrypts data, computes MACs, runs online and offline PIN entry, writes
 * to the pad's screen, reads its serial number and captures a signature. One CommPort is shared by
 * two channels: an ExtPinPadComm for command frames and a FrameTransceiver for the signature
 * exchange. By default that CommPort is backed by Ddi serial calls using handle and serialConfig.
 * computeKeySlot maps runtime key indexes to device slots. PIN entry and signing send a request
 * and deliver their outcome later through a callback, and the signing flag tells cancel() which
 * channel to stop.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.DesUtil;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.ExtPinPadComm;
import com.dorvovan.external.FrameTransceiver;
import com.dorvovan.external.ResponseCallback;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.libpboc.EmvCore;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.oaf.apiv3.device.serialport.SerialConfig;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.Response2;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

/**
 * 加密外设处理
 */
class PinPadManager{

    //外置PinPad密钥区存放范围
    private final static int MIN_KEY_INDEX = 0;
    /**
     * Key-index checks across the class accept MIN_KEY_INDEX through MAX_KEY_INDEX inclusive,
     * which is 21 indexes. An out-of-range index is refused with -2 or null before any frame is
     * sent.
     */
    private final static int MAX_KEY_INDEX = 20;
    private static final int DEFAULT_TIMEOUT = 101;
    /**
     * Frame channel used only by sign() and, while signing is true, by cancel().
     */
    private FrameTransceiver signChannel;
    /**
     * Port handle passed to every Ddi call of the built-in CommPort. It is 0 unless the (int,
     * SerialConfig) constructor sets it.
     */
    private int handle;
    /**
     * True from a successful signature init until the signature callback runs or transceiveAsync
     * fails. cancel() reads it to choose between the signature channel and the command channel.
     */
    private boolean signing = false;

    /**
     * Accepted key lengths in bytes: single, double and triple length. Any other length is refused
     * with -2.
     */
    private static final int SINGLE_KEY_LENGTH = 8;
    private static final int DOUBLE_KEY_LENGTH = 16;
    private static final int TRIPLE_KEY_LENGTH = 24;
    /**
     * Settings handed to Ddi.openComPort, as the constructors fill them: type holds the baud rate,
     * status the parity code, code the data bits and length the stop bits.
     */
    private Response2 serialConfig = new Response2();
    /**
     * 默认密钥
     */
    private static final byte[] DEFAULT_KEY_BYTES = new byte[]{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};

    /**
     * Built-in CommPort that forwards to Ddi serial calls on handle. The CommPort constructor can
     * replace it, and protocol and signChannel are both built on whichever instance is in place.
     */
    private CommPort comm = new CommPort() {
        @Override
        public int available() {
            // available() opens the port with the current handle and serialConfig and returns
            // Ddi's result code.
            Logger2.debug("mCon =  {}", handle);
            return Ddi.openComPort(handle, serialConfig);
        }

        @Override
        public int write(byte[] data, int len) {
            return Ddi.ddi_com_write(handle, data, len);
        }

        @Override
        public int read(byte[] data, int len) {
            Logger2.debug("len:{}", len);
            // Ddi's -1 becomes 0 bytes read, any other non-positive result (including 0) becomes
            // -1, and a positive count passes through. For example, 0 gives -1, -1 gives 0, and 12
            // stays 12.
            int dlen = Ddi.ddi_com_read(handle, data, len);
            if (dlen == -1) {
                return 0;
            } else if (dlen <= 0) {

                return -1;
            } else {

                return dlen;
            }
        }

        @Override
        public void close() {
            // close() only clears the port buffer; the port stays open.
            Logger2.debug("clear buffer");
            Ddi.ddi_com_clear(handle);
        }

        @Override
        public void flush() {
            // flush() is the call that actually closes the port.
            Ddi.ddi_com_close(handle);
        }
    };

    /**
     * Defaults are 38400 baud, status 0 (the code the third constructor uses for parity 'n'), 8
     * data bits, 1 stop bit and handle 0.
     */
    private void initSerialDefaults() {

        serialConfig.setType(38400);

        serialConfig.setStatus(0);

        serialConfig.setCode(8);

        serialConfig.setLength(1);

        handle = 0;

    }

    /**
     * Builds both channels over the built-in Ddi port with the default serial settings.
     */
    PinPadManager() {
        initSerialDefaults();
        protocol = new ExtPinPadComm(comm);
        signChannel = new FrameTransceiver(comm);
    }

    /**
     * A null argument keeps the built-in port. initSerialDefaults is not called here, so
     * serialConfig stays a fresh Response2 and handle stays 0.
     */
    PinPadManager(CommPort comm) {
        if (comm != null) {
            this.comm = comm;
        }
        protocol = new ExtPinPadComm(this.comm);
        signChannel = new FrameTransceiver(this.comm);
    }

    /**
     * Parity 'e' maps to status 2, 'n' to 0, and every other character to 1. A null config falls
     * back to initSerialDefaults, but the given handle is still used because it is assigned after
     * the branch.
     */
    PinPadManager(int handle, SerialConfig serialConfig) {
        if (serialConfig == null) {
            initSerialDefaults();
        } else {
            this.serialConfig.setType(serialConfig.getBaudRate());
            switch (serialConfig.getParity()) {
                case 'e': // even
                    this.serialConfig.setStatus(2);
                    break;
                case 'n': // none
                    this.serialConfig.setStatus(0);
                    break;
                default:
                    this.serialConfig.setStatus(1);
                    break;
            }
            this.serialConfig.setCode(serialConfig.getDataBits());
            this.serialConfig.setLength(serialConfig.getStopBits());
        }
        this.handle = handle;
        protocol = new ExtPinPadComm(comm);
        signChannel = new FrameTransceiver(comm);
    }

    /**
     * Command-frame channel for every operation except signing; every constructor assigns it.
     */
    private ExtPinPadComm protocol;


    /**
     * 获取存储密钥的nvram索引号
     * <p>
     *
     * @param runtimeKeyIndex 0~20
     * @param type            PINKEY/MACKEY/TDKEY/ENCRYPTIONKEY
     * @param isTpkLger16     是否双倍长或三倍长密钥
     * @return nvram索引号，不支持的类型返回-2
     */
    private int computeKeySlot(int runtimeKeyIndex, KeyUsage type, boolean isTpkLger16) {
        // Double and triple keys use base 0x37, single keys base 0xA1. Each runtime index owns
        // four consecutive slots in the order MAC, PIN, TD, encryption. Example: index 2 as PINKEY
        // with double length gives 0x37 + 8 + 1 = 64, and single length gives 0xA1 + 9 = 170.
        // Index 20 reaches 138 or 244, so results fit one unsigned byte.
        int nvramKeyIdx = isTpkLger16 ? 0x36 + 1 : 0xA0 + 1;
        if (type == KeyUsage.PINKEY) {
            nvramKeyIdx += runtimeKeyIndex * 4 + 1;
            Logger2.debug("Tmk {}, wKey is tpk,idx {}", runtimeKeyIndex, nvramKeyIdx);
        } else if (type == KeyUsage.MACKEY) {
            nvramKeyIdx += runtimeKeyIndex * 4;
            Logger2.debug("Tmk {}, wKey is tak,idx {}", runtimeKeyIndex, nvramKeyIdx);
        } else if (type == KeyUsage.TDKEY) {
            nvramKeyIdx += runtimeKeyIndex * 4 + 2;
            Logger2.debug("Tmk {}, wKey is tdk,idx {}", runtimeKeyIndex, nvramKeyIdx);
        } else if (type == KeyUsage.ENCRYPTIONKEY) {
            nvramKeyIdx += runtimeKeyIndex * 4 + 3;
            Logger2.debug("Tmk {}, wKey is enk,idx {}", runtimeKeyIndex, nvramKeyIdx);
        } else {
            Logger2.debug("Not support update {}", type);
            // Any other usage yields -2 instead of a slot.
            return -2;
        }
        return nvramKeyIdx;
    }

    /**
     * 主密钥写
     *
     * @param mkeyIdx 主密钥索引
     * @param encMk   主密钥
     * @return 0成功，非0错误码
     */
    int updateMasterKey(int mkeyIdx, byte[] encMk) {

        // Two frames are sent: a mode frame of nine 0xFF bytes, then the key frame. The 128-byte
        // buffer covers the 9-byte mode block and at most 1 + 24 key bytes.
        byte buf[] = new byte[128];

        if (mkeyIdx > MAX_KEY_INDEX || mkeyIdx < MIN_KEY_INDEX) {
            Logger2.debug("mKeyIdx err {}", mkeyIdx);
            return -2;
        }

        if (encMk == null) {
            Logger2.debug("mk null");
            return -2;
        }
        if (encMk.length != SINGLE_KEY_LENGTH && encMk.length != DOUBLE_KEY_LENGTH && encMk.length != TRIPLE_KEY_LENGTH) {
            Logger2.debug("mk len err {}", encMk.length);
            return -2;
        }

        //加密模式,中间密钥全0xFF
        Arrays.fill(buf, 0, 9, (byte) 0xFF);
        //UPDATE_MK_MODE
        int ret = protocol.exchangeFrame((byte) 0x12, (byte) 0xEE, Arrays.copyOf(buf, 9),
                null, 10);
        Logger2.debug("UPDATE_MK_MODE {}", ret);
        // A failed mode frame returns its code here, so the key frame is never sent.
        if (ret != 0) {
            return ret;
        }

        //更新密钥或密钥分量
        buf[0] = encMk.length == 8 ? (byte) (mkeyIdx & 0xFF) : (byte) (0x67 + mkeyIdx);
        // The slot byte precedes the key. A single-length key goes to mkeyIdx itself; longer keys
        // go to 0x67 + mkeyIdx. For example, index 3 with a 16-byte key gives slot 0x6A and a
        // 17-byte frame.
        System.arraycopy(encMk, 0, buf, 1, encMk.length);

        //UPDATE_MK
        ret = protocol.exchangeFrame((byte) 0x12, (byte) 0xFB, Arrays.copyOf(buf, encMk.length + 1), null, 10);
        // 0 here means both the mode frame and the key frame succeeded.
        Logger2.debug("UPDATE_MK {}", ret);
        return ret;
    }

    /**
     * 主密钥明文写
     *
     * @param mkeyIdx 主密钥索引
     * @param tmk     主密钥明文
     * @return 0成功，非0错误码
     */
    int loadClearMasterKey(int mkeyIdx, byte[] tmk) {

        // The frames match updateMasterKey except for the first byte of the mode block.
        byte buf[] = new byte[128];

        if (mkeyIdx > MAX_KEY_INDEX || mkeyIdx < MIN_KEY_INDEX) {
            Logger2.debug("mKeyIdx err {}", mkeyIdx);
            return -2;
        }

        if (tmk == null) {
            Logger2.debug("mk null");
            return -2;
        }
        if (tmk.length != SINGLE_KEY_LENGTH && tmk.length != DOUBLE_KEY_LENGTH && tmk.length != TRIPLE_KEY_LENGTH) {
            Logger2.debug("mk len err {}", tmk.length);
            return -2;
        }

        // This is the only difference from updateMasterKey's mode frame: byte 0 is 0x03, and bytes
        // 1 to 8 are 0xFF.
        buf[0] = (byte) 0x03;
        Arrays.fill(buf, 1, 9, (byte) 0xFF);
        //UPDATE_MK_MODE
        int ret = protocol.exchangeFrame((byte) 0x12, (byte) 0xEE, Arrays.copyOf(buf, 9),
                null, 10);
        Logger2.debug("UPDATE_MK_MODE {}", ret);
        if (ret != 0) {
            return ret;
        }

        //更新明文密钥或密钥分量
        buf[0] = tmk.length == 8 ? (byte) (mkeyIdx & 0xFF) : (byte) (0x67 + mkeyIdx);
        // Same slot rule as updateMasterKey: a single-length key uses the plain index, longer keys
        // use 0x67 + index.
        System.arraycopy(tmk, 0, buf, 1, tmk.length);

        //UPDATE_MK
        ret = protocol.exchangeFrame((byte) 0x12, (byte) 0xFB, Arrays.copyOf(buf, tmk.length + 1),
                null, 10);
        Logger2.debug("UPDATE_MK {}", ret);
        return ret;
    }

    /**
     * 密文主密钥写
     *
     * @param mkeyIdx 主密钥索引
     * @param cipherText cipherText为key的加密密文key
     * @param keyLen 解密cipherText所用的密钥索引 0~20
     * @param encryptedKeyAlgo  key加密使用的算法
     * @return 0成功，非0错误码
     */
    int loadEncryptedMasterKey(int mkeyIdx, byte[] cipherText, int keyLen, CipherAlgorithm encryptedKeyAlgo) {


        // keyLen is range-checked as a key index because it is passed to crypt as the index of the
        // decrypting key.
        if (mkeyIdx > MAX_KEY_INDEX || mkeyIdx < MIN_KEY_INDEX || keyLen > MAX_KEY_INDEX
                || keyLen < MIN_KEY_INDEX) {
            Logger2.error("mk idx err");
            return -2;
        }

        if (cipherText == null) {
            Logger2.debug("mk cipher null");
            return -2;
        }

        //先按指定算法解密得到明文主密钥
        byte[] decMk = crypt(keyLen, cipherText, cipherText.length,
                encryptedKeyAlgo, CryptoDirection.DECRYPT);
        // crypt decrypts with slot keyLen + 103. Since 0x67 = 103, this is the slot
        // updateMasterKey uses for double- and triple-length master keys. Any crypt failure
        // becomes -1.
        if (null == decMk) {
            return -1;
        }

        // crypt returns exactly cipherText.length bytes, so cipherText must be 8, 16 or 24 bytes
        // long, or updateMasterKey returns -2.
        return updateMasterKey(mkeyIdx, decMk);

    }

    /**
     * 工作密钥写
     *
     * @param wkeyIdx 密钥索引 0~20
     * @param type key的用途，见{@link KeyUsage}
     * @param key 工作密钥数据
     * @param tdesAlgo key算法
     * @return 0成功，非0错误码
     */
    int workKeyCrypt(int wkeyIdx, KeyUsage type, byte[] key, CipherAlgorithm tdesAlgo) {

        // Two frames are built in one reused buffer: a decrypt frame carrying the key twice, then
        // an update frame naming the slot twice. offset tracks the write position across the
        // variable-length fields.
        int offset = 0;
        byte[] buf = new byte[128];

        if (wkeyIdx > MAX_KEY_INDEX || wkeyIdx < MIN_KEY_INDEX) {
            Logger2.debug("mKeyIdx err {}", wkeyIdx);
            return -2;
        }

        if (key == null) {
            Logger2.debug("wk null");
            return -2;
        }

        int kLen = key.length;
        if (kLen != SINGLE_KEY_LENGTH && kLen != DOUBLE_KEY_LENGTH && kLen != TRIPLE_KEY_LENGTH) {
            Logger2.debug("wk len err {}", kLen);
            return -2;
        }

        // SM4 needs exactly 16 bytes and a four-byte prefix. The prefix ends in 0x20 here and 0x21
        // in the update frame.
        if (CipherAlgorithm.SM4 == tdesAlgo) {
            if (kLen != DOUBLE_KEY_LENGTH) {
                Logger2.debug("wk len err {}", kLen);
                return -2;
            }
            buf[offset++] = 0x01;
            buf[offset++] = 0x11;
            buf[offset++] = 0x10;
            //外置PinPad
            buf[offset++] = (byte) 0x20;
        }

        //判断是否双倍长密钥
        boolean isLger16 = kLen == DOUBLE_KEY_LENGTH || kLen == TRIPLE_KEY_LENGTH;
        //计算索引
        int nvramKeyIdx = computeKeySlot(wkeyIdx, type, isLger16);

        //发送密钥长度及密文
        buf[offset++] = key.length == SINGLE_KEY_LENGTH ? (byte) (wkeyIdx & 0xFF) : (byte) (0x67 + wkeyIdx);
        // Each key entry is a slot byte (same rule as for master keys), a length byte and the key
        // bytes. The slot for the later update frame comes from computeKeySlot, using the
        // double-length base for 16- and 24-byte keys.
        buf[offset++] = (byte) kLen;
        System.arraycopy(key, 0, buf, offset, kLen);
        offset += kLen;

        //长度字节后跟全0的数据块
        if (CipherAlgorithm.SM4 == tdesAlgo) {
            // Writes length byte 0x10 for SM4 or 0x08 otherwise, followed by that many zero bytes
            // still zero from the fresh buffer; hence offset advances by 17 or 9.
            buf[offset] = 0x10;
            offset += 17;
        } else {
            buf[offset] = 0x08;
            offset += 9;
        }

        // 0x2A closes the first entry. The second entry repeats the key and ends with 0x2B.
        buf[offset++] = (byte) 0x2A;

        buf[offset++] = key.length == SINGLE_KEY_LENGTH ? (byte) (wkeyIdx & 0xFF) : (byte) (0x67 + wkeyIdx);
        buf[offset++] = (byte) kLen;
        System.arraycopy(key, 0, buf, offset, kLen);
        offset += kLen;

        if (CipherAlgorithm.SM4 == tdesAlgo) {
            buf[offset] = 0x10;
            offset += 17;
        } else {
            buf[offset] = 0x08;
            offset += 9;
        }
        buf[offset++] = 0x2B;
        // Frame sizes: a 16-byte DES key gives 2 * (1 + 1 + 16 + 9 + 1) = 56 bytes. An SM4 key
        // gives 4 + 2 * 36 = 76 bytes. A 24-byte key gives 72 bytes. All fit in 128.
        int ret;
        //DECRYPT_WK
        if (CipherAlgorithm.SM4 == tdesAlgo) {
            // SM4 uses command 0x15/0xDC and other algorithms use 0x12/0xF9. A nonzero result
            // returns before the slot update is attempted.
            ret = protocol.exchangeFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(buf, offset), null,
                    10);
        } else {
            ret = protocol.exchangeFrame((byte) 0x12, (byte) 0xF9, Arrays.copyOf(buf, offset), null,
                    10);
        }
        Logger2.debug("DECRYPT_WK {}", ret);
        if (ret != 0) {
            return ret;
        }

        // Zeroing the buffer and resetting offset lets the update frame reuse it with no key bytes
        // left behind.
        Arrays.fill(buf, (byte) 0x00);
        offset = 0;

        //SM4算法
        if (CipherAlgorithm.SM4 == tdesAlgo) {
            buf[offset++] = 0x01;
            buf[offset++] = 0x11;
            buf[offset++] = 0x10;
            //外置PinPad
            buf[offset++] = (byte) 0x21;
        }

        // The update body is 0x2A followed by the computed slot, written twice.
        buf[offset++] = (byte) 0x2A;
        buf[offset++] = (byte) nvramKeyIdx;

        buf[offset++] = (byte) 0x2A;
        buf[offset++] = (byte) nvramKeyIdx;
        //UPDATE_WK
        if (CipherAlgorithm.SM4 == tdesAlgo) {
            // The SM4 update goes through exchangeFrameData with timeout 1000; the others use
            // exchangeFrame with timeout 30.
            ret = protocol.exchangeFrameData((byte) 0x15, (byte) 0xDC, Arrays.copyOf(buf, offset), null,
                    1000);
        } else {
            ret = protocol.exchangeFrame((byte) 0x12, (byte) 0xF8, Arrays.copyOf(buf, offset), null,
                    30);
        }

        Logger2.debug("UPDATE_WK {}", ret);
        return ret;
    }

    /**
     * 外置pinpad用运行时密钥加解密
     *
     * @param keyIndex   0~20
     * @param type       密钥类型 {@link KeyUsage}
     * @param data       待处理数据
     * @param dataLength data的长度
     * @param keyScope   第一个8字节/第二个8字节/整个16字节
     * @param cryptoDirection     {@link CryptoDirection}
     * @return 结果数据，失败返回null
     */
    byte[] desWorkKeyCrypt(int keyIndex, KeyUsage type, byte[] data,
                           int dataLength, KeyScope keyScope, CryptoDirection cryptoDirection) {
        int ret;
        if (keyIndex > MAX_KEY_INDEX || keyIndex < MIN_KEY_INDEX) {
            Logger2.debug("mKeyIdx err {}", keyIndex);
            return null;
        }

        if (data == null) {
            Logger2.debug("data null");
            return null;
        }

        if (data.length < dataLength) {
            Logger2.debug("data.length < dataLen");
            return null;
        }

        // Only 4 + dataLength bytes of buf are sent. out holds one leading byte plus dataLength
        // result bytes, and the leading byte is dropped on return.
        byte[] buf = new byte[16 + dataLength];
        byte[] out = new byte[1 + dataLength];

        // Always uses the double-length slot base, so it addresses keys that workKeyCrypt stored
        // as 16 or 24 bytes.
        int nvramKeyIdx = computeKeySlot(keyIndex, type, true);

        // Option byte: 0x80 to encrypt or 0 to decrypt, ORed with 0x01 for the first 8 key bytes
        // or 0x02 for the last 8. Other scopes leave the low bits zero. For example, decrypt with
        // KEY_LAST gives 0x02.
        byte keyOpt = (cryptoDirection == CryptoDirection.ENCRYPT) ? (byte) 0x80 : 0;

        if (keyScope == KeyScope.KEY_FIRST) {
            //第一个8字节
            keyOpt |= 0x01;
        } else if (keyScope == KeyScope.KEY_LAST) {
            //第二个8字节
            keyOpt |= 0x02;
        }
        //外置PinPad算法ID
        buf[0] = keyOpt;
        // The header continues with the slot, 0x01 and 0x00, then the data from offset 4.
        buf[1] = (byte) nvramKeyIdx;
        buf[2] = 0x01;
        buf[3] = 0x00;
        System.arraycopy(data, 0, buf, 4, dataLength);

        // Sent as sub-command 0x21 under 0x12/0xDD. Any nonzero result gives null.
        ret = protocol.exchangeExtFrame((byte) 0x12, (byte) 0xDD, (byte) 0x21,
                Arrays.copyOf(buf, 4 + dataLength), 30, out);
        if (ret != 0) {
            Logger2.debug("desByWorkKey {}", ret);
            return null;
        }
        return Arrays.copyOfRange(out, 1, out.length);
    }

    /**
     * Sends the slot byte plus data under 0x15/0xDD with sub-command 0x22 and returns the 8 bytes
     * after the reply's first byte. Returns null on a bad index, null data, short data or a device
     * error.
     */
    byte[] calcMacE99(int keyIndex, KeyUsage type, byte[] data,
                             int dataLength) {

        byte[] outData = null;
        Logger2.debug("External Pinpad calcMacE99 keyIndex:{}", keyIndex);
        if (keyIndex > MAX_KEY_INDEX || keyIndex < MIN_KEY_INDEX) {
            Logger2.debug("mKeyIdx err {}", keyIndex);
            return outData;
        }

        if (data == null) {
            Logger2.debug("data null");
            return outData;
        }

        if (data.length < dataLength) {
            Logger2.debug("data.length < dataLen");
            return outData;
        }

        // out is 9 bytes: one leading byte followed by an 8-byte MAC.
        byte[] buf = new byte[16 + dataLength];
        byte[] out = new byte[9];

        int nvramKeyIdx = computeKeySlot(keyIndex, type, true);

        //外置PinPad产生MAC可用算法ID
        buf[0] = (byte) nvramKeyIdx;
        //需要计算MAC的数据
        System.arraycopy(data, 0, buf, 1, dataLength);
        int ret = protocol.exchangeExtFrame((byte) 0x15, (byte) 0xDD, (byte) 0x22,
                Arrays.copyOf(buf, 1 + dataLength), 30, out);
        Logger2.debug("calcMacE99 ret:{} outData:{}", ret, ByteUtils2.toHexString(out));
        if (ret != 0) {
            return outData;
        }
        outData = Arrays.copyOfRange(out, 1, out.length);
        return outData;
    }

    /**
     * Same frame and reply layout as calcMacE99, but with sub-command 0x26 instead of 0x22.
     */
    byte[] calcMacE919(int keyIndex, KeyUsage type, byte[] data,
                             int dataLength) {

        byte[] outData = null;
        Logger2.debug("External Pinpad calcMacE919 keyIndex:{}", keyIndex);
        if (keyIndex > MAX_KEY_INDEX || keyIndex < MIN_KEY_INDEX) {
            Logger2.debug("mKeyIdx err {}", keyIndex);
            return outData;
        }

        if (data == null) {
            Logger2.debug("data null");
            return outData;
        }

        if (data.length < dataLength) {
            Logger2.debug("data.length < dataLen");
            return outData;
        }

        byte[] buf = new byte[16 + dataLength];
        byte[] out = new byte[9];

        int nvramKeyIdx = computeKeySlot(keyIndex, type, true);

        //外置PinPad产生MAC可用算法ID
        buf[0] = (byte) nvramKeyIdx;
        //需要计算MAC的数据
        System.arraycopy(data, 0, buf, 1, dataLength);
        int ret = protocol.exchangeExtFrame((byte) 0x15, (byte) 0xDD, (byte) 0x26,
                Arrays.copyOf(buf, 1 + dataLength), 30, out);
        Logger2.debug("calcMacE919 ret:{}", ret);
        if (ret != 0) {
            return outData;
        }
        outData = Arrays.copyOfRange(out, 1, out.length);
        return outData;
    }

    /**
     * 外置pinpad用运行时密钥加解密
     *
     * @param keyIndex   0~20
     * @param type       密钥类型 {@link KeyUsage}
     * @param data       待处理数据
     * @param dataLen data的长度
     * @param direction     {@link CryptoDirection}
     * @return outData
     */
    byte[] sm4WorkKeyCrypt(int keyIndex, KeyUsage type, byte[] data,
                                  int dataLen, CryptoDirection direction) {

        // Unlike crypt, this sends data as given, without padding, and the result skips a 5-byte
        // reply header.
        byte[] outData = null;
        int ret;
        if (keyIndex > MAX_KEY_INDEX || keyIndex < MIN_KEY_INDEX) {
            Logger2.debug("mKeyIdx err {}", keyIndex);
            return outData;
        }

        if (data == null) {
            Logger2.debug("data null");
            return outData;
        }

        if (data.length < dataLen) {
            Logger2.debug("data.length < dataLen");
            return outData;
        }

        byte[] buf = new byte[16 + dataLen];
        byte[] out = new byte[5 + dataLen];

        int nvramKeyIdx = computeKeySlot(keyIndex, type, true);

        // The direction flag is 1 to decrypt and 0 to encrypt, the reverse of desWorkKeyCrypt's
        // 0x80 encrypt bit.
        int eFlag = (direction == CryptoDirection.DECRYPT) ? 1 : 0;

        //外置PinPad算法ID
        buf[0] = 0x01;
        buf[1] = 0x11;
        buf[2] = 0x10;
        // The prefix ends in 0x26 here; crypt's SM4 branch uses 0x25 in the same position.
        buf[3] = 0x26;

        buf[4] = (byte) eFlag;
        buf[5] = (byte) nvramKeyIdx;
        buf[6] = 0x01;
        buf[7] = 0x10;
        System.arraycopy(data, 0, buf, 8, dataLen);

        ret = protocol.exchangeFrame((byte) 0x15, (byte) 0xDC,
                Arrays.copyOf(buf, 8 + dataLen), out,
                30);

        Logger2.debug("sm4ByWorkKey ret {}", ret);
        if (ret != 0) {
            return outData;
        }
        // out is 5 + dataLen bytes, so the returned array is exactly dataLen long.
        outData = Arrays.copyOfRange(out, 5, out.length);
        return outData;
    }
    /**
     *用密钥加解密
     *
     * @param keyIndex   0~20
     * @param data       不够8(SM4为16)的倍数的，内部补00补齐
     * @param dataLength data的长度
     * @param algorithm  {@link CipherAlgorithm}
     * @param direction     {@link CryptoDirection}
     * @return outData
     */
     byte[] crypt(int keyIndex, byte[] data, int dataLength,
                                CipherAlgorithm algorithm, CryptoDirection direction) {

        // Uses master-key slot keyIndex + 103. Data is zero-padded to the block size (16 bytes for
        // SM4, 8 for other algorithms) before sending.
        byte[] outData = null;
        int ret;
        if (keyIndex > MAX_KEY_INDEX || keyIndex < MIN_KEY_INDEX) {
            Logger2.debug("mKeyIdx err {}", keyIndex);
            return outData;
        }

        if (data == null) {
            Logger2.debug("data null");
            return outData;
        }

        if (data.length < dataLength) {
            Logger2.debug("data.length < dataLen");
            return outData;
        }

        //SM4补齐后的数据从第8字节开始存放，需预留足够空间
        byte[] buf = new byte[24 + dataLength];

        //外置密钥区密钥索引号
        int wKeyNO = keyIndex + 103;


        // buf has 24 spare bytes: enough for the 8-byte SM4 header plus up to 15 pad bytes, or the
        // 3-byte header plus up to 7. For example, 20 SM4 bytes pad to 32 and send 40 bytes; 20
        // DES bytes pad to 24 and send 27.
        if (CipherAlgorithm.SM4 == algorithm) {
            //数据位数不是16的倍数，不足的后面补0
            byte[] extSrcTemp = new byte[((dataLength + 15) / 16) * 16];
            System.arraycopy(data, 0, extSrcTemp, 0, dataLength);

            //外置PinPad算法ID
            buf[0] = 0x01;
            buf[1] = 0x11;
            buf[2] = 0x10;
            buf[3] = 0x25;

            // SM4 header: direction 1 to decrypt or 0 to encrypt, then the slot, 0x01 and 0x00,
            // with the padded data from offset 8.
            buf[4] = (byte) (direction == CryptoDirection.DECRYPT ? 1 : 0);
            buf[5] = (byte) wKeyNO;
            buf[6] = 0x01;
            buf[7] = 0x00;

            System.arraycopy(extSrcTemp, 0, buf, 8, extSrcTemp.length);

            // The reply buffer holds 4 header bytes, a status byte and dataLength result bytes.
            // The returned array is therefore dataLength long even when the data was padded.
            outData = new byte[4 + 1 + dataLength];
            ret = protocol.exchangeFrame((byte) 0x15, (byte) 0xDC,
                    Arrays.copyOf(buf, 8 + extSrcTemp.length), outData,
                    30);

        } else {
            //数据位数不是8的倍数，不足的后面补0
            byte[] bnSrcTemp = new byte[((dataLength + 7) / 8) * 8];
            System.arraycopy(data, 0, bnSrcTemp, 0, dataLength);

            buf[0] = 0x00;
            buf[1] = 0x01;
            buf[2] = (byte) wKeyNO;

            System.arraycopy(bnSrcTemp, 0, buf, 3, bnSrcTemp.length);

            //0x42解密，0x41加密
            byte mode = direction == CryptoDirection.DECRYPT ?
                    (byte) 0x42 : (byte) 0x41;
            // The reply is one status byte followed by dataLength result bytes.
            outData = new byte[1 + dataLength];
            ret = protocol.exchangeExtFrame((byte) 0x12, (byte) 0xDD, mode,
                    Arrays.copyOf(buf, 3 + bnSrcTemp.length),
                    30, outData);
        }
        //进行下偏移量的判断,如果是SM4算法，从第四个开始，其他算法从第0个开始
        int ifalg = algorithm == CipherAlgorithm.SM4 ? 4 : 0;
        // Success needs both a zero exchange result and a zero status byte, at index 4 for SM4 and
        // index 0 otherwise. The header up to and including the status byte is then stripped.
        if (ret != 0 || outData[ifalg] != (byte) 0x00) {
            Logger2.debug("desByWorkKey {}", ret);
            return null;
        }
        //进行下偏移量的判断,如果是SM4算法，从第五个开始，其他算法从第1个开始
        ifalg = algorithm == CipherAlgorithm.SM4 ? 5 : 1;
        outData = Arrays.copyOfRange(outData, ifalg, outData.length);
        return outData;
    }

    /**
     * @param keyIndex          0~20
     * @param algorithm         {@link CipherAlgorithm}
     * @param pinLenMin         最小PIN长度
     * @param pinLenMax         最大PIN长度
     * @param pan               8字节卡号数据
     * @param ppadTimeoutMin4       外置PinPad 超时
     * @param listener          输入结果回调
     * @return 0成功，非0错误码
     */
    int inputOnlinePin(int keyIndex, CipherAlgorithm algorithm, int pinLenMin,
                       int pinLenMax, byte[] pan, int ppadTimeoutMin4, final PinInputCallback listener) {

        byte random[] = new byte[8];
        byte buf[] = new byte[128];
        Random rand = new Random(System.currentTimeMillis());
        final PinInputCallback callback = listener;

        // Reply handler rules: a nonzero retCode goes to the listener with null, and a null
        // payload produces no callback at all. Status 0 becomes -7003. Status 1 returns 16 bytes
        // if the payload is longer than 16, else 8. Any other status reports 0 with null.
        final ResponseCallback pedCallBack = new ResponseCallback() {

            @Override
            public void onResult(int retCode, byte[] payload) {
                if (retCode != 0) {
                    callback.onInputResult(retCode, null);
                    return;
                }

                if (payload == null) {
                    return;
                }

                //根据实际返回报文验证
                switch (payload[0]) {
                    case 0:// 未输密码
                        Logger2.debug("PinPad_No_Pin_Input");
                        callback.onInputResult(-7003, null);
                        break;
                    case 1: // 输入密码
                        Logger2.debug("PinPad_Input OK");
                        if (payload.length > 16) {
                            //返回16字节pin block
                            callback.onInputResult(0, Arrays.copyOfRange(payload, 1, 17));
                        } else {
                            //返回8字节cipher text
                            callback.onInputResult(0, Arrays.copyOfRange(payload, 1, 9));
                        }

                        break;
                    default:
                        Logger2.debug("PinPad_ Other");
                        callback.onInputResult(0, null);
                        break;
                }
            }
        };


        if (keyIndex > MAX_KEY_INDEX || keyIndex < MIN_KEY_INDEX) {
            Logger2.debug("mKeyIdx err {}", keyIndex);
            return -2;
        }

        // Requires 4 <= pinLenMin <= pinLenMax <= 12, a non-negative timeout and a listener. These
        // checks run before anything is sent.
        if (pinLenMin > pinLenMax || pinLenMin < 4 || pinLenMax > 12 || ppadTimeoutMin4 < 0
                || callback == null) {
            Logger2.error("param error");
            return -2;
        }
        for (int i = 0; i < 8; i++) {
            random[i] = (byte) rand.nextInt(0xFF);

        }

        // The PIN key slot always uses the double-length base.
        int realIdx = computeKeySlot(keyIndex, KeyUsage.PINKEY, true);


        Logger2.debug("CMD_PIN_MODE TMK {}, TPK realIdx {}", keyIndex, realIdx);

        Arrays.fill(buf, (byte) 0x00);

        buf[0] = (byte) realIdx;

        int datalen = 0;

        //sm4算法
        if (algorithm == CipherAlgorithm.SM4) {
            // SM4 frame: slot, 0x04, eight zero bytes, the 8 PAN bytes at offset 10, then 0x01
            // 0x04 0x12, 21 bytes in all. pan must hold at least 8 bytes, or arraycopy throws.
            Logger2.debug("Alg SM4 pin");

            //算法类型：SM4
            buf[1] = 0x04;
            // pan[8] 坐标值10
            System.arraycopy(pan, 0, buf, 10, 8);
            buf[18] = 0x01;
            buf[19] = 0x04;
            buf[20] = 0x12;
            datalen = 21;
        } else {
            // Other algorithms: slot, 0x00, then the 8 PAN bytes, 10 bytes in all.
            buf[1] = 0x00;
            System.arraycopy(pan, 0, buf, 2, 8);
            datalen = 10;
        }

        // With the built-in port this clears the receive buffer before the PIN request is sent;
        // the port stays open.
        comm.close();

        //CMD_PIN_MODE
        int retCode = protocol.sendFrameAsync((byte) 0x12, (byte) 0xE9,
                Arrays.copyOf(buf, datalen), ppadTimeoutMin4, pedCallBack);
        // retCode is the send result. The entry outcome reaches listener only through pedCallBack.
        Logger2.debug("CMD_PIN_MODE {}", retCode);

        return retCode;
    }

    /**
     * 用主密钥加解密数据。外置密码键盘的指令集没有主密钥运算，返回 null。
     */
    byte[] workKeyCrypt(int mkeyIdx, byte[] data, int len, CipherAlgorithm algorithm, CryptoDirection direction) {
        // Always returns null without touching the device, whatever the arguments.
        Logger2.debug("master key crypt not supported by the external pin pad, mKeyIdx {}", mkeyIdx);
        return null;
    }

    void cancel() {

        int ret = 0;
        // While a signature is pending, only the signature channel is cancelled. Otherwise a
        // 0x13/0x8C frame is sent, its result is only logged, and protocol.cancel() runs
        // regardless.
        if (signing) {
            signChannel.cancel();
        } else {
            //CMD_CANCEL
            ret = protocol.exchangeFrame((byte) 0x13, (byte) 0x8C, null, null, 1);
            Logger2.debug("CMD_CANCEL {}", ret);
            protocol.cancel();
        }
    }


    int getDeviceInfo() {

        //CMD_GET_DEVICE_INFO
        int ret = protocol.exchangeFrame((byte) 0x13, (byte) 0xBE, null, null,
                1);
        // Only the exchange status is returned; no reply data is kept.
        Logger2.debug("CMD_GET_DEVICE_INFO {}", ret);

        return ret;
    }


    String getSerialNumber() {

        byte[] gsn = new byte[16];
        byte[] sn = new byte[64];

        String extSn = null;

        int ret = -1;
        gsn[0] = 0x04;
        ret = protocol.exchangeFrameData((byte) 0x12, (byte) 0xDB,
                Arrays.copyOf(gsn, 1), sn, 1000);
        Logger2.debug("extPinPadGetSn {}", ret);
        // The reply must start with 0x04, matching the request byte, followed by 0x00. The serial
        // number is then the 11 bytes at positions 2 to 12, decoded with the platform default
        // charset. Any other reply gives null.
        if (ret == 0 && sn[0] == 0x04 && sn[1] == 0x00) {
            extSn = new String(Arrays.copyOfRange(sn, 2, 13));
        }
        return extSn;
    }

    int pinPadDisplay(int clear, int row, boolean large, byte[] data) {

        byte buf[] = new byte[128];

        // clear must be at least 1 and is sent as clear - 1, so 1 becomes 0. data plus the 5
        // header bytes and the terminator must fit in 128, so data can be at most 122 bytes.
        if (clear < 1 || data == null) {
            return -2;
        }

        buf[0] = (byte) 0xA0;
        buf[1] = (byte) (clear - 1);
        buf[2] = (byte) row;
        buf[3] = 0x04;

        if (large) {
            buf[4] = 0x01;
        } else {
            buf[4] = 0x00;
        }


        System.arraycopy(data, 0, buf, 5, data.length);
        // A zero terminator follows the text.
        buf[5 + data.length] = 0x00;
        // Sent with sendFrame rather than an exchange; success is judged by receiveAck below.
        int ret = protocol.sendFrame((byte) 0x12, (byte) 0xDB,
                Arrays.copyOf(buf, 6 + data.length));

        if (ret != 0) {
            Logger2.debug("pinPadDisp err {}", ret);
            return -1;
        }

        ret = protocol.receiveAck(100);
        if (ret != 0) {
            Logger2.debug("Ack err ");
            return -1;
        }

        // After the ack, the built-in port has its buffer cleared and is then closed.
        comm.close();
        comm.flush();


        return ret;
    }

    int sign(String data, int signOTime, final DataCallback listener) {

        byte[] buf = new byte[8];
        Logger2.debug("Enter signature");
        // The init exchange sends 0xD0 with payload 0x01 and expects 0xE0. On failure it returns
        // before signing is set.
        int ret = signChannel.transceive((byte) 0xD0, new byte[]{0x01}, (byte) 0xE0, buf, 1);
        if (ret != 0) {
            Logger2.error("Init err{}", ret);
            return ret;
        }
        // Set before the asynchronous request, so a cancel() issued while waiting goes to
        // signChannel.
        signing = true;
        final DataCallback callback = listener;
        ResponseCallback readcallback = new ResponseCallback() {
            @Override
            public void onResult(int retCode, byte[] payload) {
                // Cleared first so cancel() reverts to the command channel once a result arrives.
                // On success the first 3 payload bytes are stripped. A closing 0xA3/0xB3 exchange
                // follows the listener call whatever the outcome.
                signing = false;
                byte[] signatuse = null;
                if (retCode == 0) {
                    signatuse = Arrays.copyOfRange(payload, 3, payload.length);
                }
                callback.onDataReceived(retCode, signatuse);
                signChannel.transceive((byte) 0xA3, null, (byte) 0xB3, null, 1000);

            }
        };
        // data.getBytes() uses the platform default charset. A failed start clears signing here.
        int retCode = signChannel.transceiveAsync((byte) 0xA2, data.getBytes(), (byte) 0xB2, readcallback, signOTime);
        if (retCode != 0) {
            Logger2.error("call sign err{}", retCode);
            signing = false;
        }
        return retCode;

    }

    int inputOfflinePinWithData(int minPinLen, int pinLen, int externalPpadTimeoutMin4, byte[] pan, final PinInputCallback pinCallBack) {

        Logger2.debug("External PinPad inputOfflinePin minLen:{} maxLen:{}", minPinLen, pinLen);
        if (pinLen > 12 || externalPpadTimeoutMin4 < 0 || pinCallBack == null) {
            Logger2.error("param error");
            return -2;
        }
        // Eight random bytes are sent to the pad with 0x12/0x8B before entry starts. The returned
        // cipher is DES-decrypted with them.
        final byte[] random = new byte[8];

        SecureRandom rand = new SecureRandom();
        for (int j = 0; j < 8; j++) {
            random[j] = (byte) rand.nextInt(0xFF);

        }

        ResponseCallback pedCallBack = new ResponseCallback() {

            @Override
            public void onResult(int retCode, byte[] payload) {
                if (retCode != 0) {
                    // On error the pad is cancelled before the listener receives the code.
                    cancel();
                    pinCallBack.onInputResult(retCode, null);
                    return;
                }

                if (payload == null) {
                    return;
                }

                byte[] oPinBlock = null;

                //根据实际返回报文验证
                switch (payload[0]) {
                    case 0:// 未输密码
                        Logger2.debug("PinPad_No_Pin_Input");
                        pinCallBack.onInputResult(-7003, null);
                        break;
                    case 1: // 输入密码
                        Logger2.debug("PinPad_Input OK");
                        byte[] encrypt = Arrays.copyOfRange(payload, 1, 9);
                        oPinBlock = DesUtil.desDecrypt(random, encrypt);
                        //根据pin length转pin block
                        byte[] npin = oPinBlock;
                        // The decrypted block's first byte is read as the PIN length, and the
                        // rest, as hex text, as the digits.
                        byte plen = npin[0];
                        String pinnum = ByteUtils2.toHexString(Arrays.copyOfRange(npin, 1, npin.length));
                        // The text is "1234", then six characters, then the PAN text. The six are
                        // the first six digits when plen is 6 or more; otherwise zeros left-pad
                        // the first plen digits. Example: plen 4 with digits 5678 gives "1234" +
                        // "005678" + PAN text, which is then converted back to bytes.
                        StringBuilder sb = new StringBuilder();
                        sb.append("1234");
                        if (plen >= 6) {
                            sb.append(pinnum.substring(0, 6));
                        } else {
                            for (int k = 0; k < 6 - plen; k++) {
                                sb.append("0");
                            }
                            sb.append(pinnum.substring(0, plen));
                        }
                        sb.append(ByteUtils2.bytesToString(pan));
                        npin = ByteUtils2.stringToBytes(sb.toString());
                        pinCallBack.onInputResult(0, npin);
                        break;
                    default:
                        Logger2.debug("PinPad_ Other");
                        pinCallBack.onInputResult(0, null);
                        break;
                }
            }
        };
        // The random key goes out first; if that exchange fails, PIN entry is never started.
        int retCode = protocol.exchangeFrame((byte) 0x12, (byte) 0x8B,
                random, null, 10);
        Logger2.debug("send data ret:{}", retCode);
        if (retCode != 0) {
            return retCode;
        }
        byte[] indata = new byte[2];
        // Request payload: the maximum PIN length, then 0x55.
        indata[0] = (byte) pinLen;
        indata[1] = (byte) 0x55;

        retCode = protocol.sendFrameAsync((byte) 0x12,
                (byte) 0xE9, indata, externalPpadTimeoutMin4, pedCallBack);
        Logger2.debug("inputOfflinePin ret:{}", retCode);
        return retCode;
    }


    /**
     * Follows the same random-key handshake as inputOfflinePinWithData, but hands the cipher on
     * without decrypting it.
     */
    int inputOfflinePin(int minDigit, int maxDigit, int ppadTimeoutMin4, final PinInputCallback listener) {
        Logger2.debug("External PinPad inputOfflinePin minLen:{} maxLen:{}", minDigit, maxDigit);

        if (maxDigit > 12 || ppadTimeoutMin4 < 0 || listener == null) {
            Logger2.error("param error");
            return -2;
        }
        final byte[] random = new byte[8];

        SecureRandom rand = new SecureRandom();
        for (int j = 0; j < 8; j++) {
            random[j] = (byte) rand.nextInt(0xFF);
        }

        final PinInputCallback callback = listener;
        ResponseCallback pedCallback = new ResponseCallback() {

            @Override
            public void onResult(int retCode, byte[] payload) {
                if (retCode != 0) {
                    // A failed reply cancels the pad before the listener receives the error code.
                    cancel();
                    callback.onInputResult(retCode, null);
                    return;
                }

                if (payload == null) {
                    return;
                }

                //根据实际返回报文验证
                switch (payload[0]) {
                    case 0:// 未输密码
                        Logger2.debug("PinPad_No_Pin_Input");
                        callback.onInputResult(-7003, null);
                        break;
                    case 1: // 输入密码
                        Logger2.debug("PinPad_Input OK");
                        //保存脱机PIN密文及随机密钥
                        if (payload.length > 16) {
                            // Stores the random key and the cipher in both EmvCore and EmvL2
                            // before notifying the listener. The cipher is 16 bytes when the
                            // payload is longer than 16, else 8.
                            EmvCore.getInstance().setEmvOfflineCipher(random, Arrays.copyOfRange(payload, 1, 17));
                            EmvL2.getInstance().setEmvOfflineCipher(random, Arrays.copyOfRange(payload, 1, 17));
                            callback.onInputResult(0, Arrays.copyOfRange(payload, 1, 17));
                        } else {
                            EmvCore.getInstance().setEmvOfflineCipher(random, Arrays.copyOfRange(payload, 1, 9));
                            EmvL2.getInstance().setEmvOfflineCipher(random, Arrays.copyOfRange(payload, 1, 9));
                            callback.onInputResult(0, Arrays.copyOfRange(payload, 1, 9));
                        }
                        break;
                    default:
                        Logger2.debug("PinPad_ Other");
                        callback.onInputResult(0, null);
                        break;
                }
            }
        };
        // If sending the random key fails, PIN entry is never requested.
        int retCode = protocol.exchangeFrame((byte) 0x12, (byte) 0x8B,
                random, null, 10);
        Logger2.debug("send data ret:{}", retCode);
        if (retCode != 0) {
            return retCode;
        }
        byte[] indata = new byte[2];
        // Request payload: maxDigit, then 0x55; minDigit is only logged.
        indata[0] = (byte) maxDigit;
        indata[1] = (byte) 0x55;

        retCode = protocol.sendFrameAsync((byte) 0x12, (byte) 0xE9,
                indata, ppadTimeoutMin4, pedCallback);
        Logger2.debug("inputOfflinePin ret:{}", retCode);
        return retCode;
    }

}
