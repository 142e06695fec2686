/*
 * Converts pinpad key indexes between caller values and slot numbers that place 3DES keys above a
 * per-type offset, maps keypad numbers 1 to 15 to key codes, and picks the firmware key limit.
 * getRealIndex and getKeyLength are inverses around the same offsets, MKEY_3DES_OFFSET for master
 * keys and WKEY_3DES_OFFSET for any other key type. FIRMWARE_KEY_LIMIT is fixed once, when the
 * class loads, by calling isNewFirmware.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

import android.os.Build;

import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

/**
 * 密码键盘密钥索引值转换
 */
class KeyIndexUtil
{
    public static final int MKEY_TYPE = 0;
    public static final int WKEY_TYPE = 1;

    public static final int SINGLE_DES = 0;

    public static final int MKEY_INDEX_LIMIT = 100 + 1;
    /**
     * MKEY_INDEX_LIMIT is 101, so this offset is 102.
     */
    public static final int MKEY_3DES_OFFSET = MKEY_INDEX_LIMIT + 1;

    public static final int WKEY_INDEX_LIMIT = 203;
    public static final int KEY_INDEX_START = 0;

    public static final int MAX_MKEY_INDEX = 127;
    public static final int WKEY_3DES_OFFSET = 128;
    public static final int MAX_KEY_INDEX = 255;

    private static final int SMALL_KEY_LIMIT = 20;
    private static final int LARGE_KEY_LIMIT = 100;
    /**
     * Computed in the static initializer, so the first use of this class makes the device query in
     * isNewFirmware; the result is 20 on older firmware and 100 otherwise.
     */
    public static final int FIRMWARE_KEY_LIMIT = ((!isNewFirmware()) ? SMALL_KEY_LIMIT : LARGE_KEY_LIMIT);

    public static final int KEY_BLOCK_SIZE = 4;
    public static final int OPT_NONE = 0;
    public static final int OPT_FIRST = 1;
    public static final int OPT_LAST = 2;
    public static final int OPT_ALL = 3;
    public static final int MODE_FIXED = 0;
    public static final int MODE_RANDOM = 1;
    public static final int PIN_MAX_LENGTH = 80;
    public static final int PIN_MAX_DIGIT = 127;

    static int getRealIndex(int keyType, int keyLength, int keyIndex)
    {
        int realIndex = keyIndex;
        // keyLength 1 means 3DES
        if (keyType == MKEY_TYPE)
        {
            if (keyLength == 1)
            {
                // e.g. master index 5 with keyLength 1 becomes 107, and working index 5 becomes
                // 133; any other keyLength keeps the index.
                realIndex = keyIndex + MKEY_3DES_OFFSET;
            }
        }
        else
        {
            if (keyLength == 1)
            {
                realIndex = keyIndex + WKEY_3DES_OFFSET;
            }
        }
        Logger2.debug("getRealIndex keyType is {},keyLength is {},in index = {},out index = {}",
                keyType == MKEY_TYPE ? "mkey" : "wkey", keyLength == SINGLE_DES ? "DES" : "3DES", keyIndex, realIndex);
        return realIndex;
    }

    static int getKeyLength(int keyType, int realIndex)
    {
        Logger2.debug("getKeyLength keyType is {},in realIndex = {}", keyType == MKEY_TYPE ? "mkey" : "wkey", realIndex);
        // returns 1 for 3DES
        if (keyType == MKEY_TYPE)
        {
            // Reverses getRealIndex by threshold: master 107 gives 1 and master 5 gives
            // SINGLE_DES; any keyType other than MKEY_TYPE uses 128.
            if (realIndex >= MKEY_3DES_OFFSET)
                return 1;
        }
        else
        {
            if (realIndex >= WKEY_3DES_OFFSET)
                return 1;
        }

        Logger2.debug("getKeyLength keyType is {},in realIndex = {}", keyType == MKEY_TYPE ? "mkey" : "wkey", realIndex);
        return SINGLE_DES;
    }

    public static byte toKeyCode(int key)
    {
        byte ch = 0;
        switch (key)
        {
            case 1:
            case 2:
            case 4:
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 7:
                // Keys 1 to 9 become ASCII digits, e.g. 7 gives 0x37; 11 is the 0 key and 15 gives
                // '\r', the same value as KeypadCodes.KEY_ENTER.
                ch = (byte) ('0' + key);
                break;
            case 10:
                ch = '*';
                break;
            case 11:
                ch = '0';
                break;
            case 12:
                ch = '#';
                break;
            case 13:
                ch = KeypadCodes.KEY_CANCEL;
                break;
            case 14:
                ch = KeypadCodes.KEY_CLEAR;
                break;
            case 15:
                ch = '\r';
                break;
            default:
                // Unknown key numbers, including 0 and 16, map to 0.
                ch = 0;
        }

        return ch;
    }

    public static boolean isNewFirmware()
    {
        byte[] version = new byte[64];
        // Model N3, in any case, counts as new firmware without querying the device.
        if (Build.MODEL.equalsIgnoreCase("N3"))
        {
            return true;
        }

        int ret = Ddi.ddi_sys_get_firmwarever(version, 2);
        if (ret == 0)
        {
            byte[] versionDate = new byte[17];
            System.arraycopy(version, 0, versionDate, 0, versionDate.length);
            // Characters 8 to 13 of the version are parsed as a decimal number and compared with
            // 170306; non-digit characters there make parseInt throw NumberFormatException, which
            // can surface during class load.
            String versionDateStr = new String(Arrays.copyOfRange(versionDate, 8, 14));
            int ver = Integer.parseInt(versionDateStr);
            if (ver < 170306)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            // A failed version query counts as old firmware, giving the smaller key limit.
            return false;
        }
    }
}
