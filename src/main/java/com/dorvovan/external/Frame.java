/*
 * Models a frame laid out as STX, a two-byte big-endian length, command, data, ETX and LRC, where
 * the length counts command, data and ETX. The parsing constructor splits received bytes into
 * fields, the setters fill them for sending, and toBytes serializes them with an LRC from
 * calculateLrc. The parser never reads the trailing LRC byte; callers compare it themselves.
 */
package com.dorvovan.external;

import java.util.Arrays;

// 帧格式：STX、两字节长度、命令、数据、ETX、LRC
class Frame {
    private byte stx;
    private byte etx;
    private byte command;
    private byte[] data;

    /**
     * Input shorter than six bytes leaves every field at its default. A length under 2, or one
     * that would put ETX at or past the end, sets only stx. Example: 02 00 03 10 AA 03 xx gives
     * length 3, data {AA} copied from indices 4 to 5 exclusive, and ETX at index 5.
     */
    public Frame(byte[] frameData) {
        //判断帧长度
        if (frameData.length < (1 + 2 + 1 + 1 + 1)) {
            return;
        }

        this.stx = frameData[0];        //stx为下标为零的数值
        int len = (frameData[1] << 8 & 0xFF00) | frameData[2] & 0xFF;     //两字节长度，高位在前
        if (len < 2 || 2 + len >= frameData.length) {
            return;
        }
        this.command = frameData[3];              //命令位于下标3
        this.data = Arrays.copyOfRange(frameData, 4, 2 + len);     //拷贝数组的范围从4到2+len
        this.etx = frameData[2 + len];         //结束符下标为2 + len
    }

    public Frame() {}

    public byte getEtx() {
        return etx;
    }

    public void setEtx(byte etx) {
        this.etx = etx;
    }

    public byte getStx() {
        return stx;
    }

    public void setStx(byte stx) {
        this.stx = stx;
    }

    public byte getCommand() {
        return command;
    }

    public void setCommand(byte command) {
        this.command = command;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    // 计算LRC：长度、命令、数据、结束符依次异或
    public byte calculateLrc() {
        // STX is excluded. Example: command 0x10, data {0xAA} and ETX 0x03 give length 3 and 0x00
        // ^ 0x03 ^ 0x10 ^ 0xAA ^ 0x03 = 0xBA.
        short len = 2;

        if (this.data != null) {
            len += this.data.length;       //成员变量data的长度 + 2
        }

        byte ret = (byte) ((byte) ((len >> 8) & 0xFF) ^ (len & 0xFF)); //进行异或校验
        ret = (byte) (ret ^ this.command);       //异或成员变量 command

        if (this.data != null) {
            for (byte item : this.data) {
                ret = (byte) (ret ^ item);     //异或数据
            }
        }

        ret = (byte) (ret ^ this.etx);    //ETX与异或校验和
        return ret;
    }

    /**
     * The buffer is four bytes longer than the length field, covering STX, both length bytes and
     * the LRC; the LRC comes from the current fields, so ETX must be set first.
     */
    public byte[] toBytes() {
        short len = 2;

        if (this.data != null) {
            len += this.data.length;
        }

        int pos = 0;
        byte[] buf = new byte[4 + len];
        buf[pos++] = this.stx;
        buf[pos++] = (byte) ((len >> 8) & 0xFF);
        buf[pos++] = (byte) (len & 0xFF);
        buf[pos++] = this.command;

        if (this.data != null) {
            System.arraycopy(this.data, 0, buf, pos, this.data.length);
            pos += this.data.length;
        }

        buf[pos++] = this.etx;
        buf[pos] = calculateLrc();

        return buf;
    }
}
