/*
 * Connects an app's contactless card transactions to the native kernels PayPassApiJni, MirApiJni
 * and UROPElibJni, and turns the kernels' callbacks into EmvListener events. Before a transaction,
 * callers hand over a parameter table with setTransParams and a listener with SetListener.
 * setAmount or processPayPassKernel then starts the kernel, which calls back into
 * requestTipsConfirm, onRequestOnline, requestImportPin, onTransResult and onErrorInfor. The app
 * answers with importPin, importOnlineResp or the PIN bypass and cancel methods. Routing depends
 * on shared static state in EmvApi (g_CardInterfaceType, isQpboc, icoutMG) and on this class's
 * static G_ fields. updateAID, updateCAPK and setTermPara pack configuration into TLV hex and load
 * it into the kernels.
 */
package com.selderix.i9000s.api.emv;

import android.os.Build;
import android.text.TextUtils;

import com.garsatix.UROPElibJni;
import com.selderix.mirApi.MirApiJni;
import com.selderix.paypassApi.PayPassApiJni;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class PayPassApi implements PayPassApiJni.JniCheckCardListener, PayPassApiJni.JniPayPassListener {
    /**
     * POS entry mode reported with card results. It is static, so every instance shares it.
     * requestTipsConfirm sets it to "05", "02", "07" or "80" depending on the event, and
     * onErrorInfor sets it to "80". A swipe keeps "80" only while G_FallbackSwitch is 1.
     */
    public static String G_POSEntryMode = "05";//FallBack标记
    /**
     * Reset to 0 at the start of every requestTipsConfirm call and set to 1 only when the
     * parameter table holds FallbackSwitch with the text "1". The fallback branches of
     * requestTipsConfirm and onErrorInfor therefore see the value from the most recent tips
     * callback.
     */
    public static int G_FallbackSwitch = 0;//POSentrymode为0x80时，是否直接取磁道数据
    /**
     * Set to 1 from enableEncMagStripe on every requestTipsConfirm call. When it is 1, swiped
     * track data is rebuilt as TLV and encrypted through the PIN pad before it is reported.
     */
    public static int G_IsEncMagStripe = 0;//是否加密MagStripe

    /**
     * Number of chip-card swipes or non-chip detections allowed before fallback is accepted. The
     * limit is compared against EmvApi.icoutMG. It is reset to 3 on each tips callback unless the
     * table supplies NeedFallBackTryTimes.
     */
    public static int NeedFallBackTryTimes = 3;
    /**
     * Key slot passed to encryptWithPEK for swipe encryption. requestTipsConfirm reads it from
     * MSRKeyIndex and forces it back to 1 when the value lies outside 0 to 4.
     */
    public static int G_MSRKeyIndex = 1;//MagStripe加密密钥索引

    /**
     * Transaction data from the last processPayPassKernel call. The Mir worker started by
     * onErrorInfor type 10 reuses it, so a kernel run must have been started before that callback
     * arrives.
     */
    private PayPassTransData mTransParam;
    // nfcApi回调接口
    private EmvListener mPayPassListener;
    /**
     * Set only by the EmvApi constructor. The insert handoff, the qPBOC branch of getField55ForJIO
     * and onErrorInfor types 9 and 10 dereference it, so instances built with the other
     * constructors must not reach those paths.
     */
    private EmvApi mEmvApi;
    /**
     * Caller-owned transaction options. It is read by the kernel start code, by every
     * requestTipsConfirm call and by worker threads. The field is volatile so that a table
     * replaced by setTransParams is seen on those threads, and it must be set before a transaction
     * starts because the reads have no null check.
     */
    private volatile Hashtable<String, Object> mEmvTransParams;


    /**
     * Status of the most recent kernel initialisation. The Mir worker thread in onErrorInfor also
     * writes it. A negative value stops that start.
     */
    private int iRet = -1;

    /**
     * Points both native kernels at the fixed configuration directory with the caller's config
     * type, then logs the jar version string. mEmvApi stays null.
     */
    public PayPassApi(int SetConfigInforType) {
        String configPath = "/sdcard/UROPE/";
        LOG.d("emvlog", "path=" + configPath);
        byte tmpPath[] = configPath.getBytes();
        PayPassApiJni.NativeSetConfigInfor(SetConfigInforType, tmpPath, tmpPath.length);
        MirApiJni.NativeSetConfigInfor(SetConfigInforType, tmpPath, tmpPath.length);
        String VerStr = getEMVjarVers();
        LOG.d("emvlog", "VerStr:" + VerStr);
    }

    /**
     * Same setup as the other constructors with config type 1 and the fixed directory, and it also
     * keeps the EmvApi used for contact and qPBOC handoffs.
     */
    public PayPassApi(EmvApi api) {
        this.mEmvApi = api;
        String configPath = "/sdcard/UROPE/";
        LOG.d("emvlog", "path=" + configPath);
        byte tmpPath[] = configPath.getBytes();
        PayPassApiJni.NativeSetConfigInfor(1, tmpPath, tmpPath.length);
        MirApiJni.NativeSetConfigInfor(1, tmpPath, tmpPath.length);
        String VerStr = getEMVjarVers();
        LOG.d("emvlog", "VerStr:" + VerStr);


    }


    /**
     * Like the first constructor, but the caller chooses the configuration directory. The path is
     * converted with the platform default charset, and its byte length, not its character count,
     * is passed to the kernels.
     */
    public PayPassApi(int SetConfigInforType, String path) {
        // 设置路径
        String configPath = path;

        LOG.d("emvlog", "path=" + configPath);
        byte tmpPath[] = configPath.getBytes();

        PayPassApiJni.NativeSetConfigInfor(SetConfigInforType, tmpPath, tmpPath.length);
        MirApiJni.NativeSetConfigInfor(SetConfigInforType, tmpPath, tmpPath.length);
        String VerStr = getEMVjarVers();
        LOG.d("emvlog", "VerStr:" + VerStr);

    }

    // 将TAG列表字节解析为整型TAG，返回TAG个数，TAG超过4字节时返回-1
    private static int byteToInt(byte[] buffer, int tagV[]) {
        int count = 0;
        int f = 0;

        // Walks the tag list one tag at a time. count ends as the number of tags written into
        // tagV, so tagV needs room for at least that many entries.
        while (f < buffer.length) {
            int dataType = 0;
            // A first byte whose low five bits are all set starts a multi-byte tag. Each such byte
            // is ORed in shifted left by 8, and the loop continues while the next byte has its top
            // bit set.
            if ((buffer[f] & 0x1f) == 0x1f) {
                int bytes = 0;

                do {
                    dataType |= (buffer[f++] & 255) << 8;
                    if (++bytes == 4) {
                        // Returns -1 once four bytes have been consumed for a single tag, so
                        // callers that use the result as a loop bound run no iterations.
                        return -1;
                    }
                } while ((buffer[f] & 128) == 128);
            }

            // The last byte of each tag goes into the low eight bits. For the bytes 9F 02 95: 9F
            // is a multi-byte start, so dataType becomes 0x9F00, and 02 has no top bit, giving
            // 0x9F02. Then 95 alone gives 0x95. The count is 2.
            tagV[count] = dataType | buffer[f++] & 255;
            count++;
        }

        return count;
    }

    /**
     * Reads a fixed list of tags from the active contactless kernel plus the reader's IFD value
     * and packs them as hex-text TLV. It adds the encrypted track and KSN and delivers the result
     * to the listener as EMVDATA, KSN and TRACKDATA. It returns -1 when nothing was found and 0
     * after delivery.
     */
    private int returnNfcCardData() {
        // The 74 bytes parse into 41 tags through byteToInt. Each entry is written in the byte
        // order byteToInt expects, so a multi-byte tag must keep its bytes adjacent.
        byte[] sTagList = new byte[74];

        sTagList[0] = (byte) 0x9F;
        sTagList[1] = (byte) 0x02;
        sTagList[2] = (byte) 0x9F;
        sTagList[3] = (byte) 0x03;
        sTagList[4] = (byte) 0x9F;
        sTagList[5] = (byte) 0x26;
        sTagList[6] = (byte) 0x5F;
        sTagList[7] = (byte) 0x24;
        sTagList[8] = (byte) 0x82;
        sTagList[9] = (byte) 0x50;
        sTagList[10] = (byte) 0x5F;
        sTagList[11] = (byte) 0x34;
        sTagList[12] = (byte) 0x9F;
        sTagList[13] = (byte) 0x36;
        sTagList[14] = (byte) 0x9F;
        sTagList[15] = (byte) 0x07;
        sTagList[16] = (byte) 0x9F;
        sTagList[17] = (byte) 0x09;
        sTagList[18] = (byte) 0x9F;
        sTagList[19] = (byte) 0x27;
        sTagList[20] = (byte) 0x9F;
        sTagList[21] = (byte) 0x34;
        sTagList[22] = (byte) 0x84;
        sTagList[23] = (byte) 0x9F;
        sTagList[24] = (byte) 0x10;
        sTagList[25] = (byte) 0x9F;
        sTagList[26] = (byte) 0x33;
        sTagList[27] = (byte) 0x9F;
        sTagList[28] = (byte) 0x1A;
        sTagList[29] = (byte) 0x9F;
        sTagList[30] = (byte) 0x35;
        sTagList[31] = (byte) 0x95;
        sTagList[32] = (byte) 0x9F;
        sTagList[33] = (byte) 0x53;
        sTagList[34] = (byte) 0x5F;
        sTagList[35] = (byte) 0x2A;
        sTagList[36] = (byte) 0x9A;
        sTagList[37] = (byte) 0x9C;
        sTagList[38] = (byte) 0x9F;
        sTagList[39] = (byte) 0x37;
        sTagList[40] = (byte) 0x9F;
        sTagList[41] = (byte) 0x41;
        sTagList[42] = (byte) 0x9F;
        sTagList[43] = (byte) 0x63;
        sTagList[44] = (byte) 0x98;
        sTagList[45] = (byte) 0x4F;
        sTagList[46] = (byte) 0x5F;
        sTagList[47] = (byte) 0x20;
        sTagList[48] = (byte) 0x9F;
        sTagList[49] = (byte) 0x1D;
        sTagList[50] = (byte) 0x9F;
        sTagList[51] = (byte) 0x6E;
        sTagList[52] = (byte) 0x9F;
        sTagList[53] = (byte) 0x24;
        sTagList[54] = (byte) 0xDF;
        sTagList[55] = (byte) 0x7C;
        sTagList[56] = (byte) 0x9F;
        sTagList[57] = (byte) 0x06;
        sTagList[58] = (byte) 0x9F;
        sTagList[59] = (byte) 0x11;
        sTagList[60] = (byte) 0x9F;
        sTagList[61] = (byte) 0x12;
        sTagList[62] = (byte) 0x9F;
        sTagList[63] = (byte) 0x19;
        sTagList[64] = (byte) 0x9F;
        sTagList[65] = (byte) 0x4C;
        sTagList[66] = (byte) 0x9F;
        sTagList[67] = (byte) 0x70;
        sTagList[68] = (byte) 0xDF;
        sTagList[69] = (byte) 0x70;
        sTagList[70] = (byte) 0xDF;
        sTagList[71] = (byte) 0x71;
        sTagList[72] = (byte) 0xDF;
        sTagList[73] = (byte) 0x74;
        LOG.i("emvlog", "getNfcCardData----");

        //byte[] 数据定义
        byte[] return_buf = new byte[1024];
        byte[] HexData2 = new byte[10];
        byte[] Bcd2asc = new byte[10];
        byte[] intbuf = new byte[10];
        byte[] data = new byte[256];
        byte[] bcdbuf = new byte[512];
        byte[] EncryptTrackData = new byte[200];
        byte[] KSN = new byte[20];
        int[] encryptlen = new int[2];
        int len = 0;
        // 用于打包
        int k = 0;

        int i = 0;

        // The array is sized to the byte count, which exceeds the 41 tags parsed, so every tag
        // fits.
        int tlvTag[] = new int[74];
        int tlen = byteToInt(sTagList, tlvTag);
        byte[] trackdata;

        for (i = 0; i < tlen; i++) {
            trackdata = new byte[256];
            // Interface type 1 reads from PayPassApiJni and 2 from MirApiJni. For any other value,
            // len keeps the previous tag's result, or 0 before the first read.
            if (EmvApi.g_CardInterfaceType == 1) {
                len = PayPassApiJni.NativeGetTagValue(tlvTag[i], trackdata);
            } else if (EmvApi.g_CardInterfaceType == 2) {
                len = MirApiJni.NativeGetTagValue(tlvTag[i], trackdata);
            }


            // Only lengths 1 to 255 are packed, because the length is written as one byte. Absent
            // tags, reported as zero or negative, are skipped without a gap in the output.
            if ((len > 0) && (len < 256)) {
                // Tags above 0xFF are written as two bytes, four hex characters. Single-byte tags
                // are written as one byte, two characters. For tag 0x9F02 with a 6-byte value, the
                // output gains "9F02", "06" and twelve value characters, so k advances by 18.
                if (tlvTag[i] > 0xFF) {
                    HexData2[0] = (byte) ((tlvTag[i] >> 8) & 0xFF);
                    HexData2[1] = (byte) (tlvTag[i] & 0xFF);

                    Funs.BcdToAsc(Bcd2asc, HexData2, 2 * 2);
                    System.arraycopy(Bcd2asc, 0, return_buf, k, 2 * 2);
                    k += 4;
                } else {
                    HexData2[0] = (byte) (tlvTag[i] & 0xFF);
                    Funs.BcdToAsc(Bcd2asc, HexData2, 2);
                    System.arraycopy(Bcd2asc, 0, return_buf, k, 2);
                    k += 2;
                }

                //Length
                len = len & 255;
                intbuf[0] = (byte) len;
                Funs.BcdToAsc(Bcd2asc, intbuf, 1 * 2);
                System.arraycopy(Bcd2asc, 0, return_buf, k, 2);
                k += 2;

                // The value is copied into data first so that BcdToAsc converts exactly len bytes
                // into len*2 hex characters in bcdbuf.
                System.arraycopy(trackdata, 0, data, 0, len);

                Funs.BcdToAsc(bcdbuf, data, len * 2);
                System.arraycopy(bcdbuf, 0, return_buf, k, len * 2);
                k += len * 2;
            }
        }

        //IFD
        trackdata = new byte[256];
        // The IFD value comes from UROPElibJni, where setTermPara stores it with CCsetIFD, rather
        // than from a kernel. Its tag, 9F1E, is written here together with its one-byte length.
        len = UROPElibJni.CCgetIFD(trackdata);

        if ((len > 0) && (len < 256)) {
            // The tag bytes and the length byte share one three-byte header, converted to six
            // characters in one call. That is why k advances by 6 before the value.
            HexData2[0] = (byte) 0x9F;
            HexData2[1] = (byte) 0x1E;
            HexData2[2] = (byte) len;

            Funs.BcdToAsc(Bcd2asc, HexData2, 3 * 2);
            System.arraycopy(Bcd2asc, 0, return_buf, k, 3 * 2);
            k += 6;

            len = len & 255;
            System.arraycopy(trackdata, 0, data, 0, len);

            Funs.BcdToAsc(bcdbuf, data, len * 2);
            System.arraycopy(bcdbuf, 0, return_buf, k, len * 2);
            k += len * 2;
        }

        // With no tag values and no IFD there is nothing to send, so the listener is not called.
        if (k == 0) {
            return -1;
        }

        // KSN加密磁道数据
        if (EmvApi.g_CardInterfaceType == 1) {
            // Only the PayPassApiJni kernel supplies an encrypted track and KSN. The Mir path sets
            // the length to 0, so TRACKDATA becomes an empty hex string.
            PayPassApiJni.NativeGetEncryptEmvTrack(EncryptTrackData, encryptlen, KSN);
        } else if (EmvApi.g_CardInterfaceType == 2) {
            encryptlen[0] = 0;
        }

        // return_buf holds ASCII hex characters, so turning the first k bytes into a String gives
        // the packed TLV text.
        String true_buf = (new String(return_buf)).substring(0, k);
        Hashtable<String, String> tempTable = new Hashtable<String, String>();
        tempTable.put("EMVDATA", true_buf);
        tempTable.put("KSN", Funs.bytes2HexString(KSN, 10));
        tempTable.put("TRACKDATA", Funs.bytes2HexString(EncryptTrackData, encryptlen[0]));


        LOG.i("emvlog", "onReturnNfcCardData");
        // Goes through onReturnNfcCardData, which does nothing when no listener is set.
        onReturnNfcCardData(tempTable);

        return 0;
    }

    /**
     * Packs the same way as returnNfcCardData over the first 33 tags of that list, plus the IFD
     * value, always reading from PayPassApiJni. It returns -1 when nothing was packed and 0
     * otherwise.
     */
    private int returnOnlineCardData(EmvListener payPassListener) {
        byte[] sTagList = new byte[58];

        sTagList[0] = (byte) 0x9F;
        sTagList[1] = (byte) 0x02;
        sTagList[2] = (byte) 0x9F;
        sTagList[3] = (byte) 0x03;
        sTagList[4] = (byte) 0x9F;
        sTagList[5] = (byte) 0x26;
        sTagList[6] = (byte) 0x5F;
        sTagList[7] = (byte) 0x24;
        sTagList[8] = (byte) 0x82;
        sTagList[9] = (byte) 0x50;
        sTagList[10] = (byte) 0x5F;
        sTagList[11] = (byte) 0x34;
        sTagList[12] = (byte) 0x9F;
        sTagList[13] = (byte) 0x36;
        sTagList[14] = (byte) 0x9F;
        sTagList[15] = (byte) 0x07;
        sTagList[16] = (byte) 0x9F;
        sTagList[17] = (byte) 0x09;
        sTagList[18] = (byte) 0x9F;
        sTagList[19] = (byte) 0x27;
        sTagList[20] = (byte) 0x9F;
        sTagList[21] = (byte) 0x34;
        sTagList[22] = (byte) 0x84;
        sTagList[23] = (byte) 0x9F;
        sTagList[24] = (byte) 0x10;
        sTagList[25] = (byte) 0x9F;
        sTagList[26] = (byte) 0x33;
        sTagList[27] = (byte) 0x9F;
        sTagList[28] = (byte) 0x1A;
        sTagList[29] = (byte) 0x9F;
        sTagList[30] = (byte) 0x35;
        sTagList[31] = (byte) 0x95;
        sTagList[32] = (byte) 0x9F;
        sTagList[33] = (byte) 0x53;
        sTagList[34] = (byte) 0x5F;
        sTagList[35] = (byte) 0x2A;
        sTagList[36] = (byte) 0x9A;
        sTagList[37] = (byte) 0x9C;
        sTagList[38] = (byte) 0x9F;
        sTagList[39] = (byte) 0x37;
        sTagList[40] = (byte) 0x9F;
        sTagList[41] = (byte) 0x41;
        sTagList[42] = (byte) 0x9F;
        sTagList[43] = (byte) 0x63;
        sTagList[44] = (byte) 0x98;
        sTagList[45] = (byte) 0x4F;
        sTagList[46] = (byte) 0x5F;
        sTagList[47] = (byte) 0x20;
        sTagList[48] = (byte) 0x9F;
        sTagList[49] = (byte) 0x1D;
        sTagList[50] = (byte) 0x9F;
        sTagList[51] = (byte) 0x6E;
        sTagList[52] = (byte) 0x9F;
        sTagList[53] = (byte) 0x24;
        sTagList[54] = (byte) 0xDF;
        sTagList[55] = (byte) 0x7C;
        sTagList[56] = (byte) 0x9F;
        sTagList[57] = (byte) 0x06;


        LOG.i("emvlog", "returnOnlineCardData----");

        //byte[] 数据定义
        byte[] return_buf = new byte[1024];
        byte[] HexData2 = new byte[10];
        byte[] Bcd2asc = new byte[10];
        byte[] intbuf = new byte[10];
        byte[] data = new byte[256];
        byte[] bcdbuf = new byte[512];
        byte[] EncryptTrackData = new byte[200];
        byte[] KSN = new byte[20];
        int[] encryptlen = new int[2];
        int len = 0;
        // 用于打包
        int k = 0;

        int i = 0;
        int tlvTag[] = new int[58];
        int tlen = byteToInt(sTagList, tlvTag);
        byte[] trackdata;
        for (i = 0; i < tlen; i++) {
            trackdata = new byte[256];
            // No interface check here: every tag is read from PayPassApiJni, whatever
            // g_CardInterfaceType holds.
            len = PayPassApiJni.NativeGetTagValue(tlvTag[i], trackdata);
            if ((len > 0) && (len < 256)) {
                if (tlvTag[i] > 0xFF) {
                    HexData2[0] = (byte) ((tlvTag[i] >> 8) & 0xFF);
                    HexData2[1] = (byte) (tlvTag[i] & 0xFF);

                    Funs.BcdToAsc(Bcd2asc, HexData2, 2 * 2);
                    System.arraycopy(Bcd2asc, 0, return_buf, k, 2 * 2);
                    k += 4;
                } else {
                    HexData2[0] = (byte) (tlvTag[i] & 0xFF);

                    Funs.BcdToAsc(Bcd2asc, HexData2, 2);
                    System.arraycopy(Bcd2asc, 0, return_buf, k, 2);
                    k += 2;
                }

                //Length
                len = len & 255;
                intbuf[0] = (byte) len;
                Funs.BcdToAsc(Bcd2asc, intbuf, 1 * 2);
                System.arraycopy(Bcd2asc, 0, return_buf, k, 2);
                k += 2;

                System.arraycopy(trackdata, 0, data, 0, len);

                Funs.BcdToAsc(bcdbuf, data, len * 2);
                System.arraycopy(bcdbuf, 0, return_buf, k, len * 2);
                k += len * 2;
            }
        }

        //IFD
        trackdata = new byte[40];
        // The IFD buffer here is 40 bytes, while returnNfcCardData uses 256.
        len = UROPElibJni.CCgetIFD(trackdata);
        if ((len > 0) && (len < 256)) {
            HexData2[0] = (byte) 0x9F;
            HexData2[1] = (byte) 0x1E;
            HexData2[2] = (byte) len;

            Funs.BcdToAsc(Bcd2asc, HexData2, 3 * 2);
            System.arraycopy(Bcd2asc, 0, return_buf, k, 3 * 2);
            k += 6;

            len = len & 255;
            System.arraycopy(trackdata, 0, data, 0, len);

            Funs.BcdToAsc(bcdbuf, data, len * 2);
            System.arraycopy(bcdbuf, 0, return_buf, k, len * 2);
            k += len * 2;
        }

        if (k == 0) {
            return -1;
        }

        // KSN加密磁道数据
        PayPassApiJni.NativeGetEncryptEmvTrack(EncryptTrackData, encryptlen, KSN);

        // k counts ASCII characters written, so the substring keeps only the packed part of the
        // 1024-byte buffer.
        String true_buf = (new String(return_buf)).substring(0, k);
        Hashtable<String, String> tempTable = new Hashtable<String, String>();
        tempTable.put("EMVDATA", true_buf);
        tempTable.put("KSN", Funs.bytes2HexString(KSN, 10));
        tempTable.put("TRACKDATA", Funs.bytes2HexString(EncryptTrackData, encryptlen[0]));

        LOG.i("emvlog", "onNFCrequestOnline");

        return 0;
    }

    /**
     * Builds the card-data table for the qPBOC path from UROPElibJni rather than from the
     * contactless kernels. type is passed through as QPBOCTYPE, so the listener can tell which
     * stage produced the data.
     */
    private int returnUPINfcCardData(String type) {
        String emvData = "";
        byte[] trackdata = new byte[200];
        int[] tracklen = new int[2];
        byte[] Unpredictable = new byte[520];
        int[] f55Len = new int[2];
        byte[] bufKSN = new byte[20];
        // A status of 0 means the field 55 bytes and their length were filled. Any other status
        // leaves EMVDATA as an empty string.
        int ret = UROPElibJni.GetF55ForOnlineTx(Unpredictable, f55Len);

        if (ret == 0) {
            emvData = Funs.bytes2HexString(Unpredictable, f55Len[0]);
        }
        // A positive result from GetTlv is the value length for tag 0x57. Zero or negative values
        // give a zero length, and then TRACKDATA is empty.
        ret = UROPElibJni.GetTlv(0x57, trackdata);
        if (ret > 0) {
            tracklen[0] = ret;
        } else {
            tracklen[0] = 0;
        }
        Hashtable<String, String> tempTable = new Hashtable<String, String>();
        tempTable.put("EMVDATA", emvData);
        tempTable.put("KSN", Funs.bytes2HexString(bufKSN, 10));
        tempTable.put("TRACKDATA", Funs.bytes2HexString(trackdata, tracklen[0]));
        tempTable.put("QPBOCTYPE", type);

        // The data is delivered before the remove-card prompt, so the listener has it by the time
        // it shows that message.
        onReturnNfcCardData(tempTable);
        // The online-PIN stage still needs the card, so only the other stages trigger the
        // remove-card tip. That call also resets and reloads the static fallback settings from
        // mEmvTransParams.
        if (!type.equals("online pin")) {
            requestTipsConfirm(0, "PLS_REMOVE_CARD");
        }
        return 0;
    }

    /**
     * Stores the caller's table itself, without copying it. setAmount and onErrorInfor add keys to
     * it, so the caller sees those changes.
     */
    public void setTransParams(Hashtable<String, Object> params) {
        this.mEmvTransParams = params;
    }

    /**
     * Sets the listener used for every callback. requestTipsConfirm and onErrorInfor type 6 call
     * it without a null check on several branches, so it must be set before a transaction.
     */
    public void SetListener(EmvListener paypassListener) {
        this.mPayPassListener = paypassListener;
    }

    /**
     * Starts a contactless kernel run. It registers this object for kernel callbacks, marks the
     * PayPassApiJni interface as active and clears the qPBOC flag. It then initialises the kernel,
     * applies flags from mEmvTransParams and passes the transaction values to the native process
     * call. A null argument or a negative init status ends the call without starting the kernel.
     */
    public void processPayPassKernel(PayPassTransData payPassTransData) {
        //检查数据
        if (null == payPassTransData) {
            LOG.e("emvlog", "payPassTransData==null");
            return;
        }
        //设置回调监听
        PayPassApiJni.setPayPassListener(this);
        //初始化kernel
        EmvApi.isQpboc = false;
        // Interface 1 is set before init so that tag reads and aborts made during the run go to
        // PayPassApiJni.
        EmvApi.g_CardInterfaceType = 1;
        //NativeInitialKernel
        iRet = PayPassApiJni.NativeInitialKernel();
        // A failed initialisation leaves mTransParam at its previous value.
        if (iRet < 0) return;

        // Each option must be a Boolean when present, or the cast throws. A missing key leaves the
        // kernel's current setting unchanged, except for enableTransTypeMatchAID below.
        if (mEmvTransParams.containsKey("enableBeeper")) {
            if ((Boolean) mEmvTransParams.get("enableBeeper")) {
                PayPassApiJni.EnableBeeper(1);
            } else {
                PayPassApiJni.EnableBeeper(0);
            }
        }

        // Unlike the other flags, this one is always sent: a missing or false value sends 0.
        if (mEmvTransParams.containsKey("enableTransTypeMatchAID") && (Boolean) mEmvTransParams.get("enableTransTypeMatchAID")) {
            PayPassApiJni.IsTransTypeMatchAID(1);
        } else {
            PayPassApiJni.IsTransTypeMatchAID(0);
        }

        if (mEmvTransParams.containsKey("enableTapSwipeCollision")) {
            if ((Boolean) mEmvTransParams.get("enableTapSwipeCollision")) {
                PayPassApiJni.IsI9100Mode(1);
            } else {
                PayPassApiJni.IsI9100Mode(0);
            }
        }

        if (mEmvTransParams.containsKey("enableRefundCVM")) {
            if ((Boolean) mEmvTransParams.get("enableRefundCVM")) {
                PayPassApiJni.EnableRefundCVMForVisa(1);
            } else {
                PayPassApiJni.EnableRefundCVMForVisa(0);
            }
        }

        // The check-card mode is a bitmask with 1 for insert, 2 for tap and 4 for swipe. The
        // combinations are their ORs, so SWIPE_OR_TAP is 4|2 = 6. Without a checkCardMode key, all
        // three are allowed (7).
        if (mEmvTransParams.containsKey("checkCardMode")) {
            ContantPara.CheckCardMode checkCardModeNum = (ContantPara.CheckCardMode) mEmvTransParams.get("checkCardMode");
            // A null value for the checkCardMode key throws on the switch. An enum constant not
            // listed leaves the mode that was already set in payPassTransData.
            switch (checkCardModeNum) {
                case INSERT:
                    payPassTransData.setiCheckCardMode(0x01);
                    break;
                case TAP:
                    payPassTransData.setiCheckCardMode(0x02);
                    break;
                case SWIPE:
                    payPassTransData.setiCheckCardMode(0x04);
                    break;
                case INSERT_OR_TAP:
                    payPassTransData.setiCheckCardMode(0x03);
                    break;
                case SWIPE_OR_INSERT:
                    payPassTransData.setiCheckCardMode(0x05);
                    break;
                case SWIPE_OR_TAP:
                    payPassTransData.setiCheckCardMode(0x06);
                    break;
                case SWIPE_OR_INSERT_OR_TAP:
                    payPassTransData.setiCheckCardMode(0x07);
                    break;
            }
        } else {
            payPassTransData.setiCheckCardMode(0x07);
        }

        //处理
        mTransParam = payPassTransData;
        // mTransParam is kept first because onErrorInfor type 10 reruns these values through the
        // Mir kernel. This overload passes DRL support, timeout and card mode as its last native
        // arguments.
        PayPassApiJni.NativeProcessPayPassKernel((payPassTransData.getbTranstype()), (payPassTransData.getTransCurrCode()), (payPassTransData.getlAmount()), (payPassTransData.getlAountBack()), (payPassTransData.getbForceInputPin()), (payPassTransData.getbSupportDRL()), (payPassTransData.getiCheckCardTimeouts()), (payPassTransData.getiCheckCardMode()), (payPassTransData.getTransCurrExp()));
    }

    /**
     * Variant that takes its listener as an argument and ignores mEmvTransParams. It sets no
     * beeper, AID-match or card-mode options. It passes the balance values and the transaction
     * category code where the other overload passes DRL support, timeout and card mode.
     */
    public void processPayPassKernel(PayPassTransData payPassTransData, EmvListener payPassListener) {
        //检查数据
        if (null == payPassListener || null == payPassTransData) {
            LOG.e("emvlog", "payPassListener == null || payPassTransData==null");
            return;
        }
        //设置回调监听
        mPayPassListener = payPassListener;
        PayPassApiJni.setPayPassListener(this);
        //初始化kernel
        EmvApi.isQpboc = false;
        //NativeInitialKernel
        iRet = PayPassApiJni.NativeInitialKernel();
        if (iRet < 0) return;

        //处理
        mTransParam = payPassTransData;
        // Here the interface is marked only after a successful init, so a failed init leaves the
        // previous interface type in place.
        EmvApi.g_CardInterfaceType = 1;
        PayPassApiJni.NativeProcessPayPassKernel((payPassTransData.getbTranstype()), (payPassTransData.getTransCurrCode()), (payPassTransData.getlAmount()), (payPassTransData.getlAountBack()), (payPassTransData.getbForceInputPin()), (payPassTransData.getBalanceBeforeGac()), (payPassTransData.getBalanceAferGac()), (payPassTransData.getTransCategoryCode()), (payPassTransData.getTransCurrExp()));
    }


    /**
     * Stops whichever engine is active: the Mir kernel for interface 2, otherwise the UROPElibJni
     * card reader when qPBOC is running, otherwise the PayPassApiJni kernel.
     */
    public void abortPayPass() {
        if (EmvApi.g_CardInterfaceType == 2) {
            MirApiJni.NativeAbortMir();
        } else {
            if (EmvApi.isQpboc) {
                UROPElibJni.PIccClose();
            } else {
                PayPassApiJni.NativeAbortPayPass();
            }
        }
    }

    /**
     * item is a hex string converted to bytes for the native call. An empty or null string returns
     * false without calling the kernel. Otherwise it returns true whatever the kernel did.
     */
    public boolean clearKernelTransLog(int itemNum, String item) {
        if (TextUtils.isEmpty(item)) {
            return false;
        } else {
            byte[] itembyte = Funs.StrToHexByte(item);
            PayPassApiJni.NativeClearKernelTransLog(itemNum, itembyte, itembyte.length);
            return true;
        }
    }

    /**
     * Writes binary TLV for each requested tag found in the active kernel into oBuffer and returns
     * the number of bytes written. oBuffer must be large enough, since no bound is checked.
     * Interface 2 reads from Mir, and any other value reads from PayPassApiJni.
     */
    public int readKernelData(byte[] tags, byte[] oBuffer) {
        int[] tagList = new int[tags.length];
        // tagList is sized to the byte count, which is never less than the tag count. A result of
        // -1 from byteToInt makes the loop run zero times, so 0 is returned.
        int num = byteToInt(tags, tagList);

        byte[] temp = null;
        int length = 0;
        int index = 0;
        for (int i = 0; i < num; i++) {
            temp = new byte[256];
            length = 0;
            if (EmvApi.g_CardInterfaceType == 2) {
                length = MirApiJni.NativeGetTagValue(tagList[i], temp);
            } else {
                length = PayPassApiJni.NativeGetTagValue(tagList[i], temp);
            }


            if ((length > 0) && (length < 256)) {
                // For tag 0x9F02 with a 6-byte value, the bytes 9F 02 06 and then the six value
                // bytes are written, so index grows by 9. A single-byte tag such as 0x95 uses one
                // tag byte.
                if (tagList[i] > 0xFF) {
                    oBuffer[index] = (byte) ((tagList[i] >> 8) & 0xFF);
                    oBuffer[index + 1] = (byte) (tagList[i] & 0xFF);
                    index = index + 2;
                } else {
                    oBuffer[index] = (byte) (tagList[i] & 0xFF);
                    index = index + 1;
                }

                //Length
                length = length & 255;
                // Values shorter than 256 bytes fit this one length byte, which the range check
                // above enforces.
                oBuffer[index] = (byte) length;
                index = index + 1;

                System.arraycopy(temp, 0, oBuffer, index, length);
                index += length;
            }
        }

        // 0 means no requested tag had a value.
        return index;
    }

    /**
     * Returns the requested tags as readable text of the form "TTTT=value, " followed by "00C0="
     * with the KSN and ", 00C2=" with the encrypted track. It also delivers the KSN and track to
     * the listener. It returns null when no tag had a value.
     */
    public String readKernelDataFormat1(byte[] tags) {

        int[] tagList = new int[tags.length];
        // A list that byteToInt rejects gives num = -1, so nothing is read and null is returned.
        int num = byteToInt(tags, tagList);

        byte[] DataBuf = new byte[1024];
        byte[] HexData2 = new byte[10];
        byte[] tempData2 = new byte[256];
        byte[] Bcd2asc = new byte[512];

        byte[] temp = null;

        int k = 0;
        int length = 0;

        for (int i = 0; i < num; i++) {
            temp = new byte[256];
            length = 0;

            if (EmvApi.g_CardInterfaceType == 2) {
                length = MirApiJni.NativeGetTagValue(tagList[i], temp);
            } else {
                length = PayPassApiJni.NativeGetTagValue(tagList[i], temp);
            }

            if ((length > 0) && (length < 256)) {

                // Every tag is padded to four hex characters, so single-byte tag 0x95 prints as
                // "0095=" and 0x9F02 as "9F02=".
                if (tagList[i] > 0xFF) {
                    HexData2[0] = (byte) ((tagList[i] >> 8) & 0xFF);
                    HexData2[1] = (byte) (tagList[i] & 0xFF);
                } else {
                    HexData2[0] = 0;
                    HexData2[1] = (byte) (tagList[i] & 0xFF);
                }

                Funs.BcdToAsc(Bcd2asc, HexData2, 2 * 2);
                System.arraycopy(Bcd2asc, 0, DataBuf, k, 2 * 2);
                k += 4;
                // DataBuf is 1024 bytes with no bound check, so the combined text for the
                // requested tags must fit.
                DataBuf[k++] = (byte) '=';

                int len = length & 255;
                System.arraycopy(temp, 0, tempData2, 0, len);

                // Only tag 0x50 is copied as raw bytes, so its value appears as text. Every other
                // value is hex-encoded at two characters per byte.
                if (tagList[i] == 0x50) {//如果是50这个TAG用ASCLL码表示
                    System.arraycopy(tempData2, 0, DataBuf, k, len);
                    k += len;
                } else {
                    Funs.BcdToAsc(Bcd2asc, tempData2, len * 2);
                    System.arraycopy(Bcd2asc, 0, DataBuf, k, len * 2);
                    k += len * 2;
                }
                DataBuf[k++] = (byte) ',';
                DataBuf[k++] = (byte) ' ';
            }
        }

        // Checked before any encryption call, so an empty result leaves the kernel's encrypted
        // track untouched and sends nothing to the listener.
        if (k == 0) {
            return null;
        }

        byte[] EncryptTrackData = new byte[200];
        int encryptlen[] = new int[2];
        byte[] KSN = new byte[20];
        // This reads from PayPassApiJni even when the Mir interface is active.
        PayPassApiJni.NativeGetEncryptEmvTrack(EncryptTrackData, encryptlen, KSN);

        // Every entry ends with ", ", so "00C0=" follows the last tag directly, for example
        // "9F02=000000000100, 00C0=...".
        String true_buf = (new String(DataBuf)).substring(0, k);
        true_buf += "00C0=";
        true_buf += Funs.bytes2HexString(KSN, 10);
        true_buf += ", 00C2=";
        true_buf += Funs.bytes2HexString(EncryptTrackData, encryptlen[0]);

        Hashtable<String, String> tempTable = new Hashtable<String, String>();
        tempTable.put("KSN", Funs.bytes2HexString(KSN, 10));
        tempTable.put("TRACKDATA", Funs.bytes2HexString(EncryptTrackData, encryptlen[0]));
        // The listener receives only KSN and TRACKDATA here. The formatted tag text is returned to
        // the caller instead.
        onReturnNfcCardData(tempTable);

        return true_buf;
    }

    /**
     * Passes the entered PIN to the active kernel and returns true only when the kernel reports 0.
     * An empty or null PIN returns false without a native call. The length passed is the character
     * count of pin.
     */
    public boolean importPin(String pin) {
        boolean ret = false;
        if (TextUtils.isEmpty(pin)) {
            ret = false;
        } else {
            int iRet = -1;
            LOG.d("emvlog", "g_CardInterfaceType=" + EmvApi.g_CardInterfaceType);
            // Only interface 1 goes to PayPassApiJni. Every other value, including 0, goes to
            // MirApiJni.
            if (EmvApi.g_CardInterfaceType == 1) {
                iRet = PayPassApiJni.NativeImportPin(pin.getBytes(), pin.length());
            } else {
                iRet = MirApiJni.NativeImportPin(pin.getBytes(), pin.length());
            }

            if (iRet == 0) {
                ret = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Ignores its argument and always reports success.
     */
    public boolean importMsgConfirmRes(boolean userContinue) {
        return true;
    }

    /**
     * Mir transactions always report 0. Every other interface asks PayPassApiJni.
     */
    public int GetMstripFlag() {
        int iRet = -1;
        if (EmvApi.g_CardInterfaceType == 2) {
            iRet = 0;
        } else {
            iRet = PayPassApiJni.NativeGetMstripFlag();
        }

        return iRet;
    }

    /**
     * The pin argument is not read. The call only packs the card data and delivers it again
     * through returnNfcCardData.
     */
    public void sendPinEntryResult(String pin) {
        returnNfcCardData();
    }

    /**
     * Cancelling normally ends the transaction through onTransResult with code 3, which maps to
     * TERMINATE. One kernel needs a real abort instead: kernel id "0D" from tag 0x9F2A while that
     * kernel reports legacy mode.
     */
    public void cancelPinEntry() {
        LOG.i("emvlog", "paypass cancelPinEntry");
        if (EmvApi.g_CardInterfaceType == 1) {
            // GetEmvCLTagValue returns null when the tag is absent, so it is replaced with an
            // empty string before comparing. Upper-casing makes the match independent of the hex
            // case.
            String kernelId = GetEmvCLTagValue(0x9F2A);
            kernelId = (kernelId == null) ? "" : kernelId.toUpperCase();
            // The kernel-id test runs only on interface 1, because the legacy-mode query is a
            // PayPassApiJni call.
            if (kernelId.equals("0D") && (PayPassApiJni.IsRupayLegacyMode() == 1)) {
                abortPayPass();
            } else {
                onTransResult((byte) 0x03);
            }
        } else {
            onTransResult((byte) 0x03);
        }
    }

    /**
     * A bypassed PIN normally goes straight to the online step through onRequestOnline, which
     * packs the card data and notifies the listener. For kernel id "0D" in legacy mode, a fixed
     * PIN string is passed to importPin instead, so the kernel continues its own flow.
     */
    public void bypassPinEntry() {
        LOG.i("emvlog", "paypass bypassPinEntry");
        if (EmvApi.g_CardInterfaceType == 1) {
            String kernelId = GetEmvCLTagValue(0x9F2A);
            kernelId = (kernelId == null) ? "" : kernelId.toUpperCase();
            if (kernelId.equals("0D") && (PayPassApiJni.IsRupayLegacyMode() == 1)) {
                LOG.i("emvlog", "rupay bypassPinEntry");
                importPin("123456");
            } else {
                onRequestOnline();
            }
        } else {
            onRequestOnline();
        }
    }

    /**
     * Asks the listener for another PIN entry with type 0, amount 0 and pan "0", through the same
     * path the kernel uses in requestImportPin.
     */
    public void ProcOnlinePinAgain() {
        LOG.i("emvlog", "paypass ProcOnlinePinAgain");
        requestImportPin(0, 0, "0");//再次输入密码

    }

    /**
     * 返回后台授权结果
     *
     * @param onLineResult   是否联机成功
     * @param AuthRespCode   认证返回吗
     * @param RecvIccbyteStr 授权返回的icc date
     */
    public void importOnlineResp(Boolean onLineResult, String AuthRespCode, String RecvIccbyteStr) {
        // An empty or null response code is passed as a null array with length 0, which keeps the
        // pointer and the length consistent for the native call.
        int iAuthRespCodeLen = 0;
        byte[] AuthRespCodeByte = null;
        if (!TextUtils.isEmpty(AuthRespCode)) {
            AuthRespCodeByte = AuthRespCode.getBytes();
            iAuthRespCodeLen = AuthRespCodeByte.length;
        }

        int iRecvIccLen = 0;
        byte[] RecvIccbyte = null;
        // RecvIccbyteStr is hex text. For example, "9F3602" becomes the three bytes 9F 36 02
        // before it is passed on.
        if (!TextUtils.isEmpty(RecvIccbyteStr)) {
            RecvIccbyte = Funs.StrToHexByte(RecvIccbyteStr);
            iRecvIccLen = RecvIccbyte.length;
        }

        // Only interface 1 goes to PayPassApiJni, and every other value goes to MirApiJni,
        // matching importPin.
        if (EmvApi.g_CardInterfaceType == 1) {
            PayPassApiJni.NativeImportOnlineResp(onLineResult ? 1 : 0, AuthRespCodeByte, iAuthRespCodeLen, RecvIccbyte, iRecvIccLen);
        } else {
            MirApiJni.NativeImportOnlineResp(onLineResult ? 1 : 0, AuthRespCodeByte, iAuthRespCodeLen, RecvIccbyte, iRecvIccLen);
        }
    }

    /**
     * 更新AID参数
     *
     * @param params
     * @return
     */
    public boolean updateAID(Hashtable<String, String> params) {
        // Builds a kernel-specific AID record from named string parameters and loads it. The
        // branch is chosen by the CardType text. Unknown types leave ErrorType, so no branch runs
        // and the result is false.
        boolean result = false;


        // CardType must be present, because equals is called on it. The == test before equals only
        // short-circuits for interned literals and does not change the outcome.
        String CardType = params.get("CardType");

        ContantPara.NfcCardType nfcCardType = ContantPara.NfcCardType.ErrorType;

        if (CardType == "MasterCard" || CardType.equals("MasterCard")) {
            nfcCardType = ContantPara.NfcCardType.MasterCard;
        } else if (CardType == "VisaCard" || CardType.equals("VisaCard")) {
            nfcCardType = ContantPara.NfcCardType.VisaCard;
        } else if (CardType == "AmexCard" || CardType.equals("AmexCard")) {
            nfcCardType = ContantPara.NfcCardType.AmexCard;
        } else if (CardType == "JcbCard" || CardType.equals("JcbCard")) {
            nfcCardType = ContantPara.NfcCardType.JcbCard;
        } else if (CardType == "DiscoverCard" || CardType.equals("DiscoverCard")) {
            nfcCardType = ContantPara.NfcCardType.DiscoverCard;
        } else if (CardType == "PureCard" || CardType.equals("PureCard")) {
            nfcCardType = ContantPara.NfcCardType.PureCard;
        } else if (CardType == "RupayCard" || CardType.equals("RupayCard")) {
            nfcCardType = ContantPara.NfcCardType.RupayCard;
        } else if (CardType == "MirCard" || CardType.equals("MirCard")) {
            nfcCardType = ContantPara.NfcCardType.MirCard;
        }
        {

            // In every branch, a setter called without containsKey receives null when that key is
            // missing, because Hashtable.get returns null. Where two key spellings are accepted,
            // the first one tested wins.
            if (nfcCardType == ContantPara.NfcCardType.MasterCard) {
                MAidData aidData = new MAidData();

                if (params.containsKey("TransactionType"))
                    aidData.setStrTransType_DF36(params.get("TransactionType"));

                aidData.setStrApplicationIdentifier_9F06(params.get("ApplicationIdentifier"));

                if (params.containsKey("AcquirerIdentifier"))
                    aidData.setStrAcquirerIdentifier_9F01(params.get("AcquirerIdentifier"));

                if (params.containsKey("AdditionalTerminalCapabilities"))
                    aidData.setStrAdditionalTerminalCapabilities_9F40(params.get("AdditionalTerminalCapabilities"));

                if (params.containsKey("ApplicationVersionNumber"))
                    aidData.setStrApplicationVersionNumber_9F09(params.get("ApplicationVersionNumber"));
                else if (params.containsKey("ApplicationVersion"))
                    aidData.setStrApplicationVersionNumber_9F09(params.get("ApplicationVersion"));

                if (params.containsKey("CardDataInputCapability"))
                    aidData.setStrCardDataInputCapability_DF8117(params.get("CardDataInputCapability"));

                if (params.containsKey("KernelConfiguration"))
                    aidData.setStrKernelConfiguration_DF811B(params.get("KernelConfiguration"));

                if (params.containsKey("CVMCapabilityPerCVMRequired"))
                    aidData.setStrCVMCapabilityPerCVMRequired_DF8118(params.get("CVMCapabilityPerCVMRequired"));

                if (params.containsKey("MagStripeCVMCapabilityCVMRequired"))
                    aidData.setStrMagStripeCVMCapabilityPerCVMRequired_DF811E(params.get("MagStripeCVMCapabilityCVMRequired"));

                if (params.containsKey("SecurityCapability"))
                    aidData.setStrSecurityCapability_DF811F(params.get("SecurityCapability"));

                if (params.containsKey("MagStripeCVMCapabilityPerNoCVMRequired"))
                    aidData.setStrMagStripeCVMCapabilityPerNoCVMRequired_DF812C(params.get("MagStripeCVMCapabilityPerNoCVMRequired"));

                if (params.containsKey("CVMCapabilityNoCVMRequired"))
                    aidData.setStrCVMCapabilityPerNoCVMRequired_DF8119(params.get("CVMCapabilityNoCVMRequired"));

                if (params.containsKey("IFDsn"))
                    aidData.setStrInterfaceDeviceSerialNumber_9F1E(params.get("IFDsn"));

                if (params.containsKey("MerchantCategoryCode"))
                    aidData.setStrMerchantCategoryCode_9F15(params.get("MerchantCategoryCode"));

                if (params.containsKey("MerchantIdentifier"))
                    aidData.setStrMerchantIdentifier_9F16(params.get("MerchantIdentifier"));

                if (params.containsKey("MerchantNameAndLocation"))
                    aidData.setStrMerchantName_9F4E(params.get("MerchantNameAndLocation"));

                if (params.containsKey("DefaultUDOL"))
                    aidData.setStrDefaultUDOL_DF811A(params.get("DefaultUDOL"));

                if (params.containsKey("FloorLimit"))
                    aidData.setStrReaderContactlessFloorLimit_DF8123(params.get("FloorLimit"));//This element indicates the Floor Limit (contactless).
                else if (params.containsKey("ReaderContactlessFloorLimit"))
                    aidData.setStrReaderContactlessFloorLimit_DF8123(params.get("ReaderContactlessFloorLimit"));

                if (params.containsKey("NoOnDeviceCVM"))
                    aidData.setStrNoOnDeviceCVM_DF8124(params.get("NoOnDeviceCVM"));

                // Without OnDeviceCVM, the on-device CVM value copies whatever NoOnDeviceCVM set,
                // which may be null.
                if (params.containsKey("OnDeviceCVM"))
                    aidData.setStrOnDeviceCVM_DF8125(params.get("OnDeviceCVM"));
                else
                    aidData.setStrOnDeviceCVM_DF8125(aidData.getStrNoOnDeviceCVM_DF8124());

                if (params.containsKey("CvmRequiredLimit"))
                    aidData.setStrReaderCVMRequiredLimit_DF8126(params.get("CvmRequiredLimit"));
                else if (params.containsKey("ReaderCVMRequiredLimit"))
                    aidData.setStrReaderCVMRequiredLimit_DF8126(params.get("ReaderCVMRequiredLimit"));//This element indicates the CVM Required Limit (contactless).

                aidData.setStrTerminalActionCodesOnLine_DF8122(params.get("TerminalActionCodesOnLine"));

                aidData.setStrTerminalActionCodesDenial_DF8121(params.get("TerminalActionCodesDenial"));

                aidData.setStrTerminalActionCodesDefault_DF8120(params.get("TerminalActionCodesDefault"));

                if (params.containsKey("TerminalRiskManagement"))
                    aidData.setStrTerminalRiskManagement_9F1D(params.get("TerminalRiskManagement"));

                if (params.containsKey("TerminalCountryCode"))
                    aidData.setStrTerminalCountryCode_9F1A(params.get("TerminalCountryCode"));

                if (params.containsKey("TerminalType"))
                    aidData.setStrTerminalType_9F35(params.get("TerminalType"));

                if (params.containsKey("DSVNTerm"))
                    aidData.setStrDSVNTerm_DF810D(params.get("DSVNTerm"));

                if (params.containsKey("AppSelIndicator"))
                    aidData.setStrAppSelIndicator_DF01(params.get("AppSelIndicator"));

                if (params.containsKey("DefaultTDOL"))
                    aidData.setStrDefaultTDOL_DF8502(params.get("DefaultTDOL"));

                if (params.containsKey("DefaultDDOL"))
                    aidData.setStrDefaultDDOL_DF8501(params.get("DefaultDDOL"));


                // Mode 1 of updateAID(int, String) converts the hex TLV text and loads it as one
                // AID into PayPassApiJni.
                result = updateAID(1, aidData.formTLVFormat());


            } else if (nfcCardType == ContantPara.NfcCardType.VisaCard) {
                // This branch and the four after it accept both TransactionLimit and
                // Transactionlimit, in the order each one lists them. This branch prefers the
                // capitalised spelling, and the others test the lowercase one first.
                VAidData aidData = new VAidData();

                if (params.containsKey("TransactionType"))
                    aidData.setStrTransType_DF36(params.get("TransactionType"));

                aidData.setStrApplicationIdentifier_9F06(params.get("ApplicationIdentifier"));
                aidData.setStrTerminalTransactionQualifiers_9F66(params.get("TerminalTransactionQualifiers"));


                if (params.containsKey("TransactionLimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("TransactionLimit"));
                else if (params.containsKey("Transactionlimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("Transactionlimit"));

                aidData.setStrFloorLimit_9F92810F(params.get("FloorLimit"));

                aidData.setStrCvmRequiredLimit_9F92810E(params.get("CvmRequiredLimit"));

                if (params.containsKey("TerminalCountryCode"))
                    aidData.setStrTerminalCountryCode_9F1A(params.get("TerminalCountryCode"));

                if (params.containsKey("ProRestrictionDisable"))
                    aidData.setStrProRestrictionDisable_9F928102(params.get("ProRestrictionDisable"));

                if (params.containsKey("LimitSwitch"))
                    aidData.setStrLimitSwitch_9F92810A(params.get("LimitSwitch"));


                // Without EmvTerminalFloorLimit, the value is derived from FloorLimit through
                // Funs.DecNumStrToHexNumStr, so one FloorLimit parameter feeds both floor-limit
                // tags.
                if (params.containsKey("EmvTerminalFloorLimit"))
                    aidData.setStrEmvTerminalFloorLimit_9F1B(params.get("EmvTerminalFloorLimit"));
                else {
                    aidData.setStrEmvTerminalFloorLimit_9F1B(Funs
                            .DecNumStrToHexNumStr(params.get("FloorLimit")));
                }


                if (params.containsKey("AppSelIndicator"))
                    aidData.setStrAppSelIndicator_DF01(params.get("AppSelIndicator"));

                if (params.containsKey("TerminalType"))
                    aidData.setStrTerminalType_9F35(params.get("TerminalType"));

                if (params.containsKey("TerminalCapabilities"))
                    aidData.setStrTerminalCapabilities_9F33(params.get("TerminalCapabilities"));

                if (params.containsKey("DefaultTDOL"))
                    aidData.setStrDefaultTDOL_DF8502(params.get("DefaultTDOL"));

                if (params.containsKey("DefaultDDOL"))
                    aidData.setStrDefaultDDOL_DF8501(params.get("DefaultDDOL"));

                if (params.containsKey("ProgramID"))
                    aidData.setStrProgramID_DF5A(params.get("ProgramID"));

                result = updateAID(1, aidData.formTLVFormat());


            } else if (nfcCardType == ContantPara.NfcCardType.AmexCard) {
                // Accepts Terminallimit or ContactlessReaderCapabilities for the same setter,
                // Terminallimit first. Unlike the branch above, it prefers ApplicationVersion over
                // ApplicationVersionNumber.
                AmexAidData aidData = new AmexAidData();

                if (params.containsKey("TransactionType"))
                    aidData.setStrTransType_DF36(params.get("TransactionType"));

                aidData.setStrApplicationIdentifier_9F06(params.get("ApplicationIdentifier"));

                aidData.setTerminalTransactionQualifiers_9F6E(params.get("TerminalTransactionQualifiers"));

                if (params.containsKey("Terminallimit"))
                    aidData.setStrContactlessReaderCapabilities_9F6D(params.get("Terminallimit"));
                else if (params.containsKey("ContactlessReaderCapabilities"))
                    aidData.setStrContactlessReaderCapabilities_9F6D(params.get("ContactlessReaderCapabilities"));

                if (params.containsKey("Transactionlimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("Transactionlimit"));
                else if (params.containsKey("TransactionLimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("TransactionLimit"));

                aidData.setStrFloorLimit_9F92810F(params.get("FloorLimit"));

                aidData.setStrCvmRequiredLimit_9F92810E(params.get("CvmRequiredLimit"));

                if (params.containsKey("LimitSwitch"))
                    aidData.setStrLimitSwitch_9F92810A(params.get("LimitSwitch"));

                if (params.containsKey("TerminalCountryCode"))
                    aidData.setStrTerminalCountryCode_9F1A(params.get("TerminalCountryCode"));

                if (params.containsKey("EmvTerminalFloorLimit"))
                    aidData.setStrEmvTerminalFloorLimit_9F1B(params.get("EmvTerminalFloorLimit"));
                else {
                    aidData.setStrEmvTerminalFloorLimit_9F1B(Funs
                            .DecNumStrToHexNumStr(params.get("FloorLimit")));
                }


                if (params.containsKey("ApplicationVersion"))
                    aidData.setStrApplicationVersion_9F09(params.get("ApplicationVersion"));
                else if (params.containsKey("ApplicationVersionNumber"))
                    aidData.setStrApplicationVersion_9F09(params.get("ApplicationVersionNumber"));

                aidData.setStrTerminalActionCodesOnLine_DF8122(params.get("TerminalActionCodesOnLine"));
                aidData.setStrTerminalActionCodesDenial_DF8121(params.get("TerminalActionCodesDenial"));
                aidData.setStrTerminalActionCodesDefault_DF8120(params.get("TerminalActionCodesDefault"));

                if (params.containsKey("AmexRandom"))
                    aidData.SetStrAmexRandom_9F928102(params.get("AmexRandom"));

                if (params.containsKey("AdditionalTerminalCapabilities")) {
                    aidData.setStrAdditionalTerminalCapabilities_9F40(params.get("AdditionalTerminalCapabilities"));
                }
                if (params.containsKey("TerminalCapabilities")) {
                    aidData.setStrTerminalCapabilities_9F33(params.get("TerminalCapabilities"));
                }

                if (params.containsKey("AppSelIndicator"))
                    aidData.setStrAppSelIndicator_DF01(params.get("AppSelIndicator"));

                if (params.containsKey("TerminalType"))
                    aidData.setStrTerminalType_9F35(params.get("TerminalType"));
                if (params.containsKey("DefaultTDOL"))
                    aidData.setStrDefaultTDOL_DF8502(params.get("DefaultTDOL"));

                if (params.containsKey("DefaultDDOL"))
                    aidData.setStrDefaultDDOL_DF8501(params.get("DefaultDDOL"));

                if (params.containsKey("DefaultDRL"))
                    aidData.setStrDRLDefault_3F01(params.get("DefaultDRL"));

                if (params.containsKey("DRLSet"))
                    aidData.setStrDRLNormal_3F02(params.get("DRLSet"));


                result = updateAID(1, aidData.formTLVFormat());


            } else if (nfcCardType == ContantPara.NfcCardType.JcbCard) {
                // Its setters mostly use the same parameter names as the other branches, and
                // several setter names differ only in case, such as SetStr against setStr.
                JcbAidData aidData = new JcbAidData();


                if (params.containsKey("TransactionType"))
                    aidData.setStrTransType_DF36(params.get("TransactionType"));

                aidData.setStrApplicationIdentifier_9F06(params.get("ApplicationIdentifier"));

                if (params.containsKey("ConfigurationCombinationOptions"))
                    aidData.setStrConfigurationCombinationOptions_9F92810B(params.get("ConfigurationCombinationOptions"));

                if (params.containsKey("StaticTerminalInterchangeProfile"))
                    aidData.SetStaticTerminalInterchangeProfile_9F92810C(params.get("StaticTerminalInterchangeProfile"));

                if (params.containsKey("TerminalCountryCode"))
                    aidData.setStrTerminalCountryCode_9F1A(params.get("TerminalCountryCode"));

                if (params.containsKey("TerminalCapabilities"))
                    aidData.setStrTerminalCapabilities_9F33(params.get("TerminalCapabilities"));

                if (params.containsKey("Transactionlimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("Transactionlimit"));
                else if (params.containsKey("TransactionLimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("TransactionLimit"));


                aidData.setStrFloorLimit_9F92810F(params.get("FloorLimit"));

                aidData.setStrCvmRequiredLimit_9F92810E(params.get("CvmRequiredLimit"));

                if (params.containsKey("EmvTerminalFloorLimit"))
                    aidData.setStrEmvTerminalFloorLimit_9F1B(params.get("EmvTerminalFloorLimit"));
                else {
                    aidData.setStrEmvTerminalFloorLimit_9F1B(Funs
                            .DecNumStrToHexNumStr(params.get("FloorLimit")));
                }

                if (params.containsKey("ApplicationVersion"))
                    aidData.setStrApplicationVersion_9F09(params.get("ApplicationVersion"));
                else if (params.containsKey("ApplicationVersionNumber"))
                    aidData.setStrApplicationVersion_9F09(params.get("ApplicationVersionNumber"));

                aidData.setStrTerminalActionCodesOnLine_DF8122(params.get("TerminalActionCodesOnLine"));
                aidData.setStrTerminalActionCodesDenial_DF8121(params.get("TerminalActionCodesDenial"));
                aidData.setStrTerminalActionCodesDefault_DF8120(params.get("TerminalActionCodesDefault"));


                if (params.containsKey("ThresholdValue"))
                    aidData.SetStrThresholdValue_DF810A(params.get("ThresholdValue"));

                if (params.containsKey("TargetPercentage"))
                    aidData.SetStrTargetPercentage_DF810B(params.get("TargetPercentage"));

                if (params.containsKey("MaxTargetPercentage"))
                    aidData.SetStrMaxTargetPercentage_DF810C(params.get("MaxTargetPercentage"));

                if (params.containsKey("AcquirerIdentifier"))
                    aidData.SetStrAcquirerIdentifier_9F01(params.get("AcquirerIdentifier"));

                if (params.containsKey("MerchantCategoryCode"))
                    aidData.SetStrMerchantCategoryCode9F15(params.get("MerchantCategoryCode"));

                if (params.containsKey("MerchantNameAndLocation"))
                    aidData.SetStrMerchantNameAndLocation9F4E(params.get("MerchantNameAndLocation"));

                if (params.containsKey("RemovalTimeout"))
                    aidData.SetStrRemovalTimeout_9F928121(params.get("RemovalTimeout"));

                if (params.containsKey("AppSelIndicator"))
                    aidData.setStrAppSelIndicator_DF01(params.get("AppSelIndicator"));

                if (params.containsKey("TerminalType"))
                    aidData.setStrTerminalType_9F35(params.get("TerminalType"));

                if (params.containsKey("DefaultTDOL"))
                    aidData.setStrDefaultTDOL_DF8502(params.get("DefaultTDOL"));

                if (params.containsKey("DefaultDDOL"))
                    aidData.setStrDefaultDDOL_DF8501(params.get("DefaultDDOL"));


                result = updateAID(1, aidData.formTLVFormat());


            } else if (nfcCardType == ContantPara.NfcCardType.DiscoverCard) {
                // The three zero-amount and status-check flags are taken only when present. The
                // kernel's defaults apply otherwise.
                DiscoverAidData aidData = new DiscoverAidData();

                if (params.containsKey("TransactionType"))
                    aidData.setStrTransType_DF36(params.get("TransactionType"));


                aidData.setStrApplicationIdentifier_9F06(params.get("ApplicationIdentifier"));

                aidData.setTerminalTransactionQualifiers_9F66(params.get("TerminalTransactionQualifiers"));

                if (params.containsKey("TerminalCountryCode"))
                    aidData.setStrTerminalCountryCode_9F1A(params.get("TerminalCountryCode"));


                if (params.containsKey("Transactionlimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("Transactionlimit"));
                else if (params.containsKey("TransactionLimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("TransactionLimit"));

                aidData.setStrFloorLimit_9F92810F(params.get("FloorLimit"));

                aidData.setStrCvmRequiredLimit_9F92810E(params.get("CvmRequiredLimit"));

                if (params.containsKey("EmvTerminalFloorLimit"))
                    aidData.setStrEmvTerminalFloorLimit_9F1B(params.get("EmvTerminalFloorLimit"));
                else {
                    aidData.setStrEmvTerminalFloorLimit_9F1B(Funs
                            .DecNumStrToHexNumStr(params.get("FloorLimit")));
                }

                if (params.containsKey("ApplicationVersion"))
                    aidData.setStrApplicationVersion_9F09(params.get("ApplicationVersion"));
                else if (params.containsKey("ApplicationVersionNumber"))
                    aidData.setStrApplicationVersion_9F09(params.get("ApplicationVersionNumber"));

                aidData.setStrTerminalActionCodesOnLine_DF8122(params.get("TerminalActionCodesOnLine"));
                aidData.setStrTerminalActionCodesDenial_DF8121(params.get("TerminalActionCodesDenial"));
                aidData.setStrTerminalActionCodesDefault_DF8120(params.get("TerminalActionCodesDefault"));

                if (params.containsKey("ZeroAmountCheckFlag"))
                    aidData.setStrZeroAmountCheckFlag(params.get("ZeroAmountCheckFlag"));

                if (params.containsKey("ZeroAmountAllowedOfflineFlag"))
                    aidData.setStrZeroAmountAllowedOfflineFlag(params.get("ZeroAmountAllowedOfflineFlag"));

                if (params.containsKey("StatusCheckFlag"))
                    aidData.setStrStatusCheckFlag(params.get("StatusCheckFlag"));

                if (params.containsKey("MerchantCategoryCode"))
                    aidData.SetStrMerchantCategoryCode9F15(params.get("MerchantCategoryCode"));

                if (params.containsKey("MerchantNameAndLocation"))
                    aidData.SetStrMerchantNameAndLocation9F4E(params.get("MerchantNameAndLocation"));

                if (params.containsKey("TerminalCapabilities"))
                    aidData.setStrTerminalCapabilities_9F33(params.get("TerminalCapabilities"));

                if (params.containsKey("AppSelIndicator"))
                    aidData.setStrAppSelIndicator_DF01(params.get("AppSelIndicator"));

                if (params.containsKey("DefaultTDOL"))
                    aidData.setStrDefaultTDOL_DF8502(params.get("DefaultTDOL"));

                if (params.containsKey("DefaultDDOL"))
                    aidData.setStrDefaultDDOL_DF8501(params.get("DefaultDDOL"));


                result = updateAID(1, aidData.formTLVFormat());


            } else if (nfcCardType == ContantPara.NfcCardType.PureCard) {
                // Besides the optional keys, this branch sets capabilities, DDOL, implementation
                // options and LimitSwitch unconditionally, so missing keys reach the record as
                // null.
                PureAidData aidData = new PureAidData();

                if (params.containsKey("TransactionType"))
                    aidData.setStrTransType_DF36(params.get("TransactionType"));


                aidData.setStrApplicationIdentifier_9F06(params.get("ApplicationIdentifier"));


                if (params.containsKey("Transactionlimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("Transactionlimit"));
                else if (params.containsKey("TransactionLimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("TransactionLimit"));

                aidData.setStrFloorLimit_9F92810F(params.get("FloorLimit"));

                aidData.setStrCvmRequiredLimit_9F92810E(params.get("CvmRequiredLimit"));

                if (params.containsKey("EmvTerminalFloorLimit"))
                    aidData.setStrEmvTerminalFloorLimit_9F1B(params.get("EmvTerminalFloorLimit"));
                else {
                    aidData.setStrEmvTerminalFloorLimit_9F1B(Funs
                            .DecNumStrToHexNumStr(params.get("FloorLimit")));
                }

                if (params.containsKey("ApplicationVersion"))
                    aidData.setStrStrApplicationVersion_9F09(params.get("ApplicationVersion"));
                else if (params.containsKey("ApplicationVersionNumber"))
                    aidData.setStrStrApplicationVersion_9F09(params.get("ApplicationVersionNumber"));

                if (params.containsKey("TerminalCountryCode"))
                    aidData.setStrTerminalCountryCode_9F1A(params.get("TerminalCountryCode"));

                if (params.containsKey("TerminalCapabilities"))
                    aidData.setStrTerminalCapabilities_9F33(params.get("TerminalCapabilities"));

                aidData.setStrTerminalActionCodesOnLine_DF8122(params.get("TerminalActionCodesOnLine"));
                aidData.setStrTerminalActionCodesDenial_DF8121(params.get("TerminalActionCodesDenial"));
                aidData.setStrTerminalActionCodesDefault_DF8120(params.get("TerminalActionCodesDefault"));


                if (params.containsKey("ThresholdValue"))
                    aidData.setStrThresholdValue_DF810A(params.get("ThresholdValue"));

                if (params.containsKey("TargetPercentage"))
                    aidData.setStrTargetPercentage_DF810B(params.get("TargetPercentage"));

                if (params.containsKey("MaxTargetPercentage"))
                    aidData.setStrMaxTargetPercentage_DF810C(params.get("MaxTargetPercentage"));

                // The three object lists each accept a long name or a short alias, tried in that
                // order.
                aidData.setStrContactlessApplicationCapabilities(params.get("ContactlessApplicationCapabilities"));
                aidData.setStrDefaultDDOL_DF8501(params.get("DefaultDDOL"));

                aidData.setStrContactlessImplementationOptions(params.get("ContactlessImplementationOptions"));

                aidData.setStrLimitSwitch_9F92810A(params.get("LimitSwitch"));

                if (params.containsKey("AdditionalTagObjectList"))
                    aidData.setStrAdditionalTagObjectList(params.get("AdditionalTagObjectList"));
                else if (params.containsKey("ATOL"))
                    aidData.setStrAdditionalTagObjectList(params.get("ATOL"));

                if (params.containsKey("AuthenticationTransactionDataTagObjectList"))
                    aidData.setStrAuthenticationTransactionDataTagObjectList(params.get("AuthenticationTransactionDataTagObjectList"));
                else if (params.containsKey("ATDTOL"))
                    aidData.setStrAuthenticationTransactionDataTagObjectList(params.get("ATDTOL"));

                if (params.containsKey("MandatoryTagObjectList"))
                    aidData.setStrMandatoryTagObjectList(params.get("MandatoryTagObjectList"));
                else if (params.containsKey("MTOL"))
                    aidData.setStrMandatoryTagObjectList(params.get("MTOL"));

                if (params.containsKey("TransactionTypeValueforAAT"))
                    aidData.setStrTransactionTypeValueforAAT(params.get("TransactionTypeValueforAAT"));


                result = updateAID(1, aidData.formTLVFormat());

            } else if (nfcCardType == ContantPara.NfcCardType.RupayCard) {
                // This branch has no reader floor-limit setter. FloorLimit is used only to derive
                // the EMV terminal floor limit when EmvTerminalFloorLimit is missing.
                RupayAidData aidData = new RupayAidData();

                if (params.containsKey("TransactionType"))
                    aidData.setStrTransType_DF36(params.get("TransactionType"));


                aidData.setStrApplicationIdentifier_9F06(params.get("ApplicationIdentifier"));


                aidData.setStrCvmRequiredLimit_9F92810E(params.get("CvmRequiredLimit"));

                if (params.containsKey("EmvTerminalFloorLimit"))
                    aidData.setStrEmvTerminalFloorLimit_9F1B(params.get("EmvTerminalFloorLimit"));
                else {
                    aidData.setStrEmvTerminalFloorLimit_9F1B(Funs
                            .DecNumStrToHexNumStr(params.get("FloorLimit")));
                }

                if (params.containsKey("Transactionlimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("Transactionlimit"));
                else if (params.containsKey("TransactionLimit"))
                    aidData.setStrTransactionLimit_9F92810D(params.get("TransactionLimit"));

                if (params.containsKey("ApplicationVersion"))
                    aidData.setStrStrApplicationVersion_9F09(params.get("ApplicationVersion"));
                else if (params.containsKey("ApplicationVersionNumber"))
                    aidData.setStrStrApplicationVersion_9F09(params.get("ApplicationVersionNumber"));

                aidData.setStrTerminalActionCodesOnLine_DF8122(params.get("TerminalActionCodesOnLine"));
                aidData.setStrTerminalActionCodesDenial_DF8121(params.get("TerminalActionCodesDenial"));
                aidData.setStrTerminalActionCodesDefault_DF8120(params.get("TerminalActionCodesDefault"));


                if (params.containsKey("ThresholdValue"))
                    aidData.setStrThresholdValue_DF810A(params.get("ThresholdValue"));

                if (params.containsKey("TargetPercentage"))
                    aidData.setStrTargetPercentage_DF810B(params.get("TargetPercentage"));

                if (params.containsKey("MaxTargetPercentage"))
                    aidData.setStrMaxTargetPercentage_DF810C(params.get("MaxTargetPercentage"));

                if (params.containsKey("TerminalCountryCode"))
                    aidData.setStrTerminalCountryCode_9F1A(params.get("TerminalCountryCode"));

                if (params.containsKey("AdditionalTerminalCapabilities"))
                    aidData.setStrAdditionalTerminalCapabilities_9F40(params.get("AdditionalTerminalCapabilities"));

                if (params.containsKey("TerminalCapabilities"))
                    aidData.setStrTerminalCapabilities_9F33(params.get("TerminalCapabilities"));

                if (params.containsKey("AdditionalTerminalCapabilitiesExtension"))
                    aidData.setStrAdditionalTerminalCapabilitiesExtension_DF3A(params.get("AdditionalTerminalCapabilitiesExtension"));

                if (params.containsKey("ServiceFormatData"))
                    aidData.setStrServiceFormatData_DF44(params.get("ServiceFormatData"));

                if (params.containsKey("DefaultTDOL"))
                    aidData.setStrDefaultTDOL_DF8102(params.get("DefaultTDOL"));


                result = updateAID(1, aidData.formTLVFormat());

            } else if (nfcCardType == ContantPara.NfcCardType.MirCard) {

                // The Mir record uses its own tag numbers for the action codes and limits. It is
                // loaded straight into MirApiJni rather than through updateAID(int, String).
                MirAidData aidData = new MirAidData();

                if (params.containsKey("TransactionType"))
                    aidData.setStrTransType_DF36(params.get("TransactionType"));


                aidData.setStrApplicationIdentifier_9F06(params.get("ApplicationIdentifier"));

                if (params.containsKey("TerminalTransactionQualifiers"))
                    aidData.setStrTerminalTransactionQualifiers_9F66(params.get("TerminalTransactionQualifiers"));

                // Floor-limit source order: EmvTerminalFloorLimit as given, else FloorLimit
                // converted, else ReaderContactlessFloorLimit converted. With none of them, the
                // value is not set.
                if (params.containsKey("EmvTerminalFloorLimit")) {
                    aidData.setStrEmvTerminalFloorLimit_9F1B(params.get("EmvTerminalFloorLimit"));
                } else {
                    if (params.containsKey("FloorLimit")) {
                        aidData.setStrEmvTerminalFloorLimit_9F1B(Funs.DecNumStrToHexNumStr(params.get("FloorLimit")));
                    } else if (params.containsKey("ReaderContactlessFloorLimit")) {
                        aidData.setStrEmvTerminalFloorLimit_9F1B(Funs.DecNumStrToHexNumStr(params.get("ReaderContactlessFloorLimit")));
                    }

                }

                if (params.containsKey("ApplicationVersionNumber"))
                    aidData.setStrApplicationVersionNumber_9F09(params.get("ApplicationVersionNumber"));
                else if (params.containsKey("ApplicationVersion"))
                    aidData.setStrApplicationVersionNumber_9F09(params.get("ApplicationVersion"));

                aidData.setStrTerminalActionCodesOnLine_DF12(params.get("TerminalActionCodesOnLine"));
                aidData.setStrTerminalActionCodesDenial_DF13(params.get("TerminalActionCodesDenial"));
                aidData.setStrTerminalActionCodesDefault_DF11(params.get("TerminalActionCodesDefault"));

                if (params.containsKey("ThresholdValue"))
                    aidData.setStrThresholdValue_DF15(params.get("ThresholdValue"));

                if (params.containsKey("TargetPercentage"))
                    aidData.setStrTargetPercentage_DF17(params.get("TargetPercentage"));

                if (params.containsKey("MaxTargetPercentage"))
                    aidData.setStrMaxTargetPercentage_DF16(params.get("MaxTargetPercentage"));

                if (params.containsKey("FloorLimit"))
                    aidData.setStrReaderContactlessFloorLimit_DF51(params.get("FloorLimit"));//This element indicates the Floor Limit (contactless).
                else if (params.containsKey("ReaderContactlessFloorLimit"))
                    aidData.setStrReaderContactlessFloorLimit_DF51(params.get("ReaderContactlessFloorLimit"));


                if (params.containsKey("NoOnDeviceCVM"))
                    aidData.setStrNoOnDeviceCVM_DF53(params.get("NoOnDeviceCVM"));

                if (params.containsKey("OnDeviceCVM"))
                    aidData.setStrOnDeviceCVM_DF54(params.get("OnDeviceCVM"));
                else
                    aidData.setStrOnDeviceCVM_DF54(aidData.getStrNoOnDeviceCVM_DF53());

                if (params.containsKey("CvmRequiredLimit"))
                    aidData.setStrReaderCVMRequiredLimit_DF52(params.get("CvmRequiredLimit"));
                else if (params.containsKey("ReaderCVMRequiredLimit"))
                    aidData.setStrReaderCVMRequiredLimit_DF52(params.get("ReaderCVMRequiredLimit"));//This element indicates the CVM Required Limit (contactless).

                if (params.containsKey("TerminalCountryCode"))
                    aidData.setStrTerminalCountryCode_9F1A(params.get("TerminalCountryCode"));

                if (params.containsKey("TerminalType"))
                    aidData.setStrTerminalType_9F35(params.get("TerminalType"));//Terminal Type

                if (params.containsKey("DefaultTDOL"))
                    aidData.setStrDefaultTDOL_DF19(params.get("DefaultTDOL"));


                if (params.containsKey("DefaultDDOL"))
                    aidData.setStrDefaultDDOL_DF14(params.get("DefaultDDOL"));


                if (params.containsKey("TPMCapabilities"))
                    aidData.setStrTermTPMCapabilities_DF55(params.get("TPMCapabilities"));


                if (params.containsKey("TransactionRecoveryLimit"))
                    aidData.setStrTransactionRecoveryLimit_DF56(params.get("TransactionRecoveryLimit"));

                if (params.containsKey("DataExchangeTagList"))
                    aidData.setStrDataExchangeTagList_DF04(params.get("DataExchangeTagList"));

                if (params.containsKey("AcquirerIdentifier"))
                    aidData.setStrAcquirerIdentifier_9F01(params.get("AcquirerIdentifier"));

                if (params.containsKey("TerminalCapabilities"))
                    aidData.setStrTerminalCapabilities_9F33(params.get("TerminalCapabilities"));

                // formTLVFormat yields hex text, which StrToHexByte turns into bytes. Status 0
                // from the native call means success.
                String tagStr = aidData.formTLVFormat();

                byte[] tagByte = Funs.StrToHexByte(tagStr);
                if (0 == MirApiJni.NativeUpdateAID(tagByte, tagByte.length)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * 更新AID参数
     *
     * @param lenAid tlv model
     * @param strAid tlv格式的字符串AID参数
     * @return 是否更新成功
     */
    public boolean updateAID(int lenAid, String strAid) {
        // Chooses the operation by lenAid: 1 loads one AID, 2 loads an AID list, 3 clears AIDs in
        // both kernels and 4 clears the list. Any other value returns false without touching a
        // kernel.
        boolean result = false;
        int iRet = -1;
        // The hex text is packed two characters per byte, so "9F0101" becomes the three bytes 9F
        // 01 01. An odd-length string leaves its last character outside the allocated length.
        if (lenAid == 1) {//import AID
            byte[] EMVParameter = strAid.getBytes();
            byte[] EMVParameter_sc = new byte[EMVParameter.length / 2];
            Funs.AscToBcd(EMVParameter_sc, EMVParameter, EMVParameter.length);
            iRet = PayPassApiJni.NativeUpdateAID(EMVParameter_sc, EMVParameter_sc.length);
        } else if (lenAid == 2) {//import AID list
            byte[] EMVParameter = strAid.getBytes();
            byte[] EMVParameter_sc = new byte[EMVParameter.length / 2];
            Funs.AscToBcd(EMVParameter_sc, EMVParameter, EMVParameter.length);
            iRet = PayPassApiJni.NativeUpdateAIDList(EMVParameter_sc, EMVParameter_sc.length);
        } else if (3 == lenAid) {//清空AID
            // Both kernels are cleared, but iRet is reassigned, so the result reflects only the
            // MirApiJni clear.
            iRet = PayPassApiJni.NativeAIDClear();
            iRet = MirApiJni.NativeAIDClear();

        } else if (4 == lenAid) {//清空AID列表
            iRet = PayPassApiJni.NativeAIDListClear();
        } else {
            return false;
        }
        // Status 0 means success. Any other value, including a negative one, returns false.
        if (0 == iRet) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * 更新CAPK
     *
     * @param params
     * @return
     */
    public boolean updateCAPK(Hashtable<String, String> params) {
        // Loads one public key from Rid, Index, Modulus and Exponent. A missing key returns false.
        // Rid must be present, since equals is called on it before the containsKey checks.
        boolean result = false;
        String Rid = params.get("Rid");
        // This one RID is routed to MirApiJni as binary TLV. Every other RID goes through CapkData
        // and updateCAPK(1, ...) into PayPassApiJni.
        if (Rid.equals("A000000658")) {
            // EmvApi.tag_str_toTLV writes at offset i and returns the next free offset, so after
            // the last call i is the total byte length. The 300-byte buffer must hold all four
            // elements.
            byte[] strTermPara = new byte[300];
            // tag_str_toTLV返回写入后的下一个偏移
            int i = 0;

            if (true == params.containsKey("Rid")) {
                i = EmvApi.tag_str_toTLV(strTermPara, i, 0x9f06,
                        params.get("Rid"));
            } else {
                return result;
            }

            if (true == params.containsKey("Index")) {
                i = EmvApi.tag_str_toTLV(strTermPara, i, 0x9f22,
                        params.get("Index"));
            } else {
                return result;
            }

            if (true == params.containsKey("Modulus")) {
                i = EmvApi.tag_str_toTLV(strTermPara, i, 0xdf02,
                        params.get("Modulus"));
            } else {
                return result;
            }

            if (true == params.containsKey("Exponent")) {
                i = EmvApi.tag_str_toTLV(strTermPara, i, 0xdf04,
                        params.get("Exponent"));
            } else {
                return result;
            }


            // i is both the end offset and the byte count of the packed record.
            int iRet = MirApiJni.NativeUpdateCAPK(strTermPara, i);
            if (0 == iRet) {
                result = true;
            } else {
                result = false;
            }

        } else {

            // CapkData uses its own tag numbers for the index, modulus and exponent, and its
            // formTLVFormat output is hex text converted by updateCAPK(int, String).
            CapkData data = new CapkData();

            if (true == params.containsKey("Rid")) {
                data.setStrRid_9F06(params.get("Rid"));
            } else {
                return result;
            }

            if (true == params.containsKey("Index")) {
                data.setStrIndex_DF33(params.get("Index"));
            } else {
                return result;
            }

            if (true == params.containsKey("Modulus")) {
                data.setStrMode_DF34(params.get("Modulus"));
            } else {
                return result;
            }


            if (true == params.containsKey("Exponent")) {
                data.setStrExp_DF35(params.get("Exponent"));
            } else {
                return result;
            }

            result = updateCAPK(1, data.formTLVFormat());
        }
        // The log line covers both branches, since each one sets result before reaching it.
        LOG.d("emvlog", "NFC updateCAPK: " + result);
        return result;
    }

    /**
     * Type 1 loads a key, 2 deletes one and 3 clears all keys in both kernels. Any other Type
     * leaves iRet at -1, so the result is false. The initial true is always overwritten.
     */
    public boolean updateCAPK(int Type, String str) {
        int iRet = -1;
        boolean result = true;
        if (1 == Type) {
            byte[] EMVParameter = str.getBytes();
            byte[] EMVParameter_sc = new byte[EMVParameter.length / 2];
            Funs.AscToBcd(EMVParameter_sc, EMVParameter, EMVParameter.length);
            iRet = PayPassApiJni.NativeUpdateCAPK(EMVParameter_sc, EMVParameter_sc.length);
        } else if (2 == Type) {
            byte[] EMVParameter = str.getBytes();
            byte[] EMVParameter_sc = new byte[EMVParameter.length / 2];
            Funs.AscToBcd(EMVParameter_sc, EMVParameter, EMVParameter.length);
            iRet = PayPassApiJni.NativeDeleteCAPK(EMVParameter_sc, EMVParameter_sc.length);
        } else if (3 == Type) {
            // As with AID clearing, only the MirApiJni status remains in iRet after both clears.
            iRet = PayPassApiJni.NativeCAPKClear();
            iRet = MirApiJni.NativeCAPKClear();
        }
        // The log concatenates the number after the literal text, so "%d" is printed as it stands.
        if (0 == iRet) {
            result = true;
        } else {
            LOG.e("emvlog", "iRet =%d" + iRet);
            result = false;
        }
        return result;
    }

    /**
     * Lists the AIDs held by PayPassApiJni as hex strings and appends those from getMirAIDList.
     * The native call fills the buffer with entries separated by CR LF and returns the entry
     * count.
     */
    public List<String> getAIDList() {
        List<String> aidCollection = new ArrayList<String>();

        byte[] sBufTmp = new byte[1024];
        byte[] FormatterEmvAIDlist = sBufTmp;
        byte[] SplitString = new byte[]{0x0D, 0x0A};
        byte[] AIDlist = new byte[50];
        int start = 0;
        int j = 0;

        int entryCount = 0;
        int k = 0;
        int m = 0;

        // The buffer is 1024 bytes. The returned count decides how many separators are searched
        // for.
        entryCount = PayPassApiJni.getAIDList(FormatterEmvAIDlist);

        LOG.d("nfctag", "AID List:" + Funs.bytesToHexString(FormatterEmvAIDlist));

        for (k = 0; k < entryCount; k++) {
            // Each search starts just past the previous separator. For bytes A0 01 0D 0A B0 02 0D
            // 0A, the first pass finds the separator at 2, takes two bytes and moves start to 4,
            // and the second finds it at 6.
            m = Funs.findSub(FormatterEmvAIDlist, start, FormatterEmvAIDlist.length, SplitString, SplitString.length);

            if (m != -1) {
                // j is the entry length and must be at most 50, the size of the copy buffer
                // AIDlist.
                j = m - start;
                Arrays.fill(AIDlist, (byte) 0x00);
                System.arraycopy(FormatterEmvAIDlist, start, AIDlist, 0, j);
                byte[] result = new byte[j];
                System.arraycopy(AIDlist, 0, result, 0, j);

                // The +2 skips the CR LF pair. When no separator is found, start does not move,
                // and that entry is left out of the list.
                start += j + 2;
                aidCollection.add(Funs.bytesToHexString(result));
            }
        }

        // The Mir list is never null here, since getMirAIDList always builds a new list.
        List<String> mirList = getMirAIDList();
        if (mirList.size() > 0) {
            aidCollection.addAll(mirList);
        }

        return aidCollection;
    }

    /**
     * Same CR LF splitting as getAIDList, but over the AID buffer filled by MirApiJni. Its result
     * is an empty list when the kernel reports no entries.
     */
    public List<String> getMirAIDList() {
        List<String> aidCollection = new ArrayList<String>();

        byte[] sBufTmp = new byte[1024];
        byte[] FormatterEmvAIDlist = sBufTmp;
        byte[] SplitString = new byte[]{0x0D, 0x0A};
        byte[] AIDlist = new byte[50];
        int start = 0;
        int j = 0;

        int entryCount = 0;
        int k = 0;
        int m = 0;

        entryCount = MirApiJni.getAIDList(FormatterEmvAIDlist);

        for (k = 0; k < entryCount; k++) {
            m = Funs.findSub(FormatterEmvAIDlist, start, FormatterEmvAIDlist.length, SplitString, SplitString.length);

            if (m != -1) {
                j = m - start;
                Arrays.fill(AIDlist, (byte) 0x00);
                System.arraycopy(FormatterEmvAIDlist, start, AIDlist, 0, j);
                byte[] result = new byte[j];
                System.arraycopy(AIDlist, 0, result, 0, j);

                start += j + 2;
                aidCollection.add(Funs.bytesToHexString(result));
            }
        }

        return aidCollection;
    }

    /**
     * Merges both kernels' detail lists, returning an empty list when both are null and the
     * non-null list when only one exists. When both exist, the Mir entries are added to the list
     * PayPassApiJni returned, which is then returned.
     */
    public List<ContactlessAidData> getAIDDetail() {
        List<ContactlessAidData> aidCollection = PayPassApiJni.getAIDDetail();
        List<ContactlessAidData> mirAidCollection = MirApiJni.getAIDDetail();
        if (aidCollection == null && mirAidCollection == null) {
            return new ArrayList<ContactlessAidData>();
        }

        if (aidCollection == null) {
            return mirAidCollection;
        }

        if (mirAidCollection == null) {
            return aidCollection;
        }

        // The merge appends in Mir order after the PayPassApiJni entries.
        for (int i = 0; i < mirAidCollection.size(); i++) {
            aidCollection.add(mirAidCollection.get(i));
        }

        return aidCollection;
    }

    /**
     * Same null handling and merge order as getAIDDetail, applied to the public-key details from
     * both kernels.
     */
    public List<CAPK> getCAPKDetail() {
        List<CAPK> rIDcollection = PayPassApiJni.getCAPKDetail();
        List<CAPK> mirRIDcollection = MirApiJni.getCAPKDetail();
        if (rIDcollection == null && mirRIDcollection == null) {
            return new ArrayList<CAPK>();
        }

        if (rIDcollection == null) {
            return mirRIDcollection;
        }

        if (mirRIDcollection == null) {
            return rIDcollection;
        }

        for (int i = 0; i < mirRIDcollection.size(); i++) {
            rIDcollection.add(mirRIDcollection.get(i));
        }

        return rIDcollection;
    }

    /**
     * Returns one table per stored public key, with keys "RID" and "Index", for PayPassApiJni
     * followed by MirApiJni. Entries in the native buffer are separated by CR LF and split as in
     * getAIDList.
     */
    public List<Hashtable<String, String>> getCAPKList() {
        List<Hashtable<String, String>> rIDcollection = new ArrayList<Hashtable<String, String>>();

        byte[] sBufTmp = new byte[1024];
        byte[] GetEmvRID = sBufTmp;
        byte[] SplitString = new byte[]{0x0D, 0x0A};
        byte[] RidAndIndex = new byte[50];
        int start = 0;
        int j = 0;

        int entryCount = 0;
        int k = 0;
        int m = 0;
        // The count comes from the kernel. Each entry must begin with at least six bytes: a
        // five-byte RID and a one-byte index.
        entryCount = PayPassApiJni.getCAPKList(GetEmvRID);

        for (k = 0; k < entryCount; ++k) {
            m = Funs.findSub(GetEmvRID, start, GetEmvRID.length, SplitString, SplitString.length);
            if (m != -1) {
                j = m - start;
                Arrays.fill(RidAndIndex, (byte) 0x00);
                // The first five bytes of each entry are taken as the RID whatever the entry
                // length, and any bytes after the sixth are ignored.
                System.arraycopy(GetEmvRID, start, RidAndIndex, 0, 5);
                byte[] resultRID = new byte[5];
                System.arraycopy(RidAndIndex, 0, resultRID, 0, 5);

                Hashtable<String, String> tempTable = new Hashtable<String, String>();
                tempTable.put("RID", Funs.bytesToHexString(resultRID));

                Arrays.fill(RidAndIndex, (byte) 0x00);
                System.arraycopy(GetEmvRID, start + 5, RidAndIndex, 0, 1);
                resultRID = new byte[1];
                System.arraycopy(RidAndIndex, 0, resultRID, 0, 1);

                tempTable.put("Index", Funs.bytesToHexString(resultRID));

                // The move uses the separator position j, not the fixed six bytes, so longer
                // entries are skipped correctly.
                start += j + 2;
                rIDcollection.add(tempTable);
            }
        }

        List<Hashtable<String, String>> MirRIDcollection = getMirCAPKList();
        if (MirRIDcollection.size() > 0) {
            rIDcollection.addAll(MirRIDcollection);
        }

        return rIDcollection;
    }

    /**
     * The Mir counterpart of getCAPKList, with the same five-byte RID and one-byte index layout
     * per CR LF separated entry.
     */
    public List<Hashtable<String, String>> getMirCAPKList() {
        List<Hashtable<String, String>> rIDcollection = new ArrayList<Hashtable<String, String>>();

        byte[] sBufTmp = new byte[1024];
        byte[] GetEmvRID = sBufTmp;
        byte[] SplitString = new byte[]{0x0D, 0x0A};
        byte[] RidAndIndex = new byte[50];
        int start = 0;
        int j = 0;

        int entryCount = 0;
        int k = 0;
        int m = 0;
        entryCount = MirApiJni.getCAPKList(GetEmvRID);

        for (k = 0; k < entryCount; ++k) {
            m = Funs.findSub(GetEmvRID, start, GetEmvRID.length, SplitString, SplitString.length);
            if (m != -1) {
                j = m - start;
                Arrays.fill(RidAndIndex, (byte) 0x00);
                System.arraycopy(GetEmvRID, start, RidAndIndex, 0, 5);
                byte[] resultRID = new byte[5];
                System.arraycopy(RidAndIndex, 0, resultRID, 0, 5);

                Hashtable<String, String> tempTable = new Hashtable<String, String>();
                tempTable.put("RID", Funs.bytesToHexString(resultRID));

                Arrays.fill(RidAndIndex, (byte) 0x00);
                System.arraycopy(GetEmvRID, start + 5, RidAndIndex, 0, 1);
                resultRID = new byte[1];
                System.arraycopy(RidAndIndex, 0, resultRID, 0, 1);

                tempTable.put("Index", Funs.bytesToHexString(resultRID));

                start += j + 2;
                rIDcollection.add(tempTable);
            }
        }

        return rIDcollection;
    }

    /**
     * Applies the same log output mode to both kernels.
     */
    public void LogOutEnable(int mode) {
        PayPassApiJni.NativeLogOutEnable(mode);
        MirApiJni.NativeLogOutEnable(mode);

    }

    /**
     * Builds one hex TLV string of terminal parameters wrapped in an outer 7F00 template and loads
     * it into MirApiJni, then into PayPassApiJni. It returns the last native status, 0 on success.
     * Most tags are always written, even with an empty value, which gives a zero length. Some are
     * written only when their value is not empty.
     */
    public int setTermPara(TermParaData data) {
        String strTermPara = "";

        //9F1A
        if (!data.getTermCode_9F1A().equals("")) {
            // Country code is optional. For the value "ABCD", the length is 4/2 = 2 bytes, below
            // 16, so "0" and "2" are appended, giving "9F1A02ABCD".
            String s = data.getTermCode_9F1A();
            strTermPara += "9F1A";
            // Lengths from 16 bytes up are written as two digits, from division and remainder by
            // 16. The first six tags append these digits as decimal ints, while the later tags use
            // Integer.toHexString.
            if (s.length() / 2 < 16) {
                strTermPara += "0";
                strTermPara += Integer.toHexString(s.length() / 2);
            } else {
                int tempa = s.length() / 2 / 16;
                int tempb = s.length() / 2 % 16;
                strTermPara += "" + tempa + "";
                strTermPara += "" + tempb + "";
            }
            strTermPara += s;
        }

        //9F35
        String s = data.getTermTpye_9F35();
        // Terminal type is always written, so its getter must not return null.
        strTermPara += "9F35";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += "" + tempa + "";
            strTermPara += "" + tempb + "";
        }
        strTermPara += s;

        //9F33
        s = data.getTermCap_9F33();
        strTermPara += "9F33";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += "" + tempa + "";
            strTermPara += "" + tempb + "";
        }
        strTermPara += s;

        //9F40
        s = data.getTermAddCap_9F40();
        strTermPara += "9F40";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += "" + tempa + "";
            strTermPara += "" + tempb + "";
        }
        strTermPara += s;

        //9F39
        s = data.getPosEntryMode_9F39();
        strTermPara += "9F39";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += "" + tempa + "";
            strTermPara += "" + tempb + "";
        }
        strTermPara += s;

        //9F01
        s = data.getAcquirerIdentifier_9F01();
        strTermPara += "9F01";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += "" + tempa + "";
            strTermPara += "" + tempb + "";
        }
        strTermPara += s;

        //9F1E
        s = data.getIFDsn_9F1E();
        strTermPara += "9F1E";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += "" + tempa + "";
            strTermPara += "" + tempb + "";
        }
        strTermPara += s;
        // The IFD serial also goes to UROPElibJni. That is where returnNfcCardData,
        // getField55ForJIO and GetEmvCLTagValue read tag 9F1E back with CCgetIFD.
        UROPElibJni.CCsetIFD(Funs.StrToHexByte(s), s.length() / 2);
        //9F15
        s = data.getMerchantCategoryCode_9F15();
        strTermPara += "9F15";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            // With toHexString, a 20-byte value gives 20/16 = 1 and 20%16 = 4, so the length is
            // written as "14".
            strTermPara += Integer.toHexString(tempa);
            strTermPara += Integer.toHexString(tempb);
        }
        strTermPara += s;
        //9F16
        s = data.getMerchantIdentifier_9F16();
        strTermPara += "9F16";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += Integer.toHexString(tempa);
            strTermPara += Integer.toHexString(tempb);
        }
        strTermPara += s;
        //9F4E
        s = data.getMerchantName_9F4E();
        strTermPara += "9F4E";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += Integer.toHexString(tempa);
            strTermPara += Integer.toHexString(tempb);
        }
        strTermPara += s;
        //9F1C
        s = data.getTerminalId_9F1C();
        strTermPara += "9F1C";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += Integer.toHexString(tempa);
            strTermPara += Integer.toHexString(tempb);
        }
        strTermPara += s;
        //9F918401
        s = data.getTag_9F918401();
        strTermPara += "9F918401";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += Integer.toHexString(tempa);
            strTermPara += Integer.toHexString(tempb);
        }
        strTermPara += s;
        //9F918404
        s = data.getTag_9F918404();
        strTermPara += "9F918404";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += Integer.toHexString(tempa);
            strTermPara += Integer.toHexString(tempb);
        }
        strTermPara += s;
        //9F928143
        s = data.getTag_9F928143();
        strTermPara += "9F928143";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += Integer.toHexString(tempa);
            strTermPara += Integer.toHexString(tempb);
        }
        strTermPara += s;
        //9F928144
        if (!data.getTag_9F928144().equals("")) {
            // Tags 9F928144, 9F928145 and 9F928146 are included only when their value is not
            // empty, so the kernel keeps its own setting otherwise.
            s = data.getTag_9F928144();
            strTermPara += "9F928144";
            if (s.length() / 2 < 16) {
                strTermPara += "0";
                strTermPara += Integer.toHexString(s.length() / 2);
            } else {
                int tempa = s.length() / 2 / 16;
                int tempb = s.length() / 2 % 16;
                strTermPara += Integer.toHexString(tempa);
                strTermPara += Integer.toHexString(tempb);
            }
            strTermPara += s;
        }
        //9F928145
        if (!data.getTag_9F928145().equals("")) {
            s = data.getTag_9F928145();
            strTermPara += "9F928145";
            if (s.length() / 2 < 16) {
                strTermPara += "0";
                strTermPara += Integer.toHexString(s.length() / 2);
            } else {
                int tempa = s.length() / 2 / 16;
                int tempb = s.length() / 2 % 16;
                strTermPara += Integer.toHexString(tempa);
                strTermPara += Integer.toHexString(tempb);
            }
            strTermPara += s;
        }
        //9F928146
        if (!data.getTag_9F928146().equals("")) {
            s = data.getTag_9F928146();
            strTermPara += "9F928146";
            if (s.length() / 2 < 16) {
                strTermPara += "0";
                strTermPara += Integer.toHexString(s.length() / 2);
            } else {
                int tempa = s.length() / 2 / 16;
                int tempb = s.length() / 2 % 16;
                strTermPara += Integer.toHexString(tempa);
                strTermPara += Integer.toHexString(tempb);
            }
            strTermPara += s;
        }
        // The long-tap timeout is always written, unlike the optional tags around it.
        s = data.getTag_LongTapTimeout_9F928127();
        strTermPara += "9F928127";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += Integer.toHexString(tempa);
            strTermPara += Integer.toHexString(tempb);
        }
        strTermPara += s;

        // The four 9F9284xx tags and 9F928158 that follow are also optional and are skipped when
        // empty.
        if (!data.getTag_9F928401().equals("")) {
            s = data.getTag_9F928401();
            strTermPara += "9F928401";
            if (s.length() / 2 < 16) {
                strTermPara += "0";
                strTermPara += Integer.toHexString(s.length() / 2);
            } else {
                int tempa = s.length() / 2 / 16;
                int tempb = s.length() / 2 % 16;
                strTermPara += Integer.toHexString(tempa);
                strTermPara += Integer.toHexString(tempb);
            }
            strTermPara += s;
        }

        if (!data.getTag_9F928402().equals("")) {
            s = data.getTag_9F928402();
            strTermPara += "9F928402";
            if (s.length() / 2 < 16) {
                strTermPara += "0";
                strTermPara += Integer.toHexString(s.length() / 2);
            } else {
                int tempa = s.length() / 2 / 16;
                int tempb = s.length() / 2 % 16;
                strTermPara += Integer.toHexString(tempa);
                strTermPara += Integer.toHexString(tempb);
            }
            strTermPara += s;
        }

        if (!data.getTag_9F928403().equals("")) {
            s = data.getTag_9F928403();
            strTermPara += "9F928403";
            if (s.length() / 2 < 16) {
                strTermPara += "0";
                strTermPara += Integer.toHexString(s.length() / 2);
            } else {
                int tempa = s.length() / 2 / 16;
                int tempb = s.length() / 2 % 16;
                strTermPara += Integer.toHexString(tempa);
                strTermPara += Integer.toHexString(tempb);
            }
            strTermPara += s;
        }

        if (!data.getTag_9F928408().equals("")) {
            s = data.getTag_9F928408();
            strTermPara += "9F928408";
            if (s.length() / 2 < 16) {
                strTermPara += "0";
                strTermPara += Integer.toHexString(s.length() / 2);
            } else {
                int tempa = s.length() / 2 / 16;
                int tempb = s.length() / 2 % 16;
                strTermPara += Integer.toHexString(tempa);
                strTermPara += Integer.toHexString(tempb);
            }
            strTermPara += s;
        }

        if (!data.getTag_9F928158().equals("")) {
            s = data.getTag_9F928158();
            strTermPara += "9F928158";
            if (s.length() / 2 < 16) {
                strTermPara += "0";
                strTermPara += Integer.toHexString(s.length() / 2);
            } else {
                int tempa = s.length() / 2 / 16;
                int tempb = s.length() / 2 % 16;
                strTermPara += Integer.toHexString(tempa);
                strTermPara += Integer.toHexString(tempb);
            }
            strTermPara += s;
        }

        // DF69 is always the last inner tag.
        s = data.getTag_DF69();
        strTermPara += "DF69";
        if (s.length() / 2 < 16) {
            strTermPara += "0";
            strTermPara += Integer.toHexString(s.length() / 2);
        } else {
            int tempa = s.length() / 2 / 16;
            int tempb = s.length() / 2 % 16;
            strTermPara += Integer.toHexString(tempa);
            strTermPara += Integer.toHexString(tempb);
        }
        strTermPara += s;

        String strPara = "";
        // A body of 128 bytes or less gets "7F00" and two hex length digits: 100 bytes gives 6 and
        // 4, so "7F0064". Longer bodies get "7F0081" before the digits, so a 200-byte body gives
        // "7F0081c8".
        if (strTermPara.length() / 2 <= 128) {
            int tempa = strTermPara.length() / 2 / 16;
            int tempb = strTermPara.length() / 2 % 16;
            strPara += "" + Integer.toHexString(tempa) + "";
            strPara += "" + Integer.toHexString(tempb) + "";
            strTermPara = "7F00" + strPara + strTermPara;
        } else {
            int tempa = strTermPara.length() / 2 / 16;
            int tempb = strTermPara.length() / 2 % 16;
            strPara += "" + Integer.toHexString(tempa) + "";
            strPara += "" + Integer.toHexString(tempb) + "";
            strTermPara = "7F0081" + strPara + strTermPara;
        }

        LOG.d("emvlog", "strTermPara=" + strTermPara);
        // StrToHexByte turns the hex text into the binary record both kernels receive.
        byte[] paraSend = Funs.StrToHexByte(strTermPara);
        int iRet = -1;
        // Mir is loaded first. A failure there skips PayPassApiJni and returns the Mir status.
        iRet = MirApiJni.NativeSetTermPara(paraSend, paraSend.length);
        if (0 == iRet) {
            iRet = PayPassApiJni.NativeSetTermPara(paraSend, paraSend.length);
        }
        return iRet;
    }

    /**
     * Forwards the packed card-data table. When no listener is set, the data is dropped.
     */
    public void onReturnNfcCardData(Hashtable<String, String> returnNfcCardData) {
        if (mPayPassListener != null) {
            mPayPassListener.onReturnNfcCardData(returnNfcCardData);
        }
    }

    /**
     * Main kernel callback for prompts and card-detection events. Each call first resets the
     * static fallback settings and reloads them from mEmvTransParams. Types 0x0B to 0x13 are then
     * handled as card-check events and reported through onReturnCheckCardResult, and other types
     * go to onNFCrequestTipsConfirm with a mapped message ID. Those branches call the listener
     * without a null check, and mEmvTransParams must be set.
     */
    @Override
    public void requestTipsConfirm(int type, String message) {
        ContantPara.NfcTipMessageID messageID = ContantPara.NfcTipMessageID.UNKNOW;
        Hashtable<String, String> extlist = new Hashtable<String, String>();
        // The statics are restored to their defaults on every call, so an option removed from the
        // table does not persist from an earlier transaction.
        G_FallbackSwitch = 0;
        G_IsEncMagStripe = 0;
        NeedFallBackTryTimes = 3;
        G_MSRKeyIndex = 1;
        // Types 0x00 to 0x0A map to message IDs. Any other type leaves UNKNOW, which matters only
        // when it reaches the final else branch.
        switch (type) {
            case 0x00:
                messageID = ContantPara.NfcTipMessageID.PLS_REMOVE_CARD;
                break;
            case 0x01:
                messageID = ContantPara.NfcTipMessageID.PLS_USE_CONTACT_IC_CARD;
                break;
            case 0x02:
                messageID = ContantPara.NfcTipMessageID.NEED_SIGNATURE;
                break;
            case 0x03:
                messageID = ContantPara.NfcTipMessageID.END_APPLICATION;
                break;
            case 0x04:
                messageID = ContantPara.NfcTipMessageID.SEE_PHONE_REMOVE_AND_PRESENT_CARD;
                break;
            case 0x05:
                messageID = ContantPara.NfcTipMessageID.DISPLAY_BALANCE;
                break;

            case 0x06:
                messageID = ContantPara.NfcTipMessageID.CARD_READ_OK;
                break;
            case 0x07:
                messageID = ContantPara.NfcTipMessageID.PLS_SECOND_TAP_CARD;
                break;
            case 0x08:
                messageID = ContantPara.NfcTipMessageID.APPLICATION_BLOCKED;
                break;
            case 0x09:
                messageID = ContantPara.NfcTipMessageID.TRY_AGAIN_RESENT_CARD;
                break;
            case 0x0A:
                messageID = ContantPara.NfcTipMessageID.USE_MAG_STRIPE;
                break;
            default:

                break;
        }

        // Only the text "1" enables fallback or encryption. The value may be any object, since
        // toString is compared.
        if (mEmvTransParams.containsKey("FallbackSwitch") && mEmvTransParams.get("FallbackSwitch").toString().equals("1")) {
            G_FallbackSwitch = 1;
        }
        if (mEmvTransParams.containsKey("enableEncMagStripe") && mEmvTransParams.get("enableEncMagStripe").toString().equals("1")) {
            G_IsEncMagStripe = 1;
        }
        // A key index outside 0 to 4 falls back to 1. A non-numeric value throws in
        // Integer.valueOf.
        if (mEmvTransParams.containsKey("MSRKeyIndex")) {
            G_MSRKeyIndex = Integer.valueOf(mEmvTransParams.get("MSRKeyIndex").toString());

            if (G_MSRKeyIndex < 0 || G_MSRKeyIndex > 4)
                G_MSRKeyIndex = 1;
        }

        LOG.d("emvlog", "G_MSRKeyInex:" + G_MSRKeyIndex);
        // Explicitly resets to 3 when the key is absent, which the swipe and fallback branches
        // rely on when the key is missing.
        if (mEmvTransParams.containsKey("NeedFallBackTryTimes")) {
            NeedFallBackTryTimes = Integer.valueOf(mEmvTransParams.get("NeedFallBackTryTimes").toString());
        } else {
            NeedFallBackTryTimes = 3;
        }
        LOG.d("emvlog", "NeedFallBackTryTimes:" + NeedFallBackTryTimes);

        // An inserted card is handed to contact EMV: the mode is "05", the interface type is 0 and
        // the fallback counter is cleared. EmvApi.startEmv then runs on a new thread, so this
        // callback returns at once.
        if (type == 0x0B) {
            G_POSEntryMode = "05";
            extlist.put("POSEntryMode", "05");
            mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.INSERTED_CARD, extlist);
            EmvApi.g_CardInterfaceType = 0;
            EmvApi.icoutMG = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mEmvApi.startEmv(mEmvTransParams);
                }
            }).start();

        } else if (type == 0x0C) {
            // For a swipe, message is the track data as hex text, and trackData holds its bytes.
            // cardno is filled only when a valid card number is found.
            byte[] trackData = Funs.StrToHexByte(message);
            byte[] cardno = new byte[25];
            boolean serficd2 = false;
            byte[] tfisc = new byte[2];
            String msg = "";
            String param = "";
            String param1 = "";
            String param2 = "";
            String param3 = "";
            // With format checking disabled, the raw track hex is reported as MSR with mode "02",
            // and no track validation, fallback counting or encryption takes place.
            if (mEmvTransParams.containsKey("DisableCheckMSRFormat")) {
                String tmpnum = mEmvTransParams.get("DisableCheckMSRFormat").toString();
                LOG.d("emvlog", "DisableCheckMSRFormat:" + tmpnum);
                if (tmpnum.equals("1")) {
                    Hashtable<String, String> tmptempList = new Hashtable<String, String>();
                    tmptempList.put("StripInfo", Funs.bytes2HexString(trackData, trackData.length).toUpperCase());
                    G_POSEntryMode = "02";
                    extlist.put("POSEntryMode", "02");
                    this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.MSR, tmptempList);
                    return;
                }
            }

            // A swipe without a D2 element in the hex data is reported as BAD_SWIPE.
            if (Funs.TLV_Find("D2", message).equals("")) {
                LOG.d("emvlog", "Not Found TRACK2");
                Hashtable<String, String> tempList = new Hashtable<String, String>();
                this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.BAD_SWIPE, tempList);
                return;
            }
            // The card-number search runs only for more than 9 bytes. Shorter data leaves serficd2
            // false and ends in BAD_SWIPE below.
            int trackDataLen = trackData.length;
            if (trackDataLen > 9) {
                // The signed byte at index 1 is used as an offset, and the card number is read
                // from i + 4. A negative value stops the loop at once.
                int i = trackData[1];
                // 查找卡号后的分隔符'='，卡号长度需大于11
                int cardnolen = 1;
                // Searches at most 23 positions for '=', starting one byte after the number start,
                // without passing the last byte. For i = 0 and '=' at index 20, cardnolen ends at
                // 16.
                while (i >= 0 && cardnolen < 24 && i + 4 + cardnolen <= trackDataLen - 1) {
                    if (trackData[i + 4 + cardnolen] != '=') {
                        cardnolen++;
                        continue;
                    }
                    // A number of 12 or more digits before '=' is accepted. A shorter one ends the
                    // search without setting serficd2, so the swipe is rejected.
                    if (cardnolen > 11) {
                        serficd2 = true;
                    }
                    break;
                }
                if (!serficd2) {
                    LOG.d("emvlog", "Not Found CARD NUMBER");
                    Hashtable<String, String> tempList = new Hashtable<String, String>();
                    this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.BAD_SWIPE, tempList);
                    return;
                }

                // The byte five places after '=' must exist. It is the first service-code
                // character, matching the offsets used for the service code below.
                if (i + 4 + cardnolen + 5 >= trackDataLen) {
                    Hashtable<String, String> tempList = new Hashtable<String, String>();
                    this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.BAD_SWIPE, tempList);
                    return;
                }

                // In the example with i = 0 and cardnolen 16, this reads index 25, and the 16
                // number bytes are copied from index 4.
                tfisc[0] = trackData[i + 4 + cardnolen + 5];
                System.arraycopy(trackData, i + 4, cardno, 0, cardnolen);
            }
            // At least 16 bytes and a valid card number are required. Anything else is reported as
            // BAD_SWIPE.
            if ((trackDataLen >= 16) && serficd2) {
                Hashtable<String, String> tempList;
                // The swipe is accepted at once in three cases: fallback is off and no retry limit
                // is configured; the service code does not start with ASCII '2' or '6'; or the
                // mode is already "80". Otherwise the card is treated as a chip card and counted
                // below.
                if ((G_FallbackSwitch != 1 && !mEmvTransParams.containsKey("NeedFallBackTryTimes"))
                        || (tfisc[0] != 0x32 && tfisc[0] != 0x36)
                        || G_POSEntryMode.equals("80")) {
                    // "80" is kept only when fallback is switched on. Every other case reports
                    // "02".
                    if ((!G_POSEntryMode.equals("80")) || (G_FallbackSwitch == 0)) {
                        G_POSEntryMode = "02";
                    }
                    tempList = new Hashtable<String, String>();
                    // Encrypted mode rebuilds the tracks as TLV before encrypting, and also
                    // reports card number, service code, expiry date and KSN. The plain branch
                    // reports the raw track hex and the card number only.
                    if (G_IsEncMagStripe == 1) { //Mag Stripe enc
                        msg = Funs.bytes2HexString(trackData, trackDataLen).toUpperCase();
                        String expiryDate = "";
                        String serviceCode = "";
                        //D2
                        String str = Funs.TLV_Find("D2", msg);
                        if (str.equals("")) {
                            str = "";
                        } else {
                            str = new String(Funs.StrToHexByte(str));
                        }
                        int pos = str.indexOf("=");
                        if (pos != -1) {
                            expiryDate = str.substring(pos + 1, pos + 5);
                            serviceCode = str.substring(pos + 5, pos + 8);
                        }
                        //56
                        param = Funs.TLV_Find("D1", msg);
                        // A missing D1 becomes an empty TLV, "5600". Otherwise the value is
                        // wrapped in the bytes 25 and 3F and rebuilt with Funs.New_TLV under tag
                        // 56.
                        if (param.equals(""))
                            param = "5600";//Track 1数据
                        else
                            param = Funs.New_TLV("56", "25" + param + "3F");
                        //57
                        param1 = Funs.TLV_Find("D2", msg);
                        // D2 is wrapped the same way with 3B and 3F under tag 57. D3 below is
                        // written under tag 58 without wrapping.
                        if (param1.equals(""))
                            param1 = "5700";//Track 2数据
                        else
                            param1 = Funs.New_TLV("57", "3B" + param1 + "3F");
                        //58
                        param2 = Funs.TLV_Find("D3", msg);
                        if (param2.equals(""))
                            param2 = "5800";//Track 3数据
                        else
                            param2 = Funs.New_TLV("58", param2);

                        //Merge TLV ,得到最终的要进行加密的磁道数据
                        param3 = param + param1 + param2;
                        int[] tracklen = new int[2];
                        byte[] tracksend = new byte[200];
                        int[] tracksendlen = new int[2];
                        byte[] KSNdata = new byte[20];
                        int[] KSNlen = new int[2];
                        // The three TLVs are concatenated in the order 56, 57, 58, and that byte
                        // string is what is encrypted.
                        byte[] Data2 = Funs.StrToHexByte(param3);

                        tracklen[0] = Data2.length;
                        // The encrypted track and the KSN come back in caller-owned arrays. Only
                        // the first tracksendlen[0] bytes and the first 10 KSN bytes are reported.
                        int paypeklen = PinPadProviderImpl.getInstance().encryptWithPEK(3, G_MSRKeyIndex, Data2, tracklen[0], tracksend, tracksendlen, KSNdata, KSNlen);

                        LOG.i("emvlog", "encryptWithPEK ret:" + paypeklen);
                        // A failed encryption is reported as BAD_SWIPE, so no unencrypted track is
                        // released in this mode.
                        if (0 != paypeklen) {
                            this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.BAD_SWIPE, tempList);
                            return;
                        }
                        tempList.put("StripInfo", Funs.bytes2HexString(tracksend, tracksendlen[0]).toUpperCase());
                        tempList.put("CardNo", new String(cardno).trim());
                        tempList.put("ServiceCode", serviceCode);
                        tempList.put("ExpiredDate", expiryDate);
                        tempList.put("KSN", Funs.bytes2HexString(KSNdata, 10));
                    } else {
                        tempList.put("StripInfo", Funs.bytes2HexString(trackData, trackDataLen).toUpperCase());
                        tempList.put("CardNo", new String(cardno).trim());
                    }
                } else {
                    // A chip card was swiped. Each such swipe increases the shared fallback
                    // counter, which 0x0F events and inserted or tapped cards also touch.
                    extlist.put("POSEntryMode", G_POSEntryMode);
                    EmvApi.icoutMG += 1;
                    LOG.i("emvlog", "(FallbackSwitch==0)&&(chipTag[0] == '2' || chipTag[0] == '6') icoutMG:" + EmvApi.icoutMG);

                    // Without a configured limit the user is always told to use the chip. With the
                    // limit 3, swipes 1 to 3 return USE_ICC_CARD and the fourth is accepted.
                    if (!mEmvTransParams.containsKey("NeedFallBackTryTimes") || EmvApi.icoutMG <= NeedFallBackTryTimes) {
                        this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.USE_ICC_CARD, extlist);
                        return;
                    }
                    // The counter restarts once a swipe is accepted, so a later transaction begins
                    // with a fresh count.
                    EmvApi.icoutMG = 0;
                    if ((!G_POSEntryMode.equals("80")) || (G_FallbackSwitch == 0)) {
                        G_POSEntryMode = "02";
                    }
                    tempList = new Hashtable<String, String>();
                    if (G_IsEncMagStripe == 1) { //Mag Stripe enc
                        msg = Funs.bytes2HexString(trackData, trackDataLen).toUpperCase();
                        String expiryDate = "";
                        String serviceCode = "";
                        //D2
                        String str = Funs.TLV_Find("D2", msg);
                        if (str.equals("")) {
                            str = "";
                        } else {
                            str = new String(Funs.StrToHexByte(str));
                        }
                        int pos = str.indexOf("=");
                        if (pos != -1) {
                            expiryDate = str.substring(pos + 1, pos + 5);
                            serviceCode = str.substring(pos + 5, pos + 8);
                        }
                        //56
                        param = Funs.TLV_Find("D1", msg);
                        if (param.equals(""))
                            param = "5600";//Track 1数据
                        else
                            param = Funs.New_TLV("56", "25" + param + "3F");
                        //57
                        param1 = Funs.TLV_Find("D2", msg);
                        if (param1.equals(""))
                            param1 = "5700";//Track 2数据
                        else
                            param1 = Funs.New_TLV("57", "3B" + param1 + "3F");
                        //58
                        param2 = Funs.TLV_Find("D3", msg);
                        if (param2.equals(""))
                            param2 = "5800";//Track 3数据
                        else
                            param2 = Funs.New_TLV("58", param2);

                        //Merge TLV ,得到最终的要进行加密的磁道数据
                        param3 = param + param1 + param2;
                        int[] tracklen = new int[2];
                        byte[] tracksend = new byte[200];
                        int[] tracksendlen = new int[2];
                        byte[] KSNdata = new byte[20];
                        int[] KSNlen = new int[2];
                        byte[] Data2 = Funs.StrToHexByte(param3);

                        tracklen[0] = Data2.length;
                        int paypeklen = PinPadProviderImpl.getInstance().encryptWithPEK(3, G_MSRKeyIndex, Data2, tracklen[0], tracksend, tracksendlen, KSNdata, KSNlen);

                        LOG.i("emvlog", "encryptWithPEK ret:" + paypeklen);
                        if (0 != paypeklen) {
                            this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.BAD_SWIPE, tempList);
                            return;
                        }
                        tempList.put("StripInfo", Funs.bytes2HexString(tracksend, tracksendlen[0]).toUpperCase());
                        tempList.put("CardNo", new String(cardno).trim());
                        tempList.put("ServiceCode", serviceCode);
                        tempList.put("ExpiredDate", expiryDate);
                        tempList.put("KSN", Funs.bytes2HexString(KSNdata, 10));
                    } else {
                        tempList.put("StripInfo", Funs.bytes2HexString(trackData, trackDataLen).toUpperCase());
                        tempList.put("CardNo", new String(cardno).trim());
                    }
                }
                // Both swipe branches end here with the mode reported. It is then reset to "02",
                // so the next event does not inherit "80".
                tempList.put("POSEntryMode", G_POSEntryMode);
                this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.MSR, tempList);
                G_POSEntryMode = "02";
            } else {
                Hashtable<String, String> tempList = new Hashtable<String, String>();
                this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.BAD_SWIPE, tempList);
            }
            return;

        } else if (type == 0x0D) {
            // Timeout and cancel events are passed on with an empty extra table.
            this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.TIMEOUT, extlist);
            return;
        } else if (type == 0x0E) {
            this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.CANCEL, extlist);
            return;
        } else if (type == 0x0F) {
            // A card that is not a chip card sets mode "80" and fallback type NOT_ICC. With
            // fallback on, NEED_FALLBACK is reported at once. Otherwise it is counted against the
            // retry limit like a chip swipe.
            G_POSEntryMode = "80";
            extlist.put("POSEntryMode", "80");
            extlist.put("FallbackType", "NOT_ICC");
            if (G_FallbackSwitch == 1) {
                this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, extlist);
            } else {
                EmvApi.icoutMG += 1;
                // With the limit 3, detections 1 to 3 report NOT_ICC and the fourth reports
                // NEED_FALLBACK and clears the counter. Without the key, NOT_ICC is always
                // reported.
                if (mEmvTransParams.containsKey("NeedFallBackTryTimes") && EmvApi.icoutMG > NeedFallBackTryTimes) {
                    EmvApi.icoutMG = 0;
                    this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, extlist);
                } else {
                    this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.NOT_ICC, extlist);
                }
            }

            return;
        } else if (type == 0x10) {
            // A tapped card selects the PayPassApiJni interface and clears the fallback counter
            // after the listener hears of it.
            G_POSEntryMode = "07";
            extlist.put("POSEntryMode", "07");

            this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.TAP_CARD_DETECTED, extlist);
            EmvApi.g_CardInterfaceType = 1;
            EmvApi.icoutMG = 0;
            return;
        } else if (type == 0x11) {
            // Multiple cards and no card both clear the fallback counter.
            EmvApi.icoutMG = 0;
            this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.MULT_CARD, extlist);
            return;
        } else if (type == 0x12) {
            EmvApi.icoutMG = 0;
            this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.NO_CARD, extlist);
            return;
        } else if (type == 0x13) {
            // The kernel needs an amount. setAmount stores the values and starts the kernel on a
            // new thread.
            this.mPayPassListener.onRequestSetAmount();
            return;
        } else if (mPayPassListener != null) {
            // Every other type, including 0x00 to 0x0A, reaches the listener as a prompt with the
            // mapped message ID, but only when a listener is set.
            mPayPassListener.onNFCrequestTipsConfirm(messageID, message);
        }

    }


    /**
     * Writes amount, cash-back amount, transaction type and currency into mEmvTransParams, then
     * starts startNfcKernel on a new thread. It returns true at once, before the kernel has run.
     */
    public boolean setAmount(String amount, String amountOther, String currencyCode, String transactionType) {


        // Null amounts become "0" and a null type becomes "00". A null currency leaves any value
        // already in the table. Since both amount keys are always written, startNfcKernel takes
        // its String amount branches.
        if (amount != null) {
            mEmvTransParams.put("amount", amount);
        } else {
            mEmvTransParams.put("amount", "0");
        }

        if (amountOther != null) {
            mEmvTransParams.put("cashbackAmount", amountOther);
        } else {
            mEmvTransParams.put("cashbackAmount", "0");
        }

        if (transactionType != null) {
            mEmvTransParams.put("transactionType", transactionType);
        } else {
            mEmvTransParams.put("transactionType", "00");
        }

        if (currencyCode != null) {
            mEmvTransParams.put("currencyCode", currencyCode);
        }

        //开启线程启动非接内核交易流程
        new Thread(new Runnable() {
            @Override
            public void run() {
                startNfcKernel(mEmvTransParams);
                LOG.d("emvlog", "setAmount----------end");
            }
        }).start();
        // The return value does not reflect the kernel result, which arrives through the
        // callbacks.
        return true;
    }


    /**
     * Turns the parameter table into PayPassTransData and starts the kernel through the
     * one-argument processPayPassKernel. That method reads mEmvTransParams again for its options,
     * so params and mEmvTransParams are normally the same table.
     */
    public void startNfcKernel(Hashtable<String, Object> params) {
        PayPassTransData P = new PayPassTransData();
        // cashbackAmount as a String wins over cashbackAmountEx, which is parsed as a long. An
        // empty Ex value becomes 0, and with neither key a null String is set.
        if (params.containsKey("cashbackAmount")) {
            P.setlAountBack((String) params.get("cashbackAmount"));
        } else {
            if (params.containsKey("cashbackAmountEx")) {
                String cashbackAmountEx = (String) params.get("cashbackAmountEx");
                if (!TextUtils.isEmpty(cashbackAmountEx)) {
                    P.setLongAountBack(Long.parseLong(cashbackAmountEx));
                } else {
                    P.setLongAountBack(0L);
                }
            } else {
                P.setlAountBack(null);
            }
        }

        if (params.containsKey("transactionType")) {

            String temp = (String) params.get("transactionType");

            // Only the first two characters are read, as hexadecimal: "09" gives 9 and "20" gives
            // 0x20 = 32. A shorter string throws.
            int bTranstype = Integer.parseInt(temp.substring(0, 2), 16);

            P.setbTranstype((byte) bTranstype);

        } else {
            P.setbTranstype((byte) 0x00);
        }


        // The currency code must have at least three characters. They are prefixed with '0' to
        // make four digits, so "123" becomes "0123" and is packed into the two bytes 01 23.
        if (params.containsKey("currencyCode")) {
            byte[] TransCurrCode = new byte[2];

            String temp = (String) params.get("currencyCode");
            byte[] bcd = temp.getBytes();
            // asc has room for six characters, but only the first four are packed, as the length
            // TransCurrCode.length * 2 = 4 shows.
            byte[] asc = new byte[6];
            asc[0] = '0';
            for (int i = 0; i < 3; i++) {
                asc[i + 1] = bcd[i];
            }
            Funs.AscToBcd(TransCurrCode, asc, TransCurrCode.length * 2);

            P.setTransCurrCode(Funs.BytesToInt(TransCurrCode));
        }

        // amount and amountEx follow the same precedence as the cash-back keys.
        if (params.containsKey("amount")) {
            P.setlAmount((String) params.get("amount"));
        } else {
            if (params.containsKey("amountEx")) {
                String amountEx = (String) params.get("amountEx");
                if (!TextUtils.isEmpty(amountEx)) {
                    P.setLongAmount(Long.parseLong(amountEx));
                } else {
                    P.setLongAmount(0L);
                }
            } else {
                P.setlAmount(null);
            }
        }

        // DRL support is switched on only by a Boolean true. False or a missing key leaves the
        // PayPassTransData default.
        if (params.containsKey("supportDRL")) {
            if ((Boolean) params.get("supportDRL")) {
                P.setbSupportDRL((byte) 0x01);
            }
        }

        // The timeout must be a numeric String. Otherwise the cast or Integer.valueOf throws
        // before the kernel starts.
        if (params.containsKey("checkCardTimeout")) {
            P.setiCheckCardTimeouts(Integer.valueOf((String) params.get("checkCardTimeout")));
        }

        // Starts the kernel on this thread, which is the setAmount worker when called from there.
        processPayPassKernel(P);

    }

    /**
     * Returns whatever card type PayPassApiJni reports, without interpretation.
     */
    public int getCardType() {
        return PayPassApiJni.GetCardType();
    }

    /**
     * Reads the kernel version text for kernel_id. The second native argument is chosen by device
     * model, and the text is built from the n bytes returned.
     */
    public String getNFCLibVers(byte kernel_id) {
        int n = 0;
        byte[] buf = new byte[100];
        String model = Build.MODEL;

        // The first and third model tests are case-sensitive, while the second upper-cases the
        // model. A model matching none of them leaves n at 0, so an empty string is returned. An
        // empty model uses selector 0.
        if (!TextUtils.isEmpty(model)) {
            if (model.contains("i9100")) {
                n = PayPassApiJni.GetKernelVersion(kernel_id, 0, buf);
            } else if (model.toUpperCase().contains("I9000S")) {
                n = PayPassApiJni.GetKernelVersion(kernel_id, 1, buf);
            } else if (model.contains("i2000")) {
                n = PayPassApiJni.GetKernelVersion(kernel_id, 2, buf);
            }
        } else {
            n = PayPassApiJni.GetKernelVersion(kernel_id, 0, buf);
        }

        // A negative native result makes this String constructor throw.
        String str = new String(buf, 0, n);
        LOG.d("nfclog", "version:" + str);
        return str;
    }

    /**
     * Builds a table with EMVDATA as readable "TTTT=value, " text, with the KSN and an encrypted
     * track appended. It also returns KSN and TRACKDATA separately, with the track encrypted
     * through the PIN pad under keyIndex. qPBOC transactions are handed to EmvApi. Any failure
     * returns the table as it stands, which is empty.
     */
    public Hashtable<String, String> getField55ForJIO(int keyIndex) {
        byte[] sTagList = new byte[74];

        sTagList[0] = (byte) 0x9F;
        sTagList[1] = (byte) 0x02;
        sTagList[2] = (byte) 0x9F;
        sTagList[3] = (byte) 0x03;
        sTagList[4] = (byte) 0x9F;
        sTagList[5] = (byte) 0x26;
        sTagList[6] = (byte) 0x5F;
        sTagList[7] = (byte) 0x24;
        sTagList[8] = (byte) 0x82;
        sTagList[9] = (byte) 0x50;
        sTagList[10] = (byte) 0x5F;
        sTagList[11] = (byte) 0x34;
        sTagList[12] = (byte) 0x9F;
        sTagList[13] = (byte) 0x36;
        sTagList[14] = (byte) 0x9F;
        sTagList[15] = (byte) 0x07;
        sTagList[16] = (byte) 0x9F;
        sTagList[17] = (byte) 0x09;
        sTagList[18] = (byte) 0x9F;
        sTagList[19] = (byte) 0x27;
        sTagList[20] = (byte) 0x9F;
        sTagList[21] = (byte) 0x34;
        sTagList[22] = (byte) 0x84;
        sTagList[23] = (byte) 0x9F;
        sTagList[24] = (byte) 0x10;
        sTagList[25] = (byte) 0x9F;
        sTagList[26] = (byte) 0x33;
        sTagList[27] = (byte) 0x9F;
        sTagList[28] = (byte) 0x1A;
        sTagList[29] = (byte) 0x9F;
        sTagList[30] = (byte) 0x35;
        sTagList[31] = (byte) 0x95;
        sTagList[32] = (byte) 0x9F;
        sTagList[33] = (byte) 0x53;
        sTagList[34] = (byte) 0x5F;
        sTagList[35] = (byte) 0x2A;
        sTagList[36] = (byte) 0x9A;
        sTagList[37] = (byte) 0x9C;
        sTagList[38] = (byte) 0x9F;
        sTagList[39] = (byte) 0x37;
        sTagList[40] = (byte) 0x9F;
        sTagList[41] = (byte) 0x41;
        sTagList[42] = (byte) 0x9F;
        sTagList[43] = (byte) 0x63;
        sTagList[44] = (byte) 0x98;
        sTagList[45] = (byte) 0x4F;
        sTagList[46] = (byte) 0x5F;
        sTagList[47] = (byte) 0x20;
        sTagList[48] = (byte) 0x9F;
        sTagList[49] = (byte) 0x1D;
        sTagList[50] = (byte) 0x9F;
        sTagList[51] = (byte) 0x6E;
        sTagList[52] = (byte) 0x9F;
        sTagList[53] = (byte) 0x24;
        sTagList[54] = (byte) 0xDF;
        sTagList[55] = (byte) 0x7C;
        sTagList[56] = (byte) 0x9F;
        sTagList[57] = (byte) 0x06;


        sTagList[58] = (byte) 0x9F;
        sTagList[59] = (byte) 0x11;
        sTagList[60] = (byte) 0x9F;
        sTagList[61] = (byte) 0x12;

        sTagList[62] = (byte) 0x9F;
        sTagList[63] = (byte) 0x19;
        sTagList[64] = (byte) 0x9F;
        sTagList[65] = (byte) 0x4C;

        sTagList[66] = (byte) 0x9F;
        sTagList[67] = (byte) 0x70;
        sTagList[68] = (byte) 0xDF;
        sTagList[69] = (byte) 0x70;

        sTagList[70] = (byte) 0xDF;
        sTagList[71] = (byte) 0x71;
        sTagList[72] = (byte) 0xDF;
        sTagList[73] = (byte) 0x74;

        LOG.i("nfclog", "getField55ForJIO----isQpboc:" + EmvApi.isQpboc);

        int ilen = 0;
        byte[] HexData2 = new byte[10];
        byte[] Bcd2asc = new byte[10];
        byte[] data = new byte[256];
        byte[] bcdbuf = new byte[512];
        byte[] EncryptTrackData = new byte[200];
        int[] encryptlen = new int[2];
        byte[] DatapayPEK = new byte[200];
        int[] DatapayPEKlen = new int[2];
        byte[] KSNPayPEK = new byte[20];
        int[] KSNpayPEKlen = new int[2];

        Hashtable<String, String> tempTable = new Hashtable<String, String>();

        // mEmvApi must be set for this branch.
        if (EmvApi.isQpboc) {
            tempTable = mEmvApi.getField55ForJIO(keyIndex);
            return tempTable;
        }

        int tlen = 74;
        int[] tlvTag = new int[tlen];

        // The same 41 tags as returnNfcCardData are parsed from the 74 bytes.
        tlen = byteToInt(sTagList, tlvTag);

        byte[] EmvData = new byte[1024];
        int k = 0;
        byte[] trackdata;

        for (int i = 0; i < tlen; i++) {
            trackdata = new byte[256];
            if (EmvApi.g_CardInterfaceType == 1) {
                ilen = PayPassApiJni.NativeGetTagValue(tlvTag[i], trackdata);
            } else if (EmvApi.g_CardInterfaceType == 2) {
                ilen = MirApiJni.NativeGetTagValue(tlvTag[i], trackdata);
            }
            if ((ilen > 0) && (ilen < 256)) {
                // Tags are padded to four hex characters, so 0x95 prints as "0095".
                if (tlvTag[i] > 0xFF) {
                    HexData2[0] = (byte) ((tlvTag[i] >> 8) & 0xFF);
                    HexData2[1] = (byte) (tlvTag[i] & 0xFF);
                } else {
                    HexData2[0] = 0;
                    HexData2[1] = (byte) (tlvTag[i] & 0xFF);
                }

                Funs.BcdToAsc(Bcd2asc, HexData2, 2 * 2);
                System.arraycopy(Bcd2asc, 0, EmvData, k, 2 * 2);
                k += 4;
                EmvData[k++] = (byte) '=';

                int len = ilen & 255;
                System.arraycopy(trackdata, 0, data, 0, len);

                // Tags 0x50 and 0x5F20 keep their raw bytes as text. Other values are hex-encoded
                // at two characters per byte.
                if (tlvTag[i] == 0x50 || tlvTag[i] == 0x5F20) {//50和5F20这两个TAG用ASCLL码表示
                    System.arraycopy(data, 0, EmvData, k, len);
                    k += len;
                } else {
                    Funs.BcdToAsc(bcdbuf, data, len * 2);
                    System.arraycopy(bcdbuf, 0, EmvData, k, len * 2);
                    k += len * 2;
                }
                EmvData[k++] = (byte) ',';
                EmvData[k++] = (byte) ' ';
            }
        }

        //IFD
        trackdata = new byte[256];
        // The IFD value is appended as raw bytes rather than hex, after the tag text "9F1E=".
        ilen = UROPElibJni.CCgetIFD(trackdata);
        if ((ilen > 0) && (ilen < 256)) {
            HexData2[0] = (byte) 0x9F;
            HexData2[1] = (byte) 0x1E;

            Funs.BcdToAsc(Bcd2asc, HexData2, 2 * 2);
            System.arraycopy(Bcd2asc, 0, EmvData, k, 2 * 2);
            k += 4;
            EmvData[k++] = (byte) '=';

            // The value is masked to one byte, and the range check above keeps it below 256.
            System.arraycopy(trackdata, 0, data, 0, ilen & 0xFF);
            System.arraycopy(data, 0, EmvData, k, ilen & 255);
            k += ilen & 255;
            EmvData[k++] = (byte) ',';
            EmvData[k++] = (byte) ' ';
        }
        // No tag and no IFD gives the empty table without any encryption call.
        if (k == 0) {
            return tempTable;
        }

        int retCode = -1;
        // Only PayPassApiJni supplies a formatted track. A non-zero status ends the call with the
        // empty table. For Mir, the length is 0, so an empty input is encrypted.
        if (EmvApi.g_CardInterfaceType == 1) {
            retCode = PayPassApiJni.GetFormatEmvTrack(EncryptTrackData, encryptlen);
            LOG.d("nfclog", "GetFormatEmvTrack ret:" + retCode);
            if (0 != retCode) {
                return tempTable;
            }
            LOG.d("nfclog", "GetFormatEmvTrack:" + Funs.bytes2HexString(EncryptTrackData, encryptlen[0]));
        } else if (EmvApi.g_CardInterfaceType == 2) {
            encryptlen[0] = 0;
        }


        String EMVDATA = (new String(EmvData)).substring(0, k);
        LOG.d("nfclog", "EMVDATA:" + EMVDATA);

        // The encryption result is written to DatapayPEK and KSNPayPEK. Only DatapayPEKlen[0]
        // bytes of the track and 10 bytes of the KSN are reported.
        int paypeklen = PinPadProviderImpl.getInstance().encryptWithPEK(3, keyIndex, EncryptTrackData, encryptlen[0], DatapayPEK, DatapayPEKlen, KSNPayPEK, KSNpayPEKlen);

        LOG.i("nfclog", "encryptWithPEK ret:" + paypeklen);
        // An encryption failure returns the empty table, so EMVDATA is never returned without the
        // encrypted track.
        if (0 != paypeklen) {
            return tempTable;
        }
        // The last entry already ends with ", ", so "00C0=" follows directly, as in
        // readKernelDataFormat1.
        EMVDATA += "00C0=";
        EMVDATA += Funs.bytes2HexString(KSNPayPEK, 10);
        EMVDATA += ", 00C2=";
        EMVDATA += Funs.bytes2HexString(DatapayPEK, DatapayPEKlen[0]);


        LOG.d("nfclog", "KSN:" + Funs.bytes2HexString(KSNPayPEK, 10));
        LOG.d("nfclog", "TRACKDATA:" + Funs.bytes2HexString(DatapayPEK, DatapayPEKlen[0]));

        // Only EMVDATA and TRACKDATA are upper-cased. KSN keeps the case of Funs.bytes2HexString.
        tempTable.put("EMVDATA", EMVDATA.toUpperCase());
        tempTable.put("KSN", Funs.bytes2HexString(KSNPayPEK, 10));
        tempTable.put("TRACKDATA", Funs.bytes2HexString(DatapayPEK, DatapayPEKlen[0]).toUpperCase());

        return tempTable;
    }


    /**
     * Kernel callback for the online step. The card data is packed and delivered first, so the
     * listener has EMVDATA when onNFCrequestOnline arrives.
     */
    @Override
    public void onRequestOnline() {

        LOG.d("emvlog", "onRequestOnline isQpboc=" + EmvApi.isQpboc);
        // Contactless kernels pack from their own tags. The qPBOC path takes field 55 from
        // UROPElibJni with the "online pin" type, which skips the remove-card prompt.
        if (!EmvApi.isQpboc) {
            returnNfcCardData();
        } else {
            returnUPINfcCardData("online pin");
        }

        // The online request is sent only to a set listener. The card data above is also dropped
        // without one.
        if (mPayPassListener != null) {
            mPayPassListener.onNFCrequestOnline();
        }
    }

    /**
     * Returns one tag's value as hex text, or null when it is absent. Tag 0x9F1E always comes from
     * the IFD value stored by setTermPara. Other tags come from UROPElibJni for qPBOC, or else
     * from the active contactless kernel.
     */
    public String GetEmvCLTagValue(int id) {
        byte[] DestValue = new byte[256];
        int len = 0;
        String value = null;
        // The IFD value is read the same way whatever the engine, so it is available before and
        // after kernel selection.
        if (id == 0x9F1E) {
            len = UROPElibJni.CCgetIFD(DestValue);
            if ((len > 0) && (len < 256)) {
                value = Funs.bytes2HexString(DestValue, len);
            }
        } else {
            if (EmvApi.isQpboc) {
                len = UROPElibJni.GetTlv(id, DestValue);
                // Only -1 is treated as absent on the qPBOC path, while the kernel path below
                // accepts lengths from 1 to 255 only.
                if (-1 == len) {
                    return null;
                }
                value = Funs.bytes2HexString(DestValue, len);
            } else {
                if (EmvApi.g_CardInterfaceType == 2) {
                    len = MirApiJni.NativeGetTagValue(id, DestValue);
                } else {
                    len = PayPassApiJni.NativeGetTagValue(id, DestValue);
                }
                // Zero, negative or oversized lengths return null, which cancelPinEntry and
                // bypassPinEntry handle as an empty string.
                if ((len > 0) && (len < 256)) {
                    value = Funs.bytes2HexString(DestValue, len);
                }
            }
        }
        return value;
    }

    /**
     * Maps the kernel's result code to NfcTransResult and reports it. Code 0 and unknown codes
     * stay DECLINE_OFFLINE. For example, 0x03 becomes TERMINATE, which is also the code
     * cancelPinEntry sends.
     */
    @Override
    public void onTransResult(byte result) {
        ContantPara.NfcTransResult nfcTransResult = ContantPara.NfcTransResult.DECLINE_OFFLINE;
        switch (result) {
            case 0x01:
                nfcTransResult = ContantPara.NfcTransResult.ONLINE_APPROVAL;
                break;
            case 0x04:
                nfcTransResult = ContantPara.NfcTransResult.OFFLINE_APPROVAL;
                break;
            case 0x06:
                nfcTransResult = ContantPara.NfcTransResult.RETRY;
                break;
            case 0x02:
                nfcTransResult = ContantPara.NfcTransResult.DECLINE_ONLINE;
                break;
            case 0x03:
                nfcTransResult = ContantPara.NfcTransResult.TERMINATE;
                break;
            case 0x05:
                nfcTransResult = ContantPara.NfcTransResult.OTHER_INTERFACES;
                break;
            case 0x07:
                nfcTransResult = ContantPara.NfcTransResult.CARD_REMOVED;
                break;
            case 0x08:
                nfcTransResult = ContantPara.NfcTransResult.ISSUER_SCRIPT_UPDATE_SUCCESSFUL;
                break;
            case 0x09:
                nfcTransResult = ContantPara.NfcTransResult.ISSUER_SCRIPT_UPDATE_FAILED;
                break;
            default:
                break;
        }
        // An offline approval outside qPBOC delivers the packed card data before the result, as
        // the online path does. Other results send none.
        if (nfcTransResult == ContantPara.NfcTransResult.OFFLINE_APPROVAL && !EmvApi.isQpboc) {
            returnNfcCardData();
        }


        if (mPayPassListener != null) {
            LOG.d("emvlog", "onTransResult result=" + nfcTransResult);
            mPayPassListener.onNFCTransResult(nfcTransResult);
        }

    }

    /**
     * Maps kernel error codes to NfcErrMessageID. Types 9 and 10 hand off to the qPBOC engine or
     * the Mir kernel on a new thread. Type 6 can become a fallback request. Other codes are
     * reported to the listener.
     */
    @Override
    public void onErrorInfor(int errtype, String message) {
        ContantPara.NfcErrMessageID errMessageID = ContantPara.NfcErrMessageID.UNKNOW;
        switch (errtype) {
            case 0:
                errMessageID = ContantPara.NfcErrMessageID.ERR_LOAD_CALLBACK;
                break;
            case 1:
                errMessageID = ContantPara.NfcErrMessageID.ICS_PARAM_NOT_FIND;
                break;
            case 2:
                errMessageID = ContantPara.NfcErrMessageID.KERNEL_ERR;
                break;
            case 3:
                errMessageID = ContantPara.NfcErrMessageID.ERR_PIN_LENTH;
                break;
            case 4:
                errMessageID = ContantPara.NfcErrMessageID.ERR_MULT_CARD;
                break;
            case 5:
                errMessageID = ContantPara.NfcErrMessageID.ERR_CHECK_CARD;
                break;
            case 6:
                errMessageID = ContantPara.NfcErrMessageID.AID_PARAM_NOT_FIND;
                break;
            case 7:
                errMessageID = ContantPara.NfcErrMessageID.CAPK_PARAM_NOT_FIND;
                break;
            case 8:
                errMessageID = ContantPara.NfcErrMessageID.GET_KERNEL_DATA_FAILED;
                break;
            case 9:
                errMessageID = ContantPara.NfcErrMessageID.QPBOC_APPLICATION;
                break;
            default:

                break;

        }
        // Type 9 marks the table for qPBOC and starts EmvApi.startQpboc with the message text. It
        // returns without reporting an error.
        if (errtype == 9) {//QPBOC应用选择
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mEmvTransParams.put("supportQPBOC", true);
                    mEmvApi.startQpboc(message, mEmvTransParams);
                }
            }).start();
            return;
        } else if (errtype == 10) { //MIR应用选择
            // Runs the Mir kernel on a new thread with the values kept in mTransParam, registering
            // this object for Mir callbacks first. A negative init status stops the worker with no
            // report.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MirApiJni.setPayPassListener(PayPassApi.this);
                    EmvApi.isQpboc = false;
                    iRet = MirApiJni.NativeInitialKernel();
                    LOG.d("emvlog", "MirApiJni.NativeInitialKernel() ret=" + iRet);
                    if (iRet < 0) return;

                    LOG.d("emvlog", "NativeProcessMirKernel start");
                    EmvApi.g_CardInterfaceType = 2;
                    // message is hex text of the data passed to NativeSetMirPPSE, and its byte
                    // count is half its length. Interface 2 is set before it, so later tag reads,
                    // PIN import and abort go to Mir.
                    MirApiJni.NativeSetMirPPSE(Funs.StrToHexByte(message), message.length() / 2);

                    // The argument order matches the two-argument processPayPassKernel, with the
                    // balances and category code in the last positions.
                    MirApiJni.NativeProcessMirKernel((mTransParam.getbTranstype()), (mTransParam.getTransCurrCode()), (mTransParam.getlAmount()), (mTransParam.getlAountBack()), (mTransParam.getbForceInputPin()), (mTransParam.getBalanceBeforeGac()), (mTransParam.getBalanceAferGac()), (mTransParam.getTransCategoryCode()), (mTransParam.getTransCurrExp()));

                }
            }).start();
        } else if (errtype == 6) {
            G_POSEntryMode = "80";
            Hashtable<String, String> tempList = new Hashtable<String, String>();
            tempList.put("POSEntryMode", G_POSEntryMode);
            tempList.put("FallbackType", "NOT_SUPPORT_AID");
            // An unsupported AID sets mode "80" and fallback type NOT_SUPPORT_AID. NEED_FALLBACK
            // is reported only when the switch, as reloaded by the last requestTipsConfirm call,
            // is 1. That branch calls the listener without a null check.
            if (G_FallbackSwitch == 1) {
                this.mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, tempList);
            } else {
                if (mPayPassListener != null) {
                    mPayPassListener.onNFCErrorInfor(errMessageID, message);
                }
                // Without fallback, the error is sent, then after a 500 ms pause on this callback
                // thread the transaction is ended with TERMINATE.
                Funs.SleepMS(500);
                if (mPayPassListener != null) {
                    mPayPassListener.onNFCTransResult(ContantPara.NfcTransResult.TERMINATE);
                }
            }


        } else if (mPayPassListener != null) {
            mPayPassListener.onNFCErrorInfor(errMessageID, message);
        }

    }

    /**
     * Passes the kernel's PIN request through unchanged. The listener answers through importPin,
     * bypassPinEntry or cancelPinEntry.
     */
    @Override
    public void requestImportPin(int type, int amt, String pan) {

        LOG.i("emvlog", "requestImportPin");
        if (mPayPassListener != null) {
            mPayPassListener.onNFCrequestImportPin(type, amt, pan);
        }

    }

    /**
     * Returns a fixed version string, which the constructors log.
     */
    public String getEMVjarVers() {
        return "NFC-L2-jar V2.4";
    }

}
