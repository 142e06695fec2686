/*
 * Drives a pinpad's secure key entry through a series of device commands and writes key blocks
 * into it. Each pinpad method opens the device and fills a 512-byte buffer with TLV items: one tag
 * byte, a two-byte length, then the value. It sends the buffer with command class 0x10 and a
 * subcommand through ddi_pinpad_deal_cmd, then closes the device on every path, so no handle
 * outlives a call. initPinpadSecureKeyEntry saves the key index, key type and component count in
 * static fields that setPinpadSecureKeyEntryMode reads later, so it must run first or the defaults
 * are used. injectTR31WK also keeps a KeyRecordStore record in step with the slot a work key is
 * written to.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

import app.input.EntryMode;
import app.input.PasswordMode;
import app.input.SecureKeyType;
import keymodel.KeyIndexRecord;
import keystore.KeyRecordStore;

public class SecureKeyEntryUtil {
    private static final String TAG = "SecureKeyEntryUtil";
    /**
     * Subcommand codes passed as the third argument of ddi_pinpad_deal_cmd; each pinpad method
     * below sends exactly one or two of them.
     */
    private static final int SUBCMD_NONE = 0x00;
    private static final int SUBCMD_ONE = 0x01;
    private static final int SUBCMD_TWO = 0x02;
    private static final int SUBCMD_THREE = 0x03;
    private static final int SUBCMD_FOUR = 0x04;
    private static final int SUBCMD_FIVE = 0x05;
    private static final int SUBCMD_SIX = 0x06;
    private static final int SUBCMD_SEVEN = 0x07;
    private static final int SUBCMD_EIGHT = 0x08;
    private static final int SUBCMD_NINE = 0x09;
    /**
     * Tag bytes that open each TLV item in the send buffer; some methods write the same values as
     * literals (0x01, 0x0A, 0x0B).
     */
    private static final byte TLV_TAG_ONE = 0x01;
    private static final byte TLV_TAG_TWO = 0x02;
    private static final byte TLV_TAG_THREE = 0x03;
    private static final byte TLV_TAG_FOUR = 0x04;
    private static final byte TLV_TAG_FIVE = 0x05;
    private static final byte TLV_TAG_SIX = 0x06;
    private static final byte TLV_TAG_SEVEN = 0x07;
    private static final byte TLV_TAG_EIGHT = 0x08;
    private static final byte TLV_TAG_NINE = 0x09;
    private static final byte TLV_TAG_TEN = 0x0A;
    private static final byte TLV_TAG_ELEVEN = 0x0B;
    private static final int KEY_ROLE_NONE = 0x00;
    private static final int KEY_ROLE_ONE = 0x01;
    private static final int PWD_SLOT_ZERO = 0x00;
    private static final int PWD_SLOT_ONE = 0x01;
    private static final int PWD_SLOT_TWO = 0x02;
    private static final int PWD_SLOT_THREE = 0x03;
    private static final int PWD_SLOT_FOUR = 0x04;
    private static final int PWD_SLOT_FIVE = 0x05;
    private static final int PWD_SLOT_SIX = 0x06;
    private static final int PWD_SLOT_SEVEN = 0x07;
    private static final int PWD_SLOT_EIGHT = 0x08;
    private static final int PINPAD_CMD_CLASS = 0x10;
    /**
     * Shared state for one entry session: initPinpadSecureKeyEntry overwrites all three fields,
     * and setPinpadSecureKeyEntryMode sends them, so calling it without a prior init sends 2
     * components, index 0 and DES.
     */
    private static int keyComponentNum = 2;
    private static int keyIndex = 0x00;
    private static SecureKeyType keyType = SecureKeyType.SECURE_ENTRY_KEY_TYPE_ENUM_DES;

    /**
     * Thin wrapper that passes the mode and argument array straight through and returns the driver
     * result after logging it.
     */
    static int enterPinMode(int iMode, int[] pCommandArg) {
        int nRet = Ddi.ddi_enter_pinMode(iMode, pCommandArg);
        Logger2.debug("ddi_enter_pinMode ret:{}", nRet);
        return nRet;
    }

    /**
     * Fills pRandom through the driver and returns its status; no length check happens here.
     */
    static int getPinRandom(byte[] pRandom) {
        int nRet = Ddi.ddi_pin_getPinRandom(pRandom);
        Logger2.debug("ddi_pin_getPinRandom ret:{}", nRet);
        return nRet;
    }

    /**
     * Forwards the mode to the driver; nothing is logged or returned.
     */
    static void setPinRandomMode(int iMode) {
        Ddi.ddi_pin_set_random_mode(iMode);
    }

    /**
     * Returns -7999 when opening the device or sending a command fails. Without a password check
     * it returns 0 after one command. With a check it never returns 0 on success: the status reply
     * selects -7012 or -7013.
     */
    static int initPinpadSecureKeyEntry(boolean isCheckPassword, int keyIndex, SecureKeyType keyTypeEnum, int keyComponentNum) {
        // The parameters shadow the static fields, so the class-qualified names are what store
        // them for setPinpadSecureKeyEntryMode.
        SecureKeyEntryUtil.keyComponentNum = keyComponentNum;
        SecureKeyEntryUtil.keyIndex = keyIndex;
        SecureKeyEntryUtil.keyType = keyTypeEnum;
        Logger2.debug(TAG + "initPinpadSecureKeyEntry isCheckPassword:{}", isCheckPassword);
        Logger2.debug(TAG + "initPinpadSecureKeyEntry keyIndex:{}", keyIndex);
        Logger2.debug(TAG + "initPinpadSecureKeyEntry keyTypeEnum:{}", keyTypeEnum);
        Logger2.debug(TAG + "initPinpadSecureKeyEntry keyComponentNum:{}", keyComponentNum);
        // Only element 0 of the handle array is read after the open call.
        int[] deviceHandle = new int[10];
        int nRet = Ddi.ddi_pinpad_opendevice(0, deviceHandle);
        Logger2.debug(TAG + "ddi_pinpad_opendevice ret:{}", nRet);
        if (nRet != 0) {
            return -7999;//Open Pinpad Device fail
        }
        Logger2.debug(TAG + "ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);
        int nSubCmd;
        byte[] SendData = new byte[512];
        byte[] ReturnData = new byte[128];
        int nLen = 0;
        int[] pLen = new int[1];
        nSubCmd = SUBCMD_TWO;
        SendData[nLen++] = TLV_TAG_TWO;
        SendData[nLen++] = (byte) 0;
        SendData[nLen++] = (byte) 0x01;

        // The value byte is inverted against the flag: 0x01 when no password check is wanted, 0x00
        // when it is.
        if (!isCheckPassword) {
            SendData[nLen++] = (byte) 0x01;
        } else {
            SendData[nLen++] = (byte) 0x00;
        }


        Logger2.debug(TAG + "set need password data:{}", ByteUtils2.bytesToHexString(SendData));
        nRet = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], PINPAD_CMD_CLASS, nSubCmd, nLen, SendData, pLen, ReturnData);
        Logger2.debug(TAG + "set need password result:{}", nRet);
        if (nRet != 0) {
            Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
            return -7999;
        }
        boolean isFirstRun = false;
        if (isCheckPassword) {
            nLen = 0;
            nSubCmd = SUBCMD_THREE;
            SendData[nLen++] = TLV_TAG_FOUR;
            SendData[nLen++] = (byte) 0x00;
            SendData[nLen++] = (byte) 0x01;
            SendData[nLen++] = (byte) KEY_ROLE_NONE;
            // A fresh reply buffer means that a short status reply leaves byte 3 at zero instead
            // of a stale value from the first command.
            ReturnData = new byte[128];

            Logger2.debug(TAG + "get status data:{}", ByteUtils2.bytesToHexString(SendData));
            nRet = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], PINPAD_CMD_CLASS, nSubCmd, nLen, SendData, pLen, ReturnData);
            Logger2.debug(TAG + "get status result:{}", nRet);
            if (nRet != 0) {
                Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
                return -7999;
            }

            String tmpResult = ByteUtils2.bytesToHexString(ReturnData);
            Logger2.debug(TAG + "get status tmpResult:{}", tmpResult);
            // Byte 3 of the reply decides the result; pLen is not consulted, so the value zero
            // also covers a reply that never reached that offset.
            if (ReturnData[3] == 0x00) {
                isFirstRun = true;
            }
            Logger2.debug(TAG + "get status isFirstRun:{}", isFirstRun);
            nRet = Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
            Logger2.debug(TAG + "ddi_pinpad_closedevice ret:{}", nRet);
            return (isFirstRun ? -7012 : -7013);

        }

        nRet = Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
        Logger2.debug(TAG + "ddi_pinpad_closedevice ret:{}", nRet);
        return 0;
    }

    /**
     * Sends one configuration command chosen by the entry mode, then a second command that sets
     * the input mode. Any open or send failure returns -7999; both commands succeeding returns 0.
     */
    static int setPinpadSecureKeyEntryMode(EntryMode entryMode) {
        int[] deviceHandle = new int[10];
        Logger2.debug(TAG + "setPinpadSecureKeyEntryMode secureKeyEntryMode:{}", entryMode);
        int nRet = Ddi.ddi_pinpad_opendevice(0, deviceHandle);
        Logger2.debug(TAG + "ddi_pinpad_opendevice ret:{}", nRet);
        if (nRet != 0) {
            return -7999;//Open Pinpad Device fail
        }

        Logger2.debug(TAG + "ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);

        int nSubCmd;
        byte[] SendData = new byte[512];
        byte[] ReturnData = new byte[128];
        int nLen = 0;
        int[] pLen = new int[1];
        // Password mode sends only the component count under TLV_TAG_FIVE. Every other mode sends
        // three TLVs: index, component count and key type.
        if (entryMode == EntryMode.ENTRY_MODE_ENUM_PASSWORD) {
            nSubCmd = SUBCMD_FOUR;///Manage key
            SendData[nLen++] = TLV_TAG_FIVE;//manage key tag
            SendData[nLen++] = (byte) 0;
            SendData[nLen++] = (byte) 0x01;
            SendData[nLen++] = (byte) keyComponentNum;


            Logger2.debug(TAG + "set MANAGER:{}", ByteUtils2.bytesToHexString(SendData));
            nRet = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], PINPAD_CMD_CLASS, nSubCmd, nLen, SendData, pLen, ReturnData);
            Logger2.debug(TAG + "MANAGER result:{}", nRet);
            if (nRet != 0) {
                Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
                return -7999;
            }
        } else {

            nLen = 0;
            nSubCmd = SUBCMD_SIX;
            SendData[nLen++] = TLV_TAG_SEVEN;
            SendData[nLen++] = (byte) 0x00;
            // The length says two bytes, but the high byte is fixed at 0x00 and the index is cast
            // to a byte, so only its low 8 bits are sent; for example, index 300 goes out as 44.
            SendData[nLen++] = (byte) 0x02;
            SendData[nLen++] = (byte) 0x00;
            SendData[nLen++] = (byte) keyIndex;

            SendData[nLen++] = TLV_TAG_EIGHT;
            SendData[nLen++] = (byte) 0x00;
            SendData[nLen++] = (byte) 0x01;
            SendData[nLen++] = (byte) keyComponentNum;

            SendData[nLen++] = TLV_TAG_NINE;
            SendData[nLen++] = (byte) 0x00;
            SendData[nLen++] = (byte) 0x01;
            // Only AES maps to 0x04; any other SecureKeyType, not just DES, sends 0x00.
            if (keyType == SecureKeyType.SECURE_ENTRY_KEY_TYPE_ENUM_AES) {
                SendData[nLen++] = (byte) 0x04;
            } else {
                SendData[nLen++] = (byte) 0x00;//DES
            }
            Logger2.debug(TAG + "set key:{}", ByteUtils2.bytesToHexString(SendData));
            nRet = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], PINPAD_CMD_CLASS, nSubCmd, nLen, SendData, pLen, ReturnData);
            Logger2.debug(TAG + "set key result:{}", nRet);
            if (nRet != 0) {
                Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
                return -7999;
            }
        }
        nLen = 0;
        nSubCmd = SUBCMD_ONE;
        // The buffers are reallocated so no bytes from the first command's TLVs trail into this
        // shorter one.
        SendData = new byte[512];
        ReturnData = new byte[128];
        pLen = new int[1];
        SendData[nLen++] = (byte) 0x01;
        SendData[nLen++] = (byte) 0x00;
        SendData[nLen++] = (byte) 0x01;

        // This value is the reverse of the mode test above: 0x00 for password entry, 0x01
        // otherwise.
        if (entryMode == EntryMode.ENTRY_MODE_ENUM_PASSWORD) {
            SendData[nLen++] = (byte) 0x00;
        } else {
            SendData[nLen++] = (byte) 0x01;
        }

        Logger2.debug(TAG + "set input mode data:{}", ByteUtils2.bytesToHexString(SendData));
        nRet = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], PINPAD_CMD_CLASS, nSubCmd, nLen, SendData, pLen, ReturnData);
        Logger2.debug(TAG + "setPinpadSecureKeyEntryMode result:{}", nRet);
        if (nRet != 0) {
            Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
            return -7999;
        }
        nRet = Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
        Logger2.debug(TAG + "ddi_pinpad_closedevice ret:{}", nRet);
        return 0; //Success
    }

    /**
     * Sends the password mode as a single TLV and closes the device. On a command failure the mode
     * maps to a status: the three verify modes give -7014, the three "second" modes give -7015,
     * and anything else gives -7999.
     */
    static int processManagerPassword(PasswordMode passwordMode) {
        int[] deviceHandle = new int[10];
        int nRet = Ddi.ddi_pinpad_opendevice(0, deviceHandle);
        Logger2.debug(TAG + "ddi_pinpad_opendevice ret:{}", nRet);
        if (nRet != 0) {
            return -7999;//Open Pinpad Device fail
        }
        Logger2.debug(TAG + "ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);
        int nSubCmd;
        byte[] SendData = new byte[512];
        byte[] ReturnData = new byte[128];
        int nLen = 0;
        int[] pLen = new int[1];
        nSubCmd = SUBCMD_FIVE;
        SendData[nLen++] = TLV_TAG_SIX;
        SendData[nLen++] = (byte) 0x00;
        SendData[nLen++] = (byte) 0x01;
        // The enum ordinal is what goes to the device, so reordering or inserting PasswordMode
        // constants changes the byte sent for every later constant.
        SendData[nLen++] = (byte) passwordMode.ordinal();

        Logger2.debug(TAG + "processManagerPassword data:{}", ByteUtils2.bytesToHexString(SendData));
        nRet = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], PINPAD_CMD_CLASS, nSubCmd, nLen, SendData, pLen, ReturnData);
        Logger2.debug(TAG + "processManagerPassword result:{}", nRet);
        if (nRet != 0) {
            Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
            switch (passwordMode) {
                case MODE_INPUT_VERIFY_PWD_A:
                case MODE_INPUT_VERIFY_PWD_B:
                case MODE_INPUT_VERIFY_PWD_C:
                    return -7014;
                case MODE_INPUT_PWD_A_SECOND:
                case MODE_INPUT_PWD_B_SECOND:
                case MODE_INPUT_PWD_C_SECOND:
                    return -7015;
                default:
                    return -7999;
            }
        }
        nRet = Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
        Logger2.debug(TAG + "ddi_pinpad_closedevice ret:{}", nRet);
        return 0;
    }

    /**
     * Returns null when the device cannot be opened or the command fails. Otherwise it returns a
     * new 4-byte array copied from offset 3 of the reply.
     */
    static byte[] processKeyComponent(int keyComponentIndex) {
        int[] deviceHandle = new int[10];
        int nRet = Ddi.ddi_pinpad_opendevice(0, deviceHandle);
        Logger2.debug(TAG + "ddi_pinpad_opendevice ret:{}", nRet);
        if (nRet != 0) {
            return null;
        }
        Logger2.debug(TAG + "ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);
        int nSubCmd;
        byte[] SendData = new byte[512];
        byte[] ReturnData = new byte[128];
        int nLen = 0;
        int[] pLen = new int[1];
        nSubCmd = SUBCMD_SEVEN;
        // The tag is written as a literal equal to TLV_TAG_TEN, and the component index is cast to
        // one byte.
        SendData[nLen++] = (byte) 0x0A;
        SendData[nLen++] = (byte) 0x00;
        SendData[nLen++] = (byte) 0x01;
        SendData[nLen++] = (byte) keyComponentIndex;

        Logger2.debug(TAG + "processKeyComponent data:{}", ByteUtils2.bytesToHexString(SendData));
        nRet = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], PINPAD_CMD_CLASS, nSubCmd, nLen, SendData, pLen, ReturnData);
        Logger2.debug(TAG + "get kcv result:{}", nRet);
        if (nRet != 0) {
            Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
            return null;
        }
        byte[] kcvResult = new byte[4];
        // pLen is not checked, so if the reply is shorter than 7 bytes, the missing bytes come
        // from the zeroed reply buffer.
        System.arraycopy(ReturnData, 3, kcvResult, 0, 4);
        String tmpResult = ByteUtils2.bytesToHexString(ReturnData);
        Logger2.debug(TAG + "processKeyComponent tmpResult:{}", tmpResult);
        nRet = Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
        Logger2.debug(TAG + "ddi_pinpad_closedevice ret:{}", nRet);
        return kcvResult;
    }

    /**
     * Sends a single TLV (literal tag 0x0B, value 0x00) under SUBCMD_EIGHT and returns 0 on
     * success or -7999 on any failure.
     */
    static int exitSecureKeyEntry() {
        int[] deviceHandle = new int[10];
        int nRet = Ddi.ddi_pinpad_opendevice(0, deviceHandle);
        Logger2.debug(TAG + "ddi_pinpad_opendevice ret:{}", nRet);
        if (nRet != 0) {
            return -7999;//Open Pinpad Device fail
        }
        Logger2.debug(TAG + "ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);
        int nSubCmd;
        byte[] SendData = new byte[512];
        byte[] ReturnData = new byte[128];
        int nLen = 0;
        int[] pLen = new int[1];
        nSubCmd = SUBCMD_EIGHT;
        SendData[nLen++] = (byte) 0x0B;
        SendData[nLen++] = (byte) 0x00;
        SendData[nLen++] = (byte) 0x01;
        SendData[nLen++] = (byte) 0x00;

        Logger2.debug(TAG + "exitSecureKeyEntry data:{}", ByteUtils2.bytesToHexString(SendData));
        nRet = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], PINPAD_CMD_CLASS, nSubCmd, nLen, SendData, pLen, ReturnData);
        Logger2.debug(TAG + "exitSecureKeyEntry result:{}", nRet);
        if (nRet != 0) {
            Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
            return -7999;
        }
        nRet = Ddi.ddi_pinpad_closedevice(0, deviceHandle);//close device
        Logger2.debug(TAG + "ddi_pinpad_closedevice ret:{}", nRet);
        return 0;
    }

    /**
     * Returns -7002 for an index outside [0, FIRMWARE_KEY_LIMIT) and -2 for a bad key block, a
     * short pResult or an unknown usage. It returns -7001 when no master key is found, -7999 when
     * the device fails to open and -1 when the command fails. On success it returns the number of
     * bytes written to pResult.
     */
    static int injectTR31WK(int nIndex, byte[] key, byte[] pResult) {
        if (nIndex < 0 || nIndex >= KeyIndexUtil.FIRMWARE_KEY_LIMIT) return -7002;
        // the key block and the index TLVs (13 bytes) must fit into the 512-byte command buffer
        if (key == null || key.length < 8 || key.length > 512 - 13) return -2;
        // The minimum key length of 8 also guarantees that key[5] and key[6] exist for the usage
        // check.
        if (pResult == null || pResult.length < 8) return -2;

        // Every return after this point closes the store first.
        KeyRecordStore keyRecordStore = new KeyRecordStore();
        KeyIndexRecord keyEntry = keyRecordStore.findMasterKey(nIndex);
        // With no stored record, the method asks the driver through Ddi.a inside an innerkey
        // open/close pair. A nonzero result ends with -7001; otherwise a new record is saved at
        // once.
        if (keyEntry == null) {
            Ddi.ddi_innerkey_open();
            int kCheck = Ddi.a(0, nIndex);
            Ddi.ddi_innerkey_close();
            if (kCheck != 0) {
                keyRecordStore.close();
                return -7001;
            }
            Logger2.debug("底层存在索引为{}的主密钥，插入数据库", nIndex);
            keyEntry = new KeyIndexRecord(nIndex, nIndex, 0);
            keyRecordStore.saveMasterKey(keyEntry);
        }
        Logger2.debug("injectTR31WK mKeyIdx {} realmKeyIdx {}", nIndex, keyEntry.getMkeyRealIndex());

        // key usage is taken from bytes 5 and 6 of the TR-31 header
        KeyUsage keyUsage;
        if (key[5] == 0x50 && key[6] == 0x30) {
            keyUsage = KeyUsage.PINKEY;//PIN Key
        } else if (key[5] == 0x44 && key[6] == 0x30) {
            keyUsage = KeyUsage.TDKEY;	//Data Key
        } else if (key[5] == 0x4D && key[6] >= 0x30 && key[6] <= 0x38) {
            // MAC usage accepts any second byte from 0x30 to 0x38, while PIN and data keys need
            // exactly 0x30.
            keyUsage = KeyUsage.MACKEY;	//Mac Key
        } else {
            Logger2.error("parse work key type error");
            keyRecordStore.close();
            return -2;
        }
        Logger2.debug("work key type：{}", keyUsage);

        // Each master index owns a block of four slots starting at nIndex * 4: MAC at +0, PIN at
        // +1, data at +2. For nIndex 3 these are 12, 13 and 14.
        int realIdx = nIndex * 4;
        if (keyUsage == KeyUsage.MACKEY) {
            // The record is only changed in memory here; it is saved only after the device accepts
            // the key.
            keyEntry.setTakRealIndex(realIdx);
            Logger2.debug("wKey is tak,idx {}", realIdx);


        } else if (keyUsage == KeyUsage.PINKEY) {
            realIdx++;
            keyEntry.setTpkRealIndex(realIdx);
            Logger2.debug("wKey is tpk,idx {}", realIdx);

        } else {
            realIdx += 2;
            keyEntry.setTekRealIndex(realIdx);
            Logger2.debug("wKey is tdk,idx {}", realIdx);

        }
        Logger2.debug("realIdx:{}", realIdx);

        //打开设备
        int[] deviceHandle = new int[10];
        int nRet = Ddi.ddi_pinpad_opendevice(0, deviceHandle);
        Logger2.debug("ddi_pinpad_opendevice ret:{}", nRet);
        if (nRet != 0) {
            keyRecordStore.close();
            return -7999;//Open Pinpad Device fail
        }
        Logger2.debug("ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);

        byte[] SendData = new byte[512];
        byte[] ReturnData = new byte[128];
        int nLen = 0;
        int[] pLen = new int[1];

        // The index here takes two bytes via shortToBytes, unlike the single byte sent in
        // setPinpadSecureKeyEntryMode.
        byte[] indexValue = ByteUtils2.shortToBytes((short) nIndex);
        SendData[nLen++] = (byte) 0x07;
        SendData[nLen++] = (byte) 0x00;
        SendData[nLen++] = (byte) 0x02;
        SendData[nLen++] = indexValue[0];
        SendData[nLen++] = indexValue[1];
        // The data TLV's length comes from key.length; the earlier bound of at most 499 keeps it
        // within a short and within the buffer.
        byte[] pTagValueLen = ByteUtils2.shortToBytes((short) key.length);
        SendData[nLen++] = (byte) 0x0C; //data TLV TAG
        SendData[nLen++] = pTagValueLen[0];
        SendData[nLen++] = pTagValueLen[1];
        System.arraycopy(key, 0, SendData, nLen, key.length);
        nLen += key.length;

        byte[] realIdxValue = ByteUtils2.shortToBytes((short) realIdx);
        SendData[nLen++] = (byte) 0x0D;
        SendData[nLen++] = (byte) 0x00;
        SendData[nLen++] = (byte) 0x02;
        SendData[nLen++] = realIdxValue[0];
        SendData[nLen++] = realIdxValue[1];
        // Only the filled prefix of the buffer is logged, not all 512 bytes.
        String tmpresult = ByteUtils2.bytesToHexString(Arrays.copyOfRange(SendData, 0, nLen));
        Logger2.debug("the end data:{}", tmpresult);
        // The class and subcommand literals equal PINPAD_CMD_CLASS and SUBCMD_NINE.
        nRet = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], 0x10, 0x09, nLen, SendData, pLen, ReturnData);
        Logger2.debug("ddi_pinpad_deal_cmd result:{}", nRet);
        // The device is closed once, straight after the command, whatever its result, so the
        // failure branch below does not close it again.
        Ddi.ddi_pinpad_closedevice(0, deviceHandle);

        if (nRet != 0) {
            keyRecordStore.close();
            Logger2.error("ddi_pinpad_deal_cmd return error");
            return -1;
        }
        // This save records the new work key slot. On failure the store is closed without it,
        // although a record created earlier in this call was already saved.
        keyRecordStore.saveMasterKey(keyEntry);
        keyRecordStore.close();


        Logger2.debug("KCV len:{}", pLen[0]);
        // A reply under 7 bytes is copied whole. Otherwise its first 3 bytes are skipped. For
        // example, pLen 5 returns 5 bytes from offset 0, and pLen 7 returns 4 bytes from offset 3.
        if (pLen[0] < 7) {
            System.arraycopy(ReturnData, 0, pResult, 0, pLen[0]);
            return pLen[0];
        } else {
            System.arraycopy(ReturnData, 3, pResult, 0, pLen[0] - 3);
            return pLen[0] - 3;
        }
    }

}
