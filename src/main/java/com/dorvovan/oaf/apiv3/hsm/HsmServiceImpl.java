/*
 * Wraps the Ddi native layer to read terminal identity, store per-slot names, run pinpad RSA
 * operations and run SM2/SM3 operations on inner key slots. Each pinpad method opens device 0,
 * makes one call and closes the device before checking the result. Each inner-key method brackets
 * its call with ddi_innerkey_open and ddi_innerkey_close, and hash also closes on its early error
 * returns. Failures come back as null, false, -1 or -2 rather than exceptions. getKeyInfo,
 * getKeyName and setKeyName also catch a missing native method or library.
 */
package com.dorvovan.oaf.apiv3.hsm;

import android.content.Context;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

class HsmServiceImpl implements HsmDevice {
    private Context context;

    public HsmServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Builds TerminalInfo from the native terminal-info record, falling back to model "04" and the
     * device DSN when the record read fails or the native call is absent; if initParam is given,
     * it also fetches cipher data into cipherInfo.
     */
    @Override
    public TerminalInfo getKeyInfo(int header, byte[] initParam) {
        TerminalInfo info = new TerminalInfo();
        try {
            byte[] buf = new byte[256];
            // header is passed straight to both native calls and also picks the key buffer size
            // below.
            int ret = Ddi.ddi_get_pci_unipay_terminfo(buf, header);
            Logger2.debug("ddi_get_pci_unipay_terminfo {}", ByteUtils2.toHexString(buf));
            if (ret == 0) {
                // buf[39] is the model length and the model bytes start at 40, so buf[39]=4 yields
                // bytes 40..43; the serial uses the same length-then-bytes layout at 44 and 45.
                final int byte1 = buf[39];
                byte[] readbuffer1 = Arrays.copyOfRange(buf, 40, 40 + byte1);

                final int byte2 = buf[44];
                byte[] readbuffer2 = Arrays.copyOfRange(buf, 45, 45 + byte2);

                // An empty model field falls back to the default "04".
                if (readbuffer1.length > 0) {
                    info.model = new String(readbuffer1);
                } else {
                    info.model = "04";
                }

                info.serialNumber = new String(readbuffer2);

            } else {
                info.model = "04";
                // The native record is unavailable, so the serial comes from the 64-byte DSN
                // buffer instead and stays null if that read also fails.
                byte[] dsn = new byte[64];
                int dsnRet = Ddi.ddi_sys_read_dsn(dsn);
                if (dsnRet == 0) {
                    info.serialNumber = ByteUtils2.toAsciiString(dsn);
                }

            }

            // Without initParam no cipher call is made and cipherInfo stays null.
            if (initParam == null) return info;

            byte[] key = null;
            byte[] iv = null;
            // Header 0 uses an 8-byte key buffer and any other header uses 16; the 4-byte iv
            // buffer is filled but never returned.
            if (header == 0) {
                key = new byte[8];
                iv = new byte[4];
            } else {
                key = new byte[16];
                iv = new byte[4];
            }


            // A length mismatch returns null, not the partly filled info: header 0 needs exactly 6
            // bytes, header 1 exactly 16, and other headers are unchecked.
            if (header == 0) {
                if(initParam.length != 6) return null;
            } else if (1 == header) {
                if(initParam.length != 16) return null;
            }

            ret = Ddi.ddi_get_pci_unipay_cipher_info(initParam, initParam.length, key, iv, header);
            Logger2.debug("{}", ret);
            // cipherInfo gets the whole key buffer (8 or 16 bytes) only on success.
            if (ret == 0) {
                info.cipherInfo = key;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            info.model = "04";
            byte[] dsn = new byte[64];
            int dsnRet = Ddi.ddi_sys_read_dsn(dsn);
            if (dsnRet == 0) {
                info.serialNumber = ByteUtils2.toAsciiString(dsn);
            }
        }

        return info;
    }

    /**
     * Reads the custom-info entry for keyIndex into a 128-byte buffer, where datalen[0] reports
     * the length; a length over 128 or a native failure gives null, and the bytes decode with the
     * platform default charset.
     */
    @Override
    public String getKeyName(int keyIndex) {
        if (keyIndex < 0) {
            return null;
        }
        final int MAX_SIZE = 128;
        try {
            byte[] buf = new byte[MAX_SIZE];
            int[] datalen = new int[1];

            int ret = Ddi.ddi_read_custom_info(keyIndex, buf, datalen);
            if (ret != 0) {
                return null;
            }

            final int len = datalen[0];
            if (len > MAX_SIZE) {
                return null;
            }

            byte[] readBuf = Arrays.copyOfRange(buf, 0, len);
            return new String(readBuf);

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            return null;
        }
    }

    /**
     * Stores the bytes of name in the custom-info entry read by getKeyName; a null name throws
     * inside the try and yields -1, as does a nonzero native result.
     */
    @Override
    public int setKeyName(int keyIndex, String name) {
        if (keyIndex < 0) {
            return -1;
        }
        try {
            byte[] buf = name.getBytes();
            int ret = Ddi.ddi_write_custom_info(keyIndex, buf, buf.length);
            return ret == 0 ? 0 : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            return -1;
        }
    }

    /**
     * Runs ddi_pinpad_getrsadata on pinpad device 0; the output is copied out trimmed to the
     * length the device reports, at most 2048 bytes.
     */
    @Override
    public byte[] encrypt(int publicKeyLen, int publicKeyId, int dataLen) {
        int[]pDevice = new int[1];
        int[]outputLen = new int[1];
        byte[]output = new byte[2048];
        int ret = Ddi.ddi_pinpad_opendevice(0, pDevice);
        if (ret != 0) {
            return null;
        }

        ret = Ddi.ddi_pinpad_getrsadata(pDevice[0], publicKeyLen, publicKeyId, dataLen, outputLen, output);
        // Closing before the ret check releases the device on both success and failure.
        Ddi.ddi_pinpad_closedevice(0, pDevice);
        if (ret != 0) {
            return null;
        }

        return Arrays.copyOfRange(output, 0, outputLen[0]);
    }

    /**
     * Same open, call, close pattern with ddi_pinpad_readsigninfo; signDatalen is narrowed to a
     * byte, so 300 is sent as 44.
     */
    @Override
    public byte[] decrypt(int certLen, int certId, int signDatalen) {
        int[]pDevice = new int[1];
        int[]outputLen = new int[1];
        byte[]output = new byte[2048];
        int ret = Ddi.ddi_pinpad_opendevice(0, pDevice);
        if(ret!=0){
            return null;
        }

        ret = Ddi.ddi_pinpad_readsigninfo(pDevice[0], certLen, (byte)signDatalen, outputLen, output);
        Ddi.ddi_pinpad_closedevice(0, pDevice);
        if(ret!=0){
            return null;
        }

        return Arrays.copyOfRange(output, 0, outputLen[0]);
    }

    /**
     * Same pattern with ddi_pinpad_rsacaldata on signData; signDatalen is also narrowed to one
     * byte.
     */
    @Override
    public byte[] cipherBlock(int publicKeyLen, int publicKeyId, int signDatalen, byte[] signData, int algorithm) {
        int[]pDevice = new int[1];
        int[]outputLen = new int[1];
        byte[]output = new byte[2048];
        int ret = Ddi.ddi_pinpad_opendevice(0, pDevice);
        if(ret!=0){
            return null;
        }

        ret = Ddi.ddi_pinpad_rsacaldata(pDevice[0], publicKeyLen, publicKeyId, (byte) signDatalen, algorithm, signData, outputLen, output);
        Ddi.ddi_pinpad_closedevice(0, pDevice);
        if(ret!=0){
            return null;
        }

        return Arrays.copyOfRange(output, 0, outputLen[0]);
    }

    /**
     * True only when the device opens and ddi_pinpad_querykey returns 0 for the slot; keyFlag is
     * narrowed to a byte.
     */
    @Override
    public boolean checkKey(int keyindex, int keylen, int keyFlag) {
        int[]mCustNo = new int[1];
        int ret = Ddi.ddi_pinpad_opendevice(0, mCustNo);
        if (ret != 0) {
            return false;
        }

        ret = Ddi.ddi_pinpad_querykey(mCustNo[0], keyindex, keylen, (byte) keyFlag);
        Ddi.ddi_pinpad_closedevice(0, mCustNo);
        return ret == 0;
    }

    /**
     * writeKey, importKey, writeKeyPart and deleteKey all call ddi_innerkey_nes_sm2_gen_keypair
     * and differ only in the first argument (0, 1, 3, 4) and the arrays they pass; here publicKey
     * goes in the third position with a 1-byte placeholder in the fourth.
     */
    @Override
    public int writeKey(int index, byte[] publicKey) {
        int ret;
        Ddi.ddi_innerkey_open();
        byte[] out = new byte[1];

        ret =  Ddi.ddi_innerkey_nes_sm2_gen_keypair(0, index, publicKey, out);

        Ddi.ddi_innerkey_close();

        if (ret != 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Rejects slots outside 0..15 before opening; privateKey goes in the fourth position with a
     * 1-byte placeholder in the third.
     */
    @Override
    public int importKey(int index, byte[] privateKey) {
        int ret;

        if (index < 0 || index > 15) {
            return -1;
        }
        Ddi.ddi_innerkey_open();
        byte[] pubKey = new byte[1];
        ret =  Ddi.ddi_innerkey_nes_sm2_gen_keypair(1, index, pubKey, privateKey);
        Ddi.ddi_innerkey_close();
        if (ret != 0) {
            return -1;
        }
        return 0;
    }

    /**
     * keyA and keyB are passed as the third and fourth arrays for the slot.
     */
    @Override
    public int writeKeyPart(int index, byte[] keyA, byte[] keyB) {
        int ret;

        if (index < 0 || index > 15) {
            return -1;
        }

        Ddi.ddi_innerkey_open();
        ret =  Ddi.ddi_innerkey_nes_sm2_gen_keypair(3, index, keyA, keyB);
        Ddi.ddi_innerkey_close();
        if(ret != 0){
            return -1;
        }
        return 0;
    }

    /**
     * Separates a bad index (-2) from a native failure (-1); both arrays are 1-byte placeholders.
     */
    @Override
    public int deleteKey(int index) {
        int ret;
        if (index < 0 || index > 15) {
            return -2;
        }

        byte[] out = new byte[1];
        byte[] in = new byte[1];
        Ddi.ddi_innerkey_open();

        ret =  Ddi.ddi_innerkey_nes_sm2_gen_keypair(4, index, out, in);

        Ddi.ddi_innerkey_close();

        if (ret != 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Calls ddi_innerkey_nes_sm2_encrypt; the result buffer allows 96 bytes beyond the input, so
     * 32 bytes in gives a 128-byte buffer trimmed to resLen.
     */
    @Override
    public byte[] sign(int index, byte[] in) {
        int ret;

        if (index < 0 || index > 15 || null == in || in.length == 0) {
            return null;
        }
        byte[] result = new byte[in.length + 96];
        int[] resLen = new int[1];
        Ddi.ddi_innerkey_open();
        ret = Ddi.ddi_innerkey_nes_sm2_encrypt(index, in, in.length, result, resLen);
        Ddi.ddi_innerkey_close();

        return ret == 0 ? Arrays.copyOfRange(result, 0, resLen[0]) : null;
    }

    /**
     * Sizes its buffer the inverse way to sign: the input must carry at least 96 bytes and the
     * buffer is input length minus 96, so 128 bytes in gives 32, trimmed to resLen after
     * ddi_innerkey_nes_sm2_decrypt.
     */
    @Override
    public byte[] unwrap(int index, byte[] sign) {
        int ret;

        if (index < 0 || index > 15 || null == sign || sign.length < 96) {
            return null;
        }

        byte[] result = new byte[sign.length - 96];
        int[] resLen = new int[1];

        Ddi.ddi_innerkey_open();
        ret = Ddi.ddi_innerkey_nes_sm2_decrypt(index, sign, sign.length, result, resLen);
        Ddi.ddi_innerkey_close();

        return ret == 0 ? Arrays.copyOfRange(result, 0, resLen[0]) : null;
    }

    /**
     * Calls ddi_innerkey_nes_sm2_sign with data and id; the native call fills a fixed 64-byte
     * result, which is returned whole on success.
     */
    @Override
    public byte[] wrap(int index, byte[] data, byte[] id) {
        int ret;
        if (index < 0 || index > 15 || null == id || id.length == 0 || null == data || data.length == 0) {
            return null;
        }
        byte[] res = new byte[64];

        Ddi.ddi_innerkey_open();

        ret = Ddi.ddi_innerkey_nes_sm2_sign(index, data, data.length, id, id.length, res);
        Ddi.ddi_innerkey_close();

        return ret == 0 ? res : null;
    }

    /**
     * Checks sign against data and id with ddi_innerkey_nes_sm2_verify, returning -2 for bad
     * arguments and -1 when the device reports failure.
     */
    @Override
    public int verifySignature(int index, byte[] data, byte[] id, byte[] sign) {
        int ret;

        if (index < 0 || index > 15 || null == id || id.length == 0 || null == data || data.length == 0
                || null == sign|| sign.length == 0) {
            return -2;
        }

        Ddi.ddi_innerkey_open();
        ret = Ddi.ddi_innerkey_nes_sm2_verify(index, data, data.length, id, id.length, sign);

        Ddi.ddi_innerkey_close();
        return  ret == 0 ? 0 : -1;
    }

    /**
     * The result comes from ddi_innerkey_nes_sm2_delete_key on the slot: 0 on success, -1 on
     * failure, -2 for an index outside 0..15.
     */
    @Override
    public int getKeyStatus(int index) {
        int ret;
        if (index < 0 || index > 15) {
            return -2;
        }
        Ddi.ddi_innerkey_open();

        ret = Ddi.ddi_innerkey_nes_sm2_delete_key(index);

        Ddi.ddi_innerkey_close();
        return  ret == 0 ? 0 : -1;
    }

    /**
     * Returns a 32-byte SM3 digest and splits data by length into mode calls: up to 64 bytes is
     * one TOTAL call, 65..128 is FIRST on bytes 0..63 then LAST on the rest, and over 128 is
     * FIRST, MID blocks, then LAST.
     */
    @Override
    public byte[] hash(byte[] data) {
        int ret;
        if (null == data || data.length == 0) {
            return null;
        }

        Ddi.ddi_innerkey_open();
        byte[] res = new byte[32];

        if (data.length <= 64) {
            ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3Mode.SM3_TOTAL.ordinal(), data, data.length, res);
            if (ret != 0) {
                Logger2.error("Sm3GroupModeEnum.SM3_TOTAL  ret = {}", ret);
                Ddi.ddi_innerkey_close();
                return null;
            }
        } else if (data.length > 128) {
            // i is both the block size and the first MID offset.
            int i = 64;
            ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3Mode.SM3_FIRST.ordinal(), data, i, res);
            if (ret != 0) {
                Logger2.error("Sm3GroupModeEnum.SM3_FIRST  ret = {}", ret);
                Ddi.ddi_innerkey_close();
                return null;
            }
            byte[] compData;
            int offset = i;
            // hash the middle 64-byte blocks until at most 128 bytes remain from the current offset
            while (true) {
                compData = Arrays.copyOfRange(data, offset, offset + i);
                Logger2.error("offset {}, data = {}", offset, new String(compData));
                ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3Mode.SM3_MID.ordinal(), compData, i, res);
                if (ret != 0) {
                    Logger2.error("Sm3GroupModeEnum.SM3_MID  ret = {}", ret);
                    Ddi.ddi_innerkey_close();
                    return null;
                }
                // For 193 bytes: MID runs on 64..127, and since 193 > 192 offset becomes 128; MID
                // runs on 128..191, and since 193 <= 256 the loop stops.
                if (data.length <= offset + 128) {
                    break;
                }
                offset = offset + i;
            }
            // The last block starts one block past offset and holds 1..64 bytes: for 193 bytes it
            // is byte 192 alone, for 192 bytes it is bytes 128..191.
            compData = Arrays.copyOfRange(data, offset + i, data.length);
            Logger2.error("offset {}, data = {} data len = {}", offset + i, new String(compData), compData.length);
            ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3Mode.SM3_LAST.ordinal(), compData, compData.length, res);
            if (ret != 0) {
                Logger2.error("Sm3GroupModeEnum.SM3_FIRST  ret = {}", ret);
                Ddi.ddi_innerkey_close();
                return null;
            }
        } else {
            // Exactly 128 bytes lands here, giving a 64-byte LAST block.
            ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3Mode.SM3_FIRST.ordinal(), data, 64, res);
            if (ret != 0) {
                Logger2.error("Sm3GroupModeEnum.SM3_FIRST  ret = {}", ret);
                Ddi.ddi_innerkey_close();
                return null;
            }
            byte[] left = Arrays.copyOfRange(data, 64, data.length);
            ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) Sm3Mode.SM3_LAST.ordinal(), left, left.length, res);
            if (ret != 0) {
                Logger2.error("Sm3GroupModeEnum.SM3_LAST  ret = {}", ret);
                Ddi.ddi_innerkey_close();
                return null;
            }
        }

        Ddi.ddi_innerkey_close();

        return res;
    }

    /**
     * Makes one SM3 call in the caller's mode, passing the enum ordinal as the mode byte; chunking
     * across calls is left to the caller, in the FIRST, MID, LAST order that hash uses.
     */
    @Override
    public byte[] process(Sm3Mode type, byte[] data) {
        int ret;

        if (null == type || null == data || data.length == 0) {
            return null;
        }

        Ddi.ddi_innerkey_open();
        byte[] res = new byte[32];
        ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) type.ordinal(), data, data.length, res);

        Ddi.ddi_innerkey_close();

        return ret == 0 ? res : null;
    }

    /**
     * Computes a 32-byte digest of data combined with id for the slot via
     * ddi_innerkey_nes_sm3_id_hash, giving null on bad arguments or native failure.
     */
    @Override
    public byte[] calculateMac(int index, byte[] data, byte[] id) {
        int ret;

        if (index < 0 || index > 15 || null == id || id.length == 0 || null == data || data.length == 0) {
            return null;
        }

        Ddi.ddi_innerkey_open();
        byte[] res = new byte[32];
        ret = Ddi.ddi_innerkey_nes_sm3_id_hash(index, data, data.length, id, id.length, res);
        Ddi.ddi_innerkey_close();

        return ret == 0 ? res : null;
    }

    /**
     * Equals the highest key slot index, 15, accepted by the range checks in this class.
     */
    private static final int MAX_KEY_INDEX = 15;
}
