/*
 * Drives a contactless card slot through the Ddi native calls: open powers the slot, close
 * releases it, and each card method sends one command code through ddi_rf_ioctl_for_java. Every
 * method allocates its own buffers: parameters go in sendBuffer, outgoing data and the reply share
 * the response array, and size[0] carries a data length. Apart from the stored Context, no state
 * is kept between calls. Byte-returning methods copy the reply out or return null on failure.
 * Int-returning methods pass the native status through mapResult, or return -1 when a Java or
 * linkage error is caught.
 */
package com.dorvovan.oaf.apiv3.card.rf15693;

import android.content.Context;

import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

public class Iso15693Reader implements Rf15693Device {
    private Context context;

    /**
     * Command codes passed as the first argument of ddi_rf_ioctl_for_java; each method below sends
     * exactly one of them.
     */
    private static final int
        CMD_GET_CARD_INFO = 0x28,
        CMD_GET_SEC_INFO = 0x29,
        CMD_WRITE_SINGLE_BLOCK = 0x2A,
        CMD_WRITE_MULTI_BLOCK = 0x2B,
        CMD_READ_SINGLE_BLOCK = 0x2C,
        CMD_READ_MULTI_BLOCK = 0x2D,
        CMD_SELECT_TAG = 0X2E,
        CMD_KEEP_CALM = 0X2F,
        CMD_RESET_READY = 0X30,
        CMD_LOCK_BLOCK = 0X31,
        CMD_WRITE_AFI = 0X32,
        CMD_LOCK_AFI = 0X33,
        CMD_WRITE_DSFID = 0X34,
        CMD_LOCK_DSFID = 0X35;

    /**
     * Used both as the success status compared against native return values and as index 0 into
     * sendBuffer and size.
     */
    private static final int NO_ERROR = 0;
    /**
     * Besides serving as sendBuffer indexes, these values are passed as the second ioctl argument,
     * which always equals the number of parameter bytes the caller placed in sendBuffer (0, 1, 2
     * or 3). MODE_ONE and MODE_ONE_ALT are both 1.
     */
    private static final int MODE_ONE = 1;
    private static final int MODE_ONE_ALT = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;
    /**
     * Slot identifier handed to ddi_rf_poweron.
     */
    private static final int SLOT_RF = 0x0F;

    private static final int CONST_16 = 16;
    private static final int CONST_17 = 17;
    private static final int CONST_18 = 18;
    private static final int CONST_19 = 19;
    private static final int CONST_20 = 20;
    private static final int CONST_21 = 21;

    private static final int NO_FLAGS = 0;
    private static final int CONST_32 = 32;
    private static final int MASK_BYTE = 0xFF;

    /**
     * Package-private, so instances can only be created from code in this package.
     */
    Iso15693Reader(Context context) {
        this.context = context;
    }

    /**
     * 映射底层返回值为 SDK 统一错误码
     */
    private int mapResult(int ret) {
        // Native codes map as follows: 0 stays 0, -7 becomes -4, -6 becomes -2, and any other
        // value, positive or negative, becomes -1. For example, -3 yields -1.
        if (ret == 0) {
            return 0;
        } else if (ret == -7) {
            return -4;
        } else if (ret == -6) {
            return -2;
        } else {
            return -1;
        }
    }

    @Override
    public boolean open() {
        Logger2.info("open contactless slot");
        // The result of ddi_rf_open is ignored; only the power-on status decides the boolean
        // returned.
        Ddi.ddi_rf_open();
        int ret =  Ddi.ddi_rf_poweron(SLOT_RF);
        Logger2.info("ddi_rf_poweron ret:{}", ret);
        // 打开非接卡槽
        return ret == 0;
    }

    @Override
    public void close() {
        Logger2.info("close contactless slot");
        // Tears down in the reverse order of open: the card is removed, then the slot is powered
        // off, then closed.
        Ddi.ddi_rf_remove();
        Ddi.ddi_rf_poweroff();
        Ddi.ddi_rf_close();
    }

    @Override
    public boolean isCardPresent() {
        int status = Ddi.ddi_rf_get_status();
        Logger2.info("ddi_rf_get_status {}", status);
        // Only statuses of 2 or more count as present, so 0, 1 and any negative status all return
        // false.
        return (status > 1);
    }

    @Override
    public Rf15693CardInfo getCardInfo() {
        Rf15693CardInfo cardInfo = new Rf15693CardInfo();
        try {
            byte[] result = new byte[1024];
            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            // No parameters are sent (count 0). The reply is parsed at fixed offsets with no check
            // of the returned length.
            int ret = Ddi.ddi_rf_ioctl_for_java(CMD_GET_CARD_INFO,
                NO_ERROR, sendBuffer, size, result);
            if (ret != NO_ERROR) {
                Logger2.error("getCardInfo error ret = " + ret);
                return null;
            }

            // Reply layout: byte 0 is the info flag, bytes 1 to 8 the UID, 9 DSFID, 10 AFI, 11 to
            // 12 the total block count, 13 to 14 the block size, and 15 the IC reference.
            cardInfo.setInfoFlag(result[NO_ERROR]);
            byte[] cardUid = new byte[8];
            System.arraycopy(result, 1, cardUid, 0, 8);
            cardInfo.setCardUid(cardUid);
            cardInfo.setDsfid(result[9]);
            cardInfo.setAfi(result[10]);
            // The two-byte fields are big-endian. The shift is masked with 0xFF00 and the low byte
            // with 0xFF to undo sign extension. For example, bytes 0x80 and 0xFF give 0x8000 + 255
            // = 33023, not a negative sum.
            cardInfo.setTotalBlockNum((result[11] << 8 & 0XFF00) + (result[12] & 0XFF));
            cardInfo.setSingleBlockSize((result[13] << 8 & 0XFF00) + (result[14] & 0XFF));
            cardInfo.setIcReference(result[15]);

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            cardInfo = null;
        }
        return cardInfo;
    }

    @Override
    public byte[] readBlock(byte blockStartIndex, byte blockCount) {
        byte[] result = null;
        try {

            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            sendBuffer[NO_ERROR] = blockStartIndex;
            sendBuffer[MODE_ONE_ALT] = blockCount;
            // Sends the start index and count as two parameter bytes under CMD_GET_SEC_INFO and
            // returns however many reply bytes the native layer reports in size[0].
            int ret = Ddi.ddi_rf_ioctl_for_java(CMD_GET_SEC_INFO, MODE_TWO, sendBuffer,
                size, response);
            if (ret != NO_ERROR) {
                Logger2.error("nfc_15693_get_card_SecInfo error ret = " + ret);
                return null;
            }
            Logger2.info("return data len:{}", size[0]);
            // A negative size[0] or one above 1024 throws here. The catch then turns it into a
            // null result.
            result = new byte[size[0]];
            System.arraycopy(response, 0, result, 0, size[0]);

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public int writeBlock(byte blockStartIndex, byte blockCount, byte[] data) {
        int ret;
        try {

            // Null or shorter-than-4 data returns -2 without touching the native layer. Only the
            // first 4 bytes are ever written; any extra bytes are ignored.
            if (data != null && data.length >= 4) {
                byte[] sendBuffer = new byte[100];
                int[] size = new int[10];
                byte[] response = new byte[1024];
                sendBuffer[NO_ERROR] = blockStartIndex;
                sendBuffer[MODE_ONE_ALT] = blockCount;
                size[NO_ERROR] = 4;
                // The response array doubles as the outgoing data buffer, with size[0] set to 4 as
                // its length.
                System.arraycopy(data, 0, response, 0, 4);
                ret = Ddi.ddi_rf_ioctl_for_java(CMD_WRITE_SINGLE_BLOCK, MODE_TWO, sendBuffer,
                    size, response);
                if (ret != NO_ERROR) {
                    Logger2.error("write_single_block error,ret = " + ret);
                }
                // The error is logged with the raw native code, but callers receive the mapped
                // code.
                ret = mapResult(ret);
            } else {
                Logger2.error("write_data length error");
                ret = -2;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public byte[] readBlocks(byte blockStartIndex, byte blockCount) {
        byte[] result = null;
        try {

            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            byte[] readSingle = new byte[4];
            sendBuffer[NO_ERROR] = blockStartIndex;
            sendBuffer[MODE_ONE_ALT] = blockCount;
            int ret = Ddi.ddi_rf_ioctl_for_java(CMD_READ_SINGLE_BLOCK, MODE_TWO, sendBuffer,
                size, response);
            if (ret != NO_ERROR) {
                Logger2.error("read_single_block error,ret = " + ret);
                return null;
            }
            Logger2.info("wpLen:{}", size[0]);
            // Always returns exactly the first 4 reply bytes, whatever length size[0] reports. On
            // any failure, result stays null.
            System.arraycopy(response, 0, readSingle, 0, 4);
            result = readSingle;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int writeBlocks(byte blockStartIndex, byte blockCount, byte securityBytesLength,
        byte[] data) {
        int ret;
        try {

            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            size[NO_ERROR] = 0;
            sendBuffer[NO_ERROR] = blockStartIndex;
            sendBuffer[MODE_ONE_ALT] = blockCount;
            sendBuffer[MODE_TWO] = securityBytesLength;
            // The whole data array is sent, and its length goes in size[0]. Null data throws
            // NullPointerException, and more than 1024 bytes overflows the response buffer in
            // arraycopy; both are caught and return -1.
            size[NO_ERROR] = data.length;
            System.arraycopy(data, 0, response, 0, data.length);
            ret = Ddi.ddi_rf_ioctl_for_java(CMD_WRITE_MULTI_BLOCK, MODE_THREE, sendBuffer, size,
                response);
            if (ret != NO_ERROR) {
                Logger2.error("write_multi_block error,ret = " + ret);
            }
            ret = mapResult(ret);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public byte[] readSecurityStatus(byte blockStartIndex, byte blockCount,
        byte securityBytesCount) {
        byte[] result = null;
        try {
            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            size[NO_ERROR] = 0;
            sendBuffer[NO_ERROR] = blockStartIndex;
            sendBuffer[MODE_ONE_ALT] = blockCount;
            sendBuffer[MODE_TWO] = securityBytesCount;
            // Sends three parameter bytes under CMD_READ_MULTI_BLOCK and copies back size[0]
            // bytes. As in readBlock, an out-of-range length leads to null.
            int ret = Ddi.ddi_rf_ioctl_for_java(CMD_READ_MULTI_BLOCK, MODE_THREE, sendBuffer,
                size, response);
            if (ret != NO_ERROR) {
                Logger2.error("read_multi_block error,ret = " + ret);
                return null;
            }
            Logger2.info("read data len: {}", size[0]);
            result = new byte[size[0]];
            System.arraycopy(response, 0, result, 0, size[0]);

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public int getBlockCount() {
        int ret;
        try {

            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            size[NO_ERROR] = 0;
            // Sends CMD_SELECT_TAG with no parameters. The returned int is the mapped status (0 on
            // success), not a count read from the card.
            ret = Ddi.ddi_rf_ioctl_for_java(CMD_SELECT_TAG, NO_ERROR, sendBuffer, size, response);
            if (ret != NO_ERROR) {
                Logger2.error("slect_tag error,ret = " + ret);
            }
            ret = mapResult(ret);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int getBlockSize() {
        int ret;
        try {

            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            size[NO_ERROR] = 0;
            // Sends CMD_KEEP_CALM with no parameters and returns the mapped status rather than a
            // size.
            ret = Ddi.ddi_rf_ioctl_for_java(CMD_KEEP_CALM, NO_ERROR, sendBuffer, size, response);
            if (ret != NO_ERROR) {
                Logger2.error("keep_calm error,ret = " + ret);
            }
            ret = mapResult(ret);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int getMaxBlockCount() {
        int ret;
        try {

            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            size[NO_ERROR] = 0;
            // Sends CMD_RESET_READY with no parameters and returns the mapped status.
            ret = Ddi.ddi_rf_ioctl_for_java(CMD_RESET_READY, NO_ERROR, sendBuffer, size, response);
            if (ret != NO_ERROR) {
                Logger2.error("reset_ready error,ret = " + ret);
            }
            ret = mapResult(ret);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int lockBlock(byte blockStartIndex) {
        int ret;
        try {

            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            size[NO_ERROR] = 0;
            sendBuffer[NO_ERROR] = blockStartIndex;
            // The single parameter byte is the block index, sent under CMD_LOCK_BLOCK.
            ret = Ddi.ddi_rf_ioctl_for_java(CMD_LOCK_BLOCK, MODE_ONE, sendBuffer, size, response);
            if (ret != NO_ERROR) {
                Logger2.error("lock_block error,ret = " + ret);
            }
            ret = mapResult(ret);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int isBlockLocked(byte afi) {
        int ret;
        try {

            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            size[NO_ERROR] = 0;
            sendBuffer[NO_ERROR] = afi;
            // Sends the given byte as the one parameter of CMD_WRITE_AFI and returns the mapped
            // status of that write.
            ret = Ddi.ddi_rf_ioctl_for_java(CMD_WRITE_AFI, MODE_ONE, sendBuffer, size, response);
            if (ret != NO_ERROR) {
                Logger2.error("write_afi error,ret = " + ret);
            }
            ret = mapResult(ret);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int getErrorCode() {
        int ret;
        try {

            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            size[NO_ERROR] = 0;
            // Sends CMD_LOCK_AFI with no parameters and returns its mapped status.
            ret = Ddi.ddi_rf_ioctl_for_java(CMD_LOCK_AFI, NO_ERROR, sendBuffer, size, response);
            if (ret != NO_ERROR) {
                Logger2.error("lock_afi error,ret = " + ret);
            }
            ret = mapResult(ret);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int writeAfi(byte afi) {
        int ret;
        try {

            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            size[NO_ERROR] = 0;
            sendBuffer[NO_ERROR] = afi;
            // The byte passed in is sent as the one parameter of CMD_WRITE_DSFID.
            ret = Ddi.ddi_rf_ioctl_for_java(CMD_WRITE_DSFID, MODE_ONE, sendBuffer, size, response);
            if (ret != NO_ERROR) {
                Logger2.error("write_dsfid error,ret = " + ret);
            }
            ret = mapResult(ret);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int getStatusCode() {
        int ret;
        try {

            byte[] sendBuffer = new byte[100];
            int[] size = new int[10];
            byte[] response = new byte[1024];
            size[NO_ERROR] = 0;
            // Sends CMD_LOCK_DSFID with no parameters and returns its mapped status.
            ret = Ddi.ddi_rf_ioctl_for_java(CMD_LOCK_DSFID, NO_ERROR, sendBuffer, size, response);
            if (ret != NO_ERROR) {
                Logger2.error("lock_dsfid error,ret = " + ret);
            }
            ret = mapResult(ret);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

}
