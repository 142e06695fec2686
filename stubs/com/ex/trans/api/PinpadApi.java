// Stand-in for the external PIN pad SDK's PIN pad calls; each is one exchange with the PIN pad
// (see ExComm). A call that cannot reach the PIN pad returns -1.
package com.ex.trans.api;

import static com.ex.trans.api.ExComm.intArg;

public class PinpadApi {

    /**
     * 0 when the PIN pad answers within timeoutMs.
     */
    public static int PPCheckState_Api(int timeoutMs) {
        return ExComm.status(ExComm.CMD_CHECK_STATE, intArg(timeoutMs));
    }

    public static int GetPinpadNameEx_Api(byte[] name) {
        return withResult(ExComm.call(ExComm.CMD_GET_NAME), name);
    }

    public static int PPReadPinPadSn_Api(byte[] serialNumber) {
        return withResult(ExComm.call(ExComm.CMD_READ_SN), serialNumber);
    }

    /**
     * Fills version with records of a 20-byte key, a length byte and the value, and versionLength
     * with their total length (2 bytes).
     */
    public static int PPGetVersion_Api(byte[] version, byte[] versionLength) {
        ExComm.Reply reply = ExComm.call(ExComm.CMD_GET_VERSION);
        int status = withResult(reply, version);
        if (status == 0 && versionLength != null && versionLength.length >= 2) {
            int length = reply.result(0).length;
            versionLength[0] = (byte) (length >> 8);
            versionLength[1] = (byte) length;
        }
        return status;
    }

    /**
     * A master key in clear into slot index of key set keySet.
     */
    public static int PPWriteMKey_Api(int keySet, int index, byte[] key) {
        return ExComm.status(ExComm.CMD_WRITE_MKEY, intArg(keySet), intArg(index), key);
    }

    /**
     * A work key of type keyType (1 PIN, 2 MAC or data) into slot index, encrypted under the master
     * key the usage byte names (low bits: master key index).
     */
    public static int PPWriteWKey_Api(int keyType, int index, int usage, byte[] key) {
        return ExComm.status(ExComm.CMD_WRITE_WKEY, intArg(keyType), intArg(index), intArg(usage), key);
    }

    /**
     * A key of type keyType into slot index, encrypted under master key masterIndex of key set
     * keySet; a check value of FF is not checked.
     */
    public static int PPWriteKey_Api(int keySet, int index, byte[] key, int keyType, int usage, byte[] checkValue) {
        return ExComm.status(ExComm.CMD_WRITE_KEY, intArg(keySet), intArg(index), key, intArg(keyType), intArg(usage), checkValue);
    }

    /**
     * Triple DES (mode 1 encrypt, 2 decrypt) of whole blocks with the key of type keyType (0 and 3
     * master key sets, 1 PIN, 2 MAC or data) in slot index.
     */
    public static int PPDes_Api(int keyType, int index, int mode, byte[] data, int length, byte[] output) {
        byte[] input = new byte[length];
        System.arraycopy(data, 0, input, 0, length);
        return withResult(ExComm.call(ExComm.CMD_DES, intArg(keyType), intArg(index), intArg(mode), input), output);
    }

    /**
     * ANSI X9.19 MAC (algorithm 0) with the MAC key in slot keyStorageId.
     */
    public static int PPMac_Api(int algorithm, int keyStorageId, byte[] data, int length, byte[] mac, int keyId) {
        byte[] input = new byte[length];
        System.arraycopy(data, 0, input, 0, length);
        return withResult(ExComm.call(ExComm.CMD_MAC, intArg(algorithm), intArg(keyStorageId), input, intArg(keyId)), mac);
    }

    /**
     * Shows the PIN prompt before PIN entry.
     */
    public static int PPPreGetPwd_Api(byte[] data, int length, byte[] prompt, int promptLength) {
        byte[] head = new byte[length];
        System.arraycopy(data, 0, head, 0, length);
        byte[] text = new byte[promptLength];
        System.arraycopy(prompt, 0, text, 0, promptLength);
        return ExComm.status(ExComm.CMD_PRE_GET_PWD, head, text);
    }

    /**
     * Waits for the cardholder's PIN and returns the ISO 9564 format 0 block for the card number
     * under the PIN key in slot keyIndex: 0 entered, 2 cancelled, 3 timed out, 4 error.
     */
    public static int PPGetPwd_Api(int keyIndex, int minLength, int maxLength, byte[] cardNumber, byte[] pinBlock, int format) {
        return withResult(ExComm.call(ExComm.CMD_GET_PWD, intArg(keyIndex), intArg(minLength), intArg(maxLength), cardNumber, intArg(format)), pinBlock);
    }

    static int withResult(ExComm.Reply reply, byte[] target) {
        if (reply == null) {
            return ExComm.STATUS_NO_LINK;
        }
        if (reply.status == 0) {
            ExComm.copy(reply.result(0), target);
        }
        return reply.status;
    }
}
