/*
 * Drives the MDB serial port through Ddi.ddi_general_interface, sending one command code per
 * operation: set mode, write, read and close. setMode, write, writeMerged and read reject null or
 * empty input with -2. After that check, a private send method builds the command bytes, makes the
 * native call and maps a nonzero native result to a fixed error code. The working mode lives in a
 * static field shared by all instances. It starts as slave and is passed to every later write,
 * read and close, so setMode must come first when master mode is wanted.
 */
package com.dorvovan.oaf.apiv3.device.mdb.serialport;

import android.content.Context;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

public class MdbSerialPortImpl implements MdbSerialPort {

    private static final int CMD_SET_MODE = 0x6C70   ;       //mdb设置模式命令
    private static final int MODE_MASTER_VALUE = 0x0000;     //主机模式
    private static final int MODE_SLAVE_VALUE = 0x0002;      //从机模式

    private static final int CMD_CLOSE = 0x6C71;             //mdb关闭命令

    private static final int CMD_WRITE = 0x6C72;             //mdb写命令
    private static final int CMD_READ = 0x6C73;              //mdb读命令

    private static final int CMD_FLUSH = 0x6C74;             //mdb刷新命令

    private static final int CMD_RESET = 0x6C75;             //mdb重置命令


    private static final int BUFFER_SIZE = 128;
    private static int mode = MODE_SLAVE_VALUE;

    MdbSerialPortImpl(Context context) {

    }

    /**
     * 构造命令参数字节，当前返回空数组
     */
    private byte[] buildCommand(int value) {
        return new byte[]{};
    }

    private int sendMode(int mode) {
        final int ddiCmdReq = CMD_SET_MODE;
        final byte[] ddiCmd = buildCommand(mode);
        // The output arrays are allocated on each call and only the native return code is checked;
        // a nonzero code becomes -4001.
        int[] ddiCmdRspRet = new int[1];
        byte[] ddiDataRsp = new byte[BUFFER_SIZE];
        int[] ddiDataRspRet = new int[1];

        int ret = Ddi.ddi_general_interface(ddiCmdReq, ddiCmd.length, ddiCmd, ddiCmdRspRet, ddiDataRsp, ddiDataRspRet);
        if (ret != 0) {
            Logger2.log(ret + "",new Object[0]);
            return -4001;
        }

        return 0;
    }

    private int sendClose(int mode) {
        final int ddiCmdReq = CMD_CLOSE;
        final byte[] ddiCmd = buildCommand(mode);
        int[] ddiCmdRspRet = new int[1];
        byte[] ddiDataRsp = new byte[BUFFER_SIZE];
        int[] ddiDataRspRet = new int[1];

        int ret = Ddi.ddi_general_interface(ddiCmdReq, ddiCmd.length, ddiCmd, ddiCmdRspRet, ddiDataRsp, ddiDataRspRet);
        if (ret != 0) {
            Logger2.log(ret + "",new Object[0]);
            return -4005;
        }

        return 0;
    }

    /**
     * Sums the lengths, then copies each array in argument order; empty arrays add nothing and a
     * null element throws NullPointerException.
     */
    private byte[] concat(byte[]... arrays)
    {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }

        byte[] result = new byte[length];

        int pos = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }

        return result;
    }

    private int sendWrite(int mode, byte[] buf) {
        if (buf == null || buf.length == 0) {
            return -2;
        }

        final int ddiCmdReq = CMD_WRITE;
        // The payload is the mode's command bytes, then the length's command bytes, then the data
        // itself.
        final byte[] ddiCmd = concat(buildCommand(mode), buildCommand(buf.length), buf);
        int[] ddiCmdRspRet = new int[1];
        byte[] ddiDataRsp = new byte[BUFFER_SIZE];
        int[] ddiDataRspRet = new int[1];

        int ret = Ddi.ddi_general_interface(ddiCmdReq, ddiCmd.length, ddiCmd, ddiCmdRspRet, ddiDataRsp, ddiDataRspRet);
        if (ret != 0) {
            Logger2.log(ret + "",new Object[0]);
            return -4002;
        }

        return 0;
    }

    private int sendRead(int mode, byte[] buf) {
        final int ddiCmdReq = CMD_READ;
        final byte[] ddiCmd = concat(buildCommand(mode), buildCommand(buf.length));
        int[] ddiCmdRspRet = new int[1];
        int[] ddiDataRspRet = new int[1];

        // The caller's buffer is passed as the native data buffer, so received bytes land in it
        // directly.
        int ret = Ddi.ddi_general_interface(ddiCmdReq, ddiCmd.length, ddiCmd, ddiCmdRspRet, buf, ddiDataRspRet);
        if (ret != 0) {
            Logger2.log(ret + "",new Object[0]);
            return -4002;
        }

        // Returns the count the native call stored in the first slot, or 0 if it stored nothing; a
        // native failure gives -4002, the same code as a failed write.
        return ddiCmdRspRet[0];
    }

    @Override
    public int setMode(MdbMode mdbMode) {

        if (mdbMode == null) {
            return -2;
        }

        // The mode is stored before sendMode runs, so it changes even when the native call fails
        // with -4001.
        if (mdbMode == MdbMode.MDB_MODE_MASTER) {
            Logger2.log(mdbMode + "",new Object[0]);
            mode = MODE_MASTER_VALUE;
        } else  {
            //mdbMode=MDB_MODE_SLAVE
            Logger2.log(mdbMode + "",new Object[0]);
            mode = MODE_SLAVE_VALUE;
        }

        Logger2.log(mode + "",new Object[0]);
        return sendMode(mode);
    }

    @Override
    public int writeMerged(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return -2;
        }

        int len = buf.length;
        int pos = 0;
        // Each data byte is preceded by a flag byte, which is 0x01 only before the last; e.g.
        // {0x10, 0x20, 0x30} becomes {0x00, 0x10, 0x00, 0x20, 0x01, 0x30}.
        byte[] tmpData = new byte[2 * len];
        Logger2.log("mdbMergerWrite:" + ByteUtils2.bytesToString(buf),new Object[0]);
        for (int i = 0; i < len; i++) {
            if (i == (len - 1)) {
                tmpData[pos++] = 0x01;
            } else {
                tmpData[pos++] = 0x00;
            }
            tmpData[pos++] = buf[i];
        }

        return sendWrite(mode, tmpData);
    }

    @Override
    public int write(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return -2;
        } else {
            Logger2.log("mdbWrite buf:{} ", new Object[]{ByteUtils2.bytesToString(buf)});
        }

        // Sends the bytes unchanged, unlike writeMerged.
        return sendWrite(mode, buf);
    }


    @Override
    public int read(byte[] buf) {

        if (buf == null || buf.length == 0) {
            return -2;
        }

        Logger2.log("",new Object[0]);
        return sendRead(mode, buf);
    }


    @Override
    public int close() {
        Logger2.log("mdbClose",new Object[0]);
        // Close uses the current mode and does not reset it, so later calls still use the last
        // mode set.
        return sendClose(mode);

    }
}
