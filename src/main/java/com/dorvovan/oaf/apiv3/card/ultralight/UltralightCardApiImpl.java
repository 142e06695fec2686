/*
 * Each Ultralight operation becomes one call to the native RFCmdIoctl with a command code. The
 * call passes addresses as ints in inLen, a payload in inData with its length, a fixed output
 * buffer, and a one-element outLen that the native side fills. Only a return of 1 counts as
 * success, and then the first outLen[0] bytes are copied into an exact-size array. Read-style
 * methods return that array or null. Command-style methods return 0 or -1 and only log the reply.
 * exchangeCmd uses the pass-through native call instead, whose positive return is the reply
 * length.
 */
package com.dorvovan.oaf.apiv3.card.ultralight;

import android.content.Context;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.libcards.CardsJni;

public class UltralightCardApiImpl implements UltralightCardApi {

    private Context context;

	/**
	 * Command codes passed as the first RFCmdIoctl argument; each method sends exactly one of
	 * them, and writeBlock chooses between the two write codes.
	 */
	private static final int GET_VERSION_CMD = 0x01;

	private static final int READ_CMD = 0x02;

	private static final int FAST_READ_CMD = 0x03;

	private static final int WRITE_CMD = 0x04;

	private static final int WRITE_COMPAT_CMD = 0x05;

	private static final int READ_COUNTER_CMD = 0x06;

	private static final int INCREASE_COUNTER_CMD = 0x07;

	private static final int AUTHORITY_CMD = 0x08;

	private static final int READ_SIGNATURE_CMD = 0x09;

	private static final int CHECK_TEARING_CMD = 0x0a;

	private static final int RESERVED_CMD = 0x0b;

    /**
     * Package-private, so instances can only be created from within this package.
     */
    UltralightCardApiImpl(Context context) {
        this.context = context;
    }

	@Override
    public byte[] getVersion() {
		// outLen[0] is taken as the number of valid bytes; if the native side reports more than
		// 64, the arraycopy below throws instead of returning.
		byte[] outData = new byte[64];
        int[] outLen = new int[1];

        byte[] inData = new byte[0];
        // No address is needed, so inLen is empty and the payload length argument is 0.
        int[] inLen = new int[0];

        int ret = CardsJni.getInstance().RFCmdIoctl(GET_VERSION_CMD, inLen, inData, 0, outData, outLen);

        Logger2.debug("getCardVersion RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);
        // Any return other than 1, including 0, is treated as failure and yields null.
        if (ret == 1) {
            byte[] version = new byte[outLen[0]];
            System.arraycopy(outData, 0, version, 0, outLen[0]);
            Logger2.debug("version data:{}", ByteUtils2.bytesToHexString(version));
            return version;
        } else {
            return null;
        }
	}

	@Override
    public int authenticate(byte[] authData) {
		byte[] outData = new byte[128];
        int[] outLen = new int[1];

        int[] inLen = new int[0];

        // authData.length is read before the native call, so a null authData throws
        // NullPointerException here rather than returning -1.
        int ret = CardsJni.getInstance().RFCmdIoctl(AUTHORITY_CMD, inLen, authData, authData.length, outData, outLen);
        Logger2.debug("authority RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);
        // The reply bytes are copied only for logging; callers get just 0 for success or -1 for
        // failure.
        if (ret == 1) {
            byte[] authority = new byte[outLen[0]];
            System.arraycopy(outData, 0, authority, 0, outLen[0]);
            Logger2.debug("authority data:{}", ByteUtils2.bytesToHexString(authority));
            return 0;
        } else {
            return -1;
        }
	}

	@Override
    public byte[] readBlock(byte addr) {
        Logger2.debug("read address:{}",addr);
		byte[] outData = new byte[128];
        int[] outLen = new int[1];

        byte[] inData = new byte[0];
        // The byte is widened to int with its sign, so an address such as (byte) 0x90 reaches the
        // native call as -112.
        int[] inLen = new int[] {addr};

        int ret = CardsJni.getInstance().RFCmdIoctl(READ_CMD, inLen, inData, 0, outData, outLen);
        Logger2.debug("read RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);
        if (ret == 1) {
            byte[] read = new byte[outLen[0]];
            System.arraycopy(outData, 0, read, 0, outLen[0]);
            Logger2.debug("read data:{}", ByteUtils2.bytesToHexString(read));
            return read;
        } else {
            return null;
        }
	}

	@Override
    public byte[] fastRead(byte spAddr, byte epAddr) {
        Logger2.debug("fastRead minAddress:{} maxAddress:{}",spAddr,epAddr);
        byte[] outData = new byte[128];
        int[] outLen = new int[1];

        byte[] inData = new byte[0];
        // The range is passed as {start, end} in that order; the reply for the whole range arrives
        // in one buffer of at most 128 bytes.
        int[] inLen = new int[] {spAddr, epAddr};

        int ret = CardsJni.getInstance().RFCmdIoctl(FAST_READ_CMD, inLen, inData, 0, outData, outLen);
        Logger2.debug("fastRead RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);
        if (ret == 1) {
            byte[] fastRead = new byte[outLen[0]];
            System.arraycopy(outData, 0, fastRead, 0, outLen[0]);
            Logger2.debug("fastRead data:{}", ByteUtils2.bytesToHexString(fastRead));
            return fastRead;
        } else {
            return null;
        }
    }

	@Override
    public int writeBlock(byte addr, byte[] writeData, boolean isCompatibilityMode) {
        Logger2.debug("write address:{} writeData:{} isCompatibility:{}",addr, ByteUtils2.bytesToHexString(writeData), isCompatibilityMode);

        byte[] outData = new byte[128];
        int[] outLen = new int[1];
        int ret;
        int[] inLen = new int[] {addr};
        // Both branches send the same address and payload; only the command code differs.
        if (isCompatibilityMode){
            ret = CardsJni.getInstance().RFCmdIoctl(WRITE_COMPAT_CMD, inLen, writeData, writeData.length, outData, outLen);
        }else{
            ret = CardsJni.getInstance().RFCmdIoctl(WRITE_CMD, inLen, writeData, writeData.length, outData, outLen);
        }

        Logger2.debug("write RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);
        // Success only reports 0; whatever the card returned for the write is logged and dropped.
        if (ret == 1){
            byte[] write = new byte[outLen[0]];
            System.arraycopy(outData, 0, write, 0, outLen[0]);
            Logger2.debug("write data:{}", ByteUtils2.bytesToHexString(write));
            return 0;
        } else {
            return -1;
        }
	}

	@Override
    public byte[] readCounter(byte addr) {
		Logger2.debug("readCNT address:{}", addr);

        // The counter reply buffer is 64 bytes, half the size used by the block reads.
        byte[] outData = new byte[64];
        int[] outLen = new int[1];

        byte[] inData = new byte[0];
        int[] inLen = new int[] {addr};

        int ret = CardsJni.getInstance().RFCmdIoctl(READ_COUNTER_CMD, inLen, inData, 0, outData, outLen);
        Logger2.debug("readCNT RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);
        if (ret == 1) {
            byte[] cnt = new byte[outLen[0]];
            System.arraycopy(outData, 0, cnt, 0, outLen[0]);
            Logger2.debug("readCNT:{}",ByteUtils2.bytesToHexString(cnt));
            return cnt;
        } else {
            return null;
        }
	}

	@Override
    public int increaseCounter(byte addr, byte[] data) {
        Logger2.debug("increaseCNT address:{} data:{}",addr,ByteUtils2.bytesToHexString(data));
        byte[] outData = new byte[128];
        int[] outLen = new int[1];

        int[] inLen = new int[] {addr};

        // The whole data array is sent as the increment payload; its contents are not checked
        // here.
        int ret = CardsJni.getInstance().RFCmdIoctl(INCREASE_COUNTER_CMD, inLen, data, data.length, outData, outLen);

        Logger2.debug("increaseCNT RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);
        if (ret == 1) {
            byte[] cnt = new byte[outLen[0]];
            System.arraycopy(outData, 0, cnt, 0, outLen[0]);
            Logger2.debug("increaseCNT data:{}",ByteUtils2.bytesToHexString(cnt));
            return 0;
        } else {
            return -1;
        }
	}

    @Override
    public byte[] readSignature() {
		Logger2.debug("readSIG");
        byte[] outData = new byte[64];
        int[] outLen = new int[1];

        byte[] inData = new byte[0];
        // Unlike getVersion, inLen here is a single element holding 0, not an empty array.
        int[] inLen = new int[1];

        int ret = CardsJni.getInstance().RFCmdIoctl(READ_SIGNATURE_CMD, inLen, inData, 0, outData, outLen);
        Logger2.debug("readSIG RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);
        if (ret == 1) {
            byte[] sig = new byte[outLen[0]];
            System.arraycopy(outData, 0, sig, 0, outLen[0]);
            Logger2.debug("readSIG:{}",ByteUtils2.bytesToHexString(sig));
            return sig;
        } else {
            return null;
        }
	}

	@Override
    public int checkTearing(byte addr) {
		Logger2.debug("checkTearingEvent address:{}", addr);
        byte[] outData = new byte[128];
        int[] outLen = new int[1];

        byte[] inData = new byte[0];
        int[] inLen = new int[] {addr};

        int ret = CardsJni.getInstance().RFCmdIoctl(CHECK_TEARING_CMD, inLen, inData, 0, outData, outLen);

        Logger2.debug("checkTearingEvent RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);
        // The tearing status bytes are only logged, so callers see 0 whenever the native call
        // returns 1, regardless of what the card reported.
        if (ret == 1) {
            byte[] tearing = new byte[outLen[0]];
            System.arraycopy(outData, 0, tearing, 0, outLen[0]);
            Logger2.debug("checkTearingEvent data:{}", ByteUtils2.bytesToHexString(tearing));
            return 0;
        } else {
            return -1;
        }
	}

	@Override
    public byte[] exchangeCmd(byte[] data) {
		Logger2.debug("exchangeCmd send:{}", ByteUtils2.bytesToHexString(data));

        byte[] outData = new byte[256];
        // Uses the pass-through native call with channel argument 1 and an output capacity of 256
        // bytes; the return value is the reply length rather than a status.
        int ret = CardsJni.getInstance().sdkRFCmdPassThrought(1, data, data.length, outData, outData.length);
        Logger2.debug("exchangeCmd sdkRFCmdPassThrought ret:{} outLen:{}",ret);
        // A zero or negative return yields null, so an empty reply cannot be told apart from a
        // failed exchange.
        if (ret > 0){
            byte[] recData = new byte[ret];
            System.arraycopy(outData, 0, recData, 0, ret);
            Logger2.debug("exchangeCmd receive:{}",ByteUtils2.bytesToHexString(recData));
            return recData;
        }
        else
            return null;
	}
}
