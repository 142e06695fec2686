/*
 * Holds the fields of a command frame and computes a one-byte additive checksum from them; code is
 * stored and returned but takes no part in the checksum.
 */
package com.dorvovan.external;

class ExtendedFrame {
    private byte head;      //帧头
    private byte flags;     //标志位
    private byte kind;      //命令类别
    private byte subKind;       //子类命令
    private byte[] payload;     //发送负载数据
    private byte tail;      //帧尾
    private byte code;


    public byte getTail() {
        return tail;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public void setTail(byte tail) {
        this.tail = tail;
    }

    public byte getHead() {
        return head;
    }
    public void setHead(byte head) {
        this.head = head;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public byte getKind() {
        return kind;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public byte getSubKind() {
        return subKind;
    }

    public void setSubKind(byte subKind) {
        this.subKind = subKind;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] data) {
        this.payload = data;
    }

    //计算校验和
    public byte calculateChecksum() {
        // All sums wrap to 8 bits. subKind + 1 is added only when kind is 0xDD. The payload adds
        // its length's high and low bytes plus every byte, and tail is skipped when flags is 0x13.
        // Example: head 0x02, flags 0x00, kind 0x10, payload {0x01, 0x02} and tail 0x03 give 0x12,
        // then 0x14, then 0x17, then 0x1A.
        byte ret = (byte) (this.head + this.flags + this.kind);       //帧头、标志位、命令类别相加
        if(kind  == (byte)0xDD){        //如果命令类型为DD
            ret = (byte) (ret + this.subKind + 1);
        }
        if (this.payload != null) {
            ret = (byte) (ret + (byte) (this.payload.length / 256)
                    + (byte) (this.payload.length % 256));

            for (byte item : this.payload) {
                ret += item;            //循环数组 相加
            }
        }
        if (this.flags != (byte) 0x13) {    //如果标志位不为0x13
            ret = (byte) (ret + this.tail);      //增加帧尾
        }

        return ret;
    }
}
