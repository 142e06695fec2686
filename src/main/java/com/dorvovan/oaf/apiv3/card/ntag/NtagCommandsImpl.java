/*
 * Wraps the NTAG card commands in calls to the native CardsJni bridge. Most methods follow the
 * same steps: allocate a fixed-size output buffer and a one-element length array, call RFCmdIoctl
 * with a command code and int parameters, and on a return of 1 copy the first outLen[0] bytes into
 * an array of exactly that size. Read-style methods return those bytes or null. authenticate and
 * write only log the response and return 0 or -1. exchangeCmd instead sends raw command bytes
 * through sdkRFCmdPassThrought, whose return value is itself the response length.
 */
package com.dorvovan.oaf.apiv3.card.ntag;

import android.content.Context;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.libcards.CardsJni;

public class NtagCommandsImpl implements NtagCommands {

    private Context context;

    /**
     * Each code below is passed as the first argument of RFCmdIoctl to select the operation.
     */
    private static final int CMD_GET_VERSION = 0x01;

    private static final int CMD_READ = 0x02;

    private static final int CMD_FAST_READ = 0x03;

    private static final int CMD_WRITE = 0x04;

    private static final int CMD_WRITE_COMPAT = 0x05;

    private static final int CMD_READ_CNT = 0x06;

    private static final int CMD_AUTHENTICATE = 0x08;

    private static final int CMD_READ_SIG = 0x09;

    /**
     * The constructor is package-private, so only code in this package can create instances.
     */
    NtagCommandsImpl(Context context) {
        this.context = context;
    }

    @Override
    public byte[] getVersion() {
        // The native call writes the response length into outLen[0]. The copy below throws
        // IndexOutOfBoundsException if that length exceeds this 64-byte buffer.
        byte[] outBuf = new byte[64];
        int[] outLen = new int[1];
        int ret = CardsJni.getInstance().RFCmdIoctl(CMD_GET_VERSION, new int[0], new byte[0], 0, outBuf, outLen);
        Logger2.log("getCardVersion RFCmdIoctl ret:{} outLen:{}", ret, outLen[0]);
        // Only a return of exactly 1 counts as success. Any other value, 0 included, yields null.
        if (ret == 1) {
            byte[] outData = new byte[outLen[0]];
            System.arraycopy(outBuf, 0, outData, 0, outLen[0]);
            Logger2.log("version data:{}", ByteUtils2.bytesToString(outData));
            return outData;
        } else {
            return null;
        }
    }

    @Override
    public int authenticate(byte[] password) {
        byte[] outBuf = new byte[128];
        int[] outLen = new int[1];
        // The input length is taken from password.length, so a null password throws
        // NullPointerException before the native call is made.
        int ret = CardsJni.getInstance().RFCmdIoctl(CMD_AUTHENTICATE, new int[0], password, password.length, outBuf, outLen);
        Logger2.log("authority RFCmdIoctl ret:{} outLen:{}", ret, outLen[0]);
        // The response bytes are copied only so they can be logged. The caller sees just 0 or -1.
        if (ret == 1) {
            byte[] outData = new byte[outLen[0]];
            System.arraycopy(outBuf, 0, outData, 0, outLen[0]);
            Logger2.log("authority data:{}", ByteUtils2.bytesToString(outData));
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public byte[] read(byte blockNo) {
        Logger2.log("read address:{}", blockNo);
        byte[] outBuf = new byte[128];
        int[] outLen = new int[1];
        int[] data = new int[1];
        // The byte is widened to int with sign extension, so block 0x90 is passed as -112, not
        // 144.
        data[0] = blockNo;
        int ret = CardsJni.getInstance().RFCmdIoctl(CMD_READ, data, new byte[0], 0, outBuf, outLen);
        Logger2.log("read RFCmdIoctl ret:{} outLen:{}", ret, outLen[0]);
        if (ret == 1) {
            byte[] outData = new byte[outLen[0]];
            System.arraycopy(outBuf, 0, outData, 0, outLen[0]);
            Logger2.log("read data:{}", ByteUtils2.bytesToString(outData));
            return outData;
        } else {
            return null;
        }
    }

    @Override
    public byte[] fastRead(byte startBlockNo, byte endBlockNo) {
        Logger2.log("fastRead minAddress:{} maxAddress:{}", startBlockNo, endBlockNo);
        byte[] outBuf = new byte[128];
        int[] outLen = new int[1];
        // The start and end blocks go to the native call as two int parameters, in that order.
        // Both are sign-extended like the single block in read.
        int[] inData = new int[2];
        inData[0] = startBlockNo;
        inData[1] = endBlockNo;
        int ret = CardsJni.getInstance().RFCmdIoctl(CMD_FAST_READ, inData, new byte[0], 0, outBuf, outLen);
        Logger2.log("fastRead RFCmdIoctl ret:{} outLen:{}", ret, outLen[0]);
        if (ret == 1) {
            byte[] outData = new byte[outLen[0]];
            System.arraycopy(outBuf, 0, outData, 0, outLen[0]);
            Logger2.log("fastRead data:{}", ByteUtils2.bytesToString(outData));
            return outData;
        } else {
            return null;
        }
    }

    @Override
    public int write(byte blockNo, byte[] data, boolean is8byte) {
        Logger2.log("write address:{} writeData:{} isCompatibility:{}", blockNo, ByteUtils2.bytesToString(data), is8byte);
        byte[] outBuf = new byte[128];
        int[] outLen = new int[1];
        int[] address = new int[1];
        address[0] = blockNo;
        int ret;
        // When is8byte is true, CMD_WRITE_COMPAT (0x05) is sent; otherwise CMD_WRITE (0x04). In
        // both cases data and its full length are passed unchanged, with no length check here.
        if (is8byte) {
            ret = CardsJni.getInstance().RFCmdIoctl(CMD_WRITE_COMPAT, address, data, data.length, outBuf, outLen);
        } else {
            ret = CardsJni.getInstance().RFCmdIoctl(CMD_WRITE, address, data, data.length, outBuf, outLen);
        }
        Logger2.log("write RFCmdIoctl ret:{} outLen:{}", ret, outLen[0]);
        if (ret == 1) {
            byte[] outData = new byte[outLen[0]];
            System.arraycopy(outBuf, 0, outData, 0, outLen[0]);
            Logger2.log("write data:{}", ByteUtils2.bytesToString(outData));
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public byte[] readCnt(byte blockNo) {
        Logger2.log("readCNT address:{}", blockNo);
        byte[] outBuf = new byte[64];
        int[] outLen = new int[1];
        int[] blockNoParam = new int[1];
        blockNoParam[0] = blockNo;
        // A 64-byte buffer is used here, half the size of the read buffers. A counter response
        // longer than 64 bytes would make the copy throw.
        int ret = CardsJni.getInstance().RFCmdIoctl(CMD_READ_CNT, blockNoParam, new byte[0], 0, outBuf, outLen);
        Logger2.log("readCNT RFCmdIoctl ret:{} outLen:{}", ret, outLen[0]);
        if (ret == 1) {
            byte[] outData = new byte[outLen[0]];
            System.arraycopy(outBuf, 0, outData, 0, outLen[0]);
            Logger2.log("readCNT:{}", ByteUtils2.bytesToString(outData));
            return outData;
        } else {
            return null;
        }
    }

    @Override
    public byte[] readSig() {
        Logger2.log("readSIG");
        byte[] outBuf = new byte[64];
        int[] outLen = new int[1];
        int ret = CardsJni.getInstance().RFCmdIoctl(CMD_READ_SIG, new int[1], new byte[0], 0, outBuf, outLen);
        Logger2.log("readSIG RFCmdIoctl ret:{} outLen:{}", ret, outLen[0]);
        if (ret == 1) {
            byte[] outData = new byte[outLen[0]];
            System.arraycopy(outBuf, 0, outData, 0, outLen[0]);
            Logger2.log("readSIG:{}", ByteUtils2.bytesToString(outData));
            return outData;
        } else {
            return null;
        }
    }

    @Override
    public byte[] exchangeCmd(byte[] cmd) {
        Logger2.log("exchangeCmd send:{}", ByteUtils2.bytesToString(cmd));
        byte[] outBuf = new byte[256];
        // The first argument is 1, followed by the command and its length, then outBuf with its
        // capacity of 256. The value returned is used directly as the number of response bytes.
        int outLen = CardsJni.getInstance().sdkRFCmdPassThrought(1, cmd, cmd.length, outBuf, 256);
        Logger2.log("exchangeCmd sdkRFCmdPassThrought ret:{} outLen:{}", outLen);
        // A return of zero or less gives null, so an empty response cannot be told apart from a
        // failed exchange.
        if (outLen > 0) {
            byte[] outData = new byte[outLen];
            System.arraycopy(outBuf, 0, outData, 0, outLen);
            Logger2.log("exchangeCmd receive:{}", ByteUtils2.bytesToString(outData));
            return outData;
        } else {
            return null;
        }
    }
}
