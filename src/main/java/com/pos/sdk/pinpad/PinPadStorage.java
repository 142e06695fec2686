/*
 * Checks arguments locally before forwarding writes and reads of the PIN pad's secure slots to a
 * PersistStorage service. Out-of-range indices or sizes fail with a RuntimeException without any
 * remote call.
 */
package com.pos.sdk.pinpad;

import android.os.RemoteException;

import java.util.Objects;

public class PinPadStorage {
    private PersistStorage service;

    public PinPadStorage(PersistStorage service) {
        this.service = service;
    }

    /**
     * 将敏感数据存储至 密码键盘安全单元 指定的索引
     *
     * @param index  索引，范围0-26
     * @param data   敏感数据，长度1-128字节
     * @return 服务返回的结果，远程调用失败时返回-9999
     */
    public int writeData(int index, byte[] data) {
        // Null data fails here with a NullPointerException before the range checks run.
        Objects.requireNonNull(data,"'data' should not be null");
        if (index < 0 || index > 26) {
            throw new RuntimeException("'index' should be in the the range[0-26]");
        }
        if (data.length == 0 || data.length > 128) {
            throw new RuntimeException("'data.length' should be in the the range[1-128]");
        }

        try {
            return service.store(index, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -9999;
        }
    }

    /**
     * @param index  参考writeData（intindex,byte[]  data）函数index选值
     * @param length 读取字节长度，范围0-128
     * @return 读取密码键盘安全单元指定index的数据，远程调用失败时返回null
     */
    public byte[] readData(int index, int length) {

        if (index < 0 || index > 26) {
            throw new RuntimeException("'index' should be in the the range[0-26]");
        }
        // Unlike writes, a read length of 0 passes this check and is forwarded to load.
        if (length < 0 || length > 128) {
            throw new RuntimeException("'length' should be in the the range[0-128]");
        }

        try {
            return service.load(index, length);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

}
