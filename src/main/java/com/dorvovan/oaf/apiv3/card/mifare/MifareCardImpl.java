/*
 * Wraps the MIFARE Plus calls of the `CardsJni` singleton behind the `ApduChannel` methods, and
 * keeps no state of its own. Each method checks its 0/1 flags and null arrays, then turns small
 * ints into digit characters with `Character.forDigit`. It calls the native function, logs the raw
 * result and maps it to a Java-side code. Integer methods give 0 on native success, -1 on any
 * other native result and -2 when the arguments are rejected before the call. Array-returning
 * methods give null both for rejected arguments and for native failure.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.common.Logger2;
import com.dorvovan.libcards.CardsJni;

import java.util.Arrays;

/**
 * Mifare Plus card operations backed by the native card library.
 * The native calls report success as 1.
 */
public class MifareCardImpl implements ApduChannel {

    /**
     * The context is ignored and no field is set, so every instance behaves the same and each call
     * reaches the native layer through `CardsJni.getInstance()`.
     */
    MifareCardImpl(Context context) {
    }
    @Override
    public byte[] getVersion() {
        // The 128-byte buffer is the capacity handed to native code; `dstLen` is an out-parameter
        // whose element 0 receives the produced length, so a reported length of 7 yields a 7-byte
        // copy.
        byte[] dstBuf = new byte[128];
        int[] dstLen = new int[2];
        int ret = CardsJni.getInstance().sdkRFMFPGetVersion(dstBuf, dstLen);
        Logger2.log("sdkRFMFPGetVersion ret:{}  dstLen:{}", ret, dstLen[0]);
        if (ret == 1)
        {
            return Arrays.copyOf(dstBuf, dstLen[0]);
        }
        // Any native result other than 1 yields null, and a caller cannot tell which failure
        // occurred except from the log.
        return null;
    }

    /**
     * Same pattern as getVersion, for the originality signature.
     */
    @Override
    public byte[] getOriginalitySignature() {
        byte[] dstBuf = new byte[128];
        int[] dstLen = new int[2];
        int ret = CardsJni.getInstance().sdkRFMFPGetOriginalitySig(dstBuf, dstLen);
        Logger2.log("sdkRFMFPGetOriginalitySig ret:{}  dstLen:{}", ret, dstLen[0]);
        if (ret == 1) {
            return Arrays.copyOf(dstBuf, dstLen[0]);
        }
        return null;
    }

    @Override
    public int authenticateFirst(short blockNum, byte[] keyData, int keyIndex) {
        // Only key index 0 or 1 is accepted; a null key or any other index returns -2 without
        // touching the native layer.
        if (keyData == null || (keyIndex != 0 && keyIndex != 1))
        {
            return -2;
        }
        // `forDigit` yields the character '0' or '1' (code 48 or 49), not the byte value 0 or 1,
        // and the native call receives that character.
        char ucKey = Character.forDigit(keyIndex, 10);
        int ret = CardsJni.getInstance().sdkRFMFPAuthFirst(blockNum, keyData, ucKey);
        Logger2.log("MPAuthFirst ret:{}", ret);
        if (ret == 1)
        {
            return 0;
        }
        // Native failure maps to -1, which keeps it distinct from the -2 argument rejection above.
        return 0 - 1;
    }

    @Override
    public int authenticateNonFirst(short blockNum, byte[] keyData) {
        if (keyData == null)
        {
            return -2;
        }
        int ret = CardsJni.getInstance().sdkRFMFPAuthNonFirst(blockNum, keyData);
        Logger2.log("sdkRFMFPAuthNonFirst ret:{}", ret);
        if (ret == 1)
        {
            return 0;
        }
        return 0 - 1;
    }

    @Override
    public int resetAuthentication() {
        int ret = CardsJni.getInstance().sdkRFMFPResetAuth();
        Logger2.log("MPResetAuth ret:{}", ret);
        if (ret == 1){
            return 0;
        }
        return 0 - 1;
    }

    @Override
    public int writePerso(short blockNum, byte[] data) {
        if (data == null)
        {
            return -2;
        }
        // The whole array length is passed as the data length; no size check happens here beyond
        // the null test.
        int ret = CardsJni.getInstance().sdkRFMFPWritePerso(blockNum, data, data.length);
        Logger2.log("MPWritePersonal ret:{}", ret);
        if (ret == 1)
        {
            return 0;
        }
        return 0 - 1;
    }

    @Override
    public int commitPerso(int nMode) {
        // Only modes 1 and 3 pass; mode 3 becomes the character '3' for the native call, and mode
        // 2 returns -2.
        if ((nMode != 1) && (nMode != 3))
        {
            return -2;
        }
        char bSectorKey = Character.forDigit(nMode, 10);
        int ret = CardsJni.getInstance().sdkRFMFPCommitPerso(bSectorKey);
        Logger2.log("MPCommitPersonal ret:{}", ret);
        if (ret == 1)
        {
            return 0;
        }
        return 0 - 1;
    }

    @Override
    public byte[] read(short blockNum, int blockCount, int auth, int encrypt, int mac) {
        // A block count of zero or any auth, encrypt or mac flag other than 0 or 1 returns null
        // before any native call.
        if ((blockCount == 0) || ((auth != 0) && (auth != 1)) || ((encrypt != 0) && (encrypt != 1)) || ((mac != 0) &&
                (mac != 1)))
        {
            Logger2.log("Parameters error", new Object[0]);
            return null;
        }
        // The buffer holds 16 bytes per requested block, e.g. `blockCount` 3 gives 48 bytes, and
        // its full length is passed as the capacity.
        byte[] buf = new byte[blockCount * 16];

        // Each numeric argument travels as a digit character, e.g. count 3 becomes '3' and flag 1
        // becomes '1'.
        char cBlkCount = Character.forDigit(blockCount, 10);
        char cCmdSign = Character.forDigit(auth, 10);
        char cRespEnc = Character.forDigit(encrypt, 10);
        char cRespMAC = Character.forDigit(mac, 10);

        Logger2.log("BNr:{} blockNum:{} cmdNoMac:{} plain:{} respMac:{}", new Object[] { Short.valueOf(blockNum),
                Character.valueOf(cBlkCount), Character.valueOf(cCmdSign), Character.valueOf(cRespEnc), Character.valueOf
                (cRespMAC) });

        int ret = CardsJni.getInstance().sdkRFMFPRead(blockNum, cBlkCount, cCmdSign, cRespEnc, cRespMAC, buf, buf.length);
        Logger2.log("sdkRFMFPRead ret:{}", ret);
        if (ret == 1)
        {
            // The whole buffer is returned on success, sized from `blockCount` rather than from
            // any length the native side reports.
            return buf;
        }
        return null;
    }

    @Override
    public int write(short blockNum, int auth, int encrypt, int mac, byte[] data) {
        // Only the three flags are checked here; unlike `read`, there is no block count, and the
        // data length comes from the array itself.
        if (((auth != 0) && (auth != 1)) || ((encrypt != 0) && (encrypt != 1)) || ((mac != 0) && (mac != 1)))
        {
            Logger2.log("Parameters error", new Object[0]);
            return -2;
        }
        char cCmdSign = Character.forDigit(auth, 10);
        char cRespEnc = Character.forDigit(encrypt, 10);
        char cRespMAC = Character.forDigit(mac, 10);
        int ret = CardsJni.getInstance().sdkRFMFPWrite(blockNum, cCmdSign, cRespEnc, cRespMAC, data, data.length);
        Logger2.log("sdkRFMFPWrite ret:{}", ret);
        if (ret == 1)
        {
            return 0;
        }
        return 0 - 1;
    }

    @Override
    public int increment(short blockNum, int value, int mac, int auth) {
        // The flag order is mac, then auth, and they reach the native call as p1 and p2 in that
        // same order.
        if (((mac != 0) && (mac != 1)) || ((auth != 0) && (auth != 1)))
        {
            return -2;
        }
        char p1 = Character.forDigit(mac, 10);
        char p2 = Character.forDigit(auth, 10);
        // The amount is passed through as a plain int with no range or sign check.
        int ret = CardsJni.getInstance().sdkRFMFPIncValue(blockNum, value, p1, p2);
        Logger2.log("sdkRFMFPIncValue ret:{}", ret);
        if (ret == 1)
        {
            return 0;
        }
        return 0 - 1;
    }

    /**
     * Decrement counterpart of increment, with the same flag rules and return codes.
     */
    @Override
    public int decrement(short blockNum, int value, int mac, int auth) {
        if (((mac != 0) && (mac != 1)) || ((auth != 0) && (auth != 1)))
        {
            return -2;
        }
        char p1 = Character.forDigit(mac, 10);
        char p2 = Character.forDigit(auth, 10);

        int ret = CardsJni.getInstance().sdkRFMFPDecValue(blockNum, value, p1, p2);
        Logger2.log("sdkRFMFPDecValue ret:{}", ret);
        if (ret == 1)
        {
            return 0;
        }
        return 0 - 1;
    }

    @Override
    public int transfer(short blockNum, int auth) {
        if ((auth != 0) && (auth != 1))
        {
            return -2;
        }
        // The single auth flag is sent as a '0' or '1' character, the same conversion used by the
        // other methods.
        char ideaKeyIndex = Character.forDigit(auth, 10);
        int ret = CardsJni.getInstance().sdkRFMFPTransfer(blockNum, ideaKeyIndex);
        Logger2.log("MPTransfer ret:{}", ret);
        if (ret == 1)
        {
            return 0;
        }
        return 0 - 1;
    }

    @Override
    public int writeValue(short blockNum, int value) {
        // No argument is checked here; every native result other than 1 maps to -1.
        int ret = CardsJni.getInstance().sdkRFMFPWriteValue(blockNum, value);
        Logger2.log("sdkRFMFPWriteValue ret:{}", ret);
        if (ret == 1)
        {
            return 0;
        }
        return 0 - 1;
    }

    @Override
    public int readValue(short blockNum) {
        // `piValue` is an out-parameter, and only element 0 is read back after a successful call.
        int[] piValue = new int[2];
        int ret = CardsJni.getInstance().sdkRFMFPReadValue(blockNum, piValue);
        Logger2.log("sdkRFMFPWriteValue ret:{}", ret);
        if (ret == 1)
        {
            // On success the value read from element 0 is returned directly; any other native
            // result returns -1.
            return piValue[0];
        }
        return 0 - 1;
    }

    @Override
    public int virtualCardSupportLast(byte[] challenge, byte[] cardInfo, char size, byte[] p4, byte[] p5, byte[] p6) {
        // All arrays and the size character go to the native call unchanged, with no null or
        // length checks on the Java side.
        int result = CardsJni.getInstance().sdkRFMFPVcSupportLast(challenge, cardInfo, size, p4, p5, p6);
        Logger2.log("sdkRFMFPVcSupportLast ret:{}", result);
        if (result == 1){
            return 0;
        }
        return 0 - 1;
    }

    @Override
    public int deselect() {
        int result = CardsJni.getInstance().sdkRFMFPDeselect();
        Logger2.log("sdkRFMFPDeselect ret:{}", Integer.valueOf(result));
        // Same mapping as the other calls: native 1 becomes 0, anything else -1.
        if (result == 1)
            return 0;
        return 0 - 1;
    }

}
