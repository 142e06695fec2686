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
     * A master key in clear into slot of key set keySet.
     */
    public static int PPWriteMKey_Api(int keySet, int slot, byte[] key) {
        return ExComm.status(ExComm.CMD_WRITE_MKEY, intArg(keySet), intArg(slot), key);
    }

    /**
     * A session key of kind (0 MAC, 1 log, 2 data, 3 PIN) under the main key of keyType in the slot
     * the usage byte's low nibble names.
     */
    public static int PPWriteWKey_Api(int keyType, int kind, int usage, byte[] key) {
        return ExComm.status(ExComm.CMD_WRITE_WKEY, intArg(keyType), intArg(kind), intArg(usage), key);
    }

    /**
     * A main key of keyType under the master key of key set keySet, both in the slot the usage
     * byte's low nibble names; a check value of FF is not checked.
     */
    public static int PPWriteKey_Api(int keySet, int keyType, byte[] key, int mode, int usage, byte[] checkValue) {
        return ExComm.status(ExComm.CMD_WRITE_KEY, intArg(keySet), intArg(keyType), key, intArg(mode), intArg(usage), checkValue);
    }

    /**
     * Triple DES of whole blocks with a level-one key (level 1) or the session key of that kind
     * (any other level) of keyType in the slot index names; index bit 0x80 asks for decryption.
     */
    public static int PPDes_Api(int keyType, int index, int level, byte[] data, int length, byte[] output) {
        byte[] input = new byte[length];
        System.arraycopy(data, 0, input, 0, length);
        return withResult(ExComm.call(ExComm.CMD_DES, intArg(keyType), intArg(index), intArg(level), input), output);
    }

    /**
     * ANSI X9.19 MAC with the MAC session key of kind keyId in slot keyStorageId.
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
     * under the PIN session key of kind in slot: 0 entered, 2 cancelled, 3 timed out, 4 error.
     */
    public static int PPGetPwd_Api(int slot, int mode, int minLength, byte[] cardNumber, byte[] pinBlock, int kind) {
        return withResult(ExComm.call(ExComm.CMD_GET_PWD, intArg(slot), intArg(mode), intArg(minLength), cardNumber, intArg(kind)), pinBlock);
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
