/*
 * Ultralight commands go through Ddi.ddi_rf_ioctl_for_java. Each call packs its arguments into a
 * 100-byte lParam, passes the input length, and reads the reply from a 1024-byte pOutData whose
 * valid length is pnOutLen[0]. A native status of 0 means success. authenticate and writeBlock
 * translate other statuses into their own codes, while readBlock and exchangeCmd return null.
 * Every call also catches NoSuchMethodError and UnsatisfiedLinkError, so a missing native library
 * gives -1 or null instead of an error.
 */
package com.dorvovan.oaf.apiv3.card.ultralight;

import android.content.Context;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

public class UltralightDdiApiImpl implements UltralightDdiApi {

    private Context context;
    /**
     * 读块命令
     */
    private static final int READ_BLOCK_CMD = 0x3c;

    /**
     * 写块命令
     */
    private static final int WRITE_BLOCK_CMD = 0x3d;

    /**
     * 校验密钥命令
     */
    private static final int AUTH_KEY_CMD = 0x3e;

    /**
     * 直通命令 (输入参数的前4字节表示写数据的长度)
     */
    private static final int EXCHANGE_CMD = 0x3f;

	UltralightDdiApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public int authenticate(byte[] authKey) {
        int ret;

        try {
            byte[] lParam = new byte[100];
            int[] pnOutLen = new int[10];
            byte[] pOutData = new byte[1024];

            // Keys shorter than 16 bytes are rejected with -2 before any native call; bytes beyond
            // the sixteenth are ignored. A null key throws NullPointerException here, which the
            // catch turns into -1.
            if (authKey.length < 16) {
                Logger2.error("write_data length error");
                return -2;
            }

            System.arraycopy(authKey, 0, lParam, 0, 16);
            ret = Ddi.ddi_rf_ioctl_for_java(AUTH_KEY_CMD, 16, lParam, pnOutLen,
                pOutData);

            if (ret != 0) {
                Logger2.error("ulc_auth_key error,ret = " + ret);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        // Map the DDI result to this API's return codes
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
    public byte[] readBlock(byte addr) {
        try {
            byte[] lParam = new byte[100];
            int[] pnOutLen = new int[10];
            byte[] pOutData = new byte[1024];
            // The address occupies one byte at lParam[0], matching the input length of 1.
            lParam[0] = addr;
            int ret = Ddi.ddi_rf_ioctl_for_java(READ_BLOCK_CMD, 1, lParam, pnOutLen, pOutData);
            if (ret != 0) {
                Logger2.error("ulc_read_block error,ret = " + ret);
                return null;
            } else {
                Logger2.debug("read data len:{}", pnOutLen[0]);
                // If pnOutLen[0] exceeds 1024, this copy throws ArrayIndexOutOfBoundsException,
                // which the catch turns into null.
                byte[] cmdRetData = new byte[pnOutLen[0]];
                System.arraycopy(pOutData, 0, cmdRetData, 0, pnOutLen[0]);

                return cmdRetData;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int writeBlock(byte addr, byte[] data) {
        int ret;
        try {
            byte[] lParam = new byte[100];
            int[] pnOutLen = new int[10];
            byte[] pOutData = new byte[1024];
            lParam[0] = addr;
            // This length check runs after lParam[0] is set but before anything is sent; a null
            // data array ends up as -1 through the catch.
            if (data.length < 4) {
                Logger2.error("write_data length error");
                return -2;
            }
            // The write payload goes in through pOutData with pnOutLen[0] set to 4, not through
            // lParam. Only the first four bytes of data are sent.
            pnOutLen[0] = 4;
            System.arraycopy(data, 0, pOutData, 0, 4);

            ret = Ddi.ddi_rf_ioctl_for_java(WRITE_BLOCK_CMD, 1, lParam, pnOutLen, pOutData);

            if (ret != 0) {
                Logger2.error("ulc_write_block error,ret = " + ret);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        // Map the DDI result to this API's return codes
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
    public byte[] exchangeCmd(byte[] cmdData) {
        byte[] lenBytes;
        try {
            byte[] lParam = new byte[100];
            int[] pnOutLen = new int[10];
            byte[] pOutData = new byte[1024];
            // The input is a 4-byte length prefix followed by the command. A 10-byte command gives
            // an input length of 14.
            lenBytes = ByteUtils2.intToBytes(cmdData.length);
            System.arraycopy(lenBytes, 0, lParam, 0, 4);
            // lParam holds 100 bytes, so a command longer than 96 bytes throws here and the method
            // returns null through the catch.
            System.arraycopy(cmdData, 0, lParam, 4, cmdData.length);
            Logger2.debug("lParam:{}", ByteUtils2.bytesToHexString(lParam));

            int ret = Ddi.ddi_rf_ioctl_for_java(EXCHANGE_CMD, cmdData.length + 4, lParam, pnOutLen,
                pOutData);
            if (ret != 0) {
                Logger2.error("ulc_exchange_cmd error,ret = " + ret);
                return null;
            } else {
                Logger2.debug("exchange cmd len:{}", pnOutLen[0]);
                // The reply length comes from pnOutLen[0], as in readBlock; a native failure
                // returns null without examining it.
                byte[] cmdRetData = new byte[pnOutLen[0]];
                System.arraycopy(pOutData, 0, cmdRetData, 0, pnOutLen[0]);

                return cmdRetData;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }
}
