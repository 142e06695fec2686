package com.dorvovan.oaf.apiv3.device.mdb.serialport;

/**
 * MDB 串口服务
 */
public interface MdbSerialPort {

    /**
     * 设置工作模式
     * @param mdbMode  mdb工作的模式,主、从模式
     * @return 0 成功，负数为错误码
     */
    int setMode(MdbMode mdbMode);

    /**
     * 写数据到串口，每个字节前加标志字节（最后一个字节为1，其余为0）
     * @param data  待发送的数据
     * @return 0 成功，负数为错误码
     */
    int writeMerged(byte[] data);

    /**
     * 写数据到串口
     * @param data  待发送的数据
     * @return 0 成功，负数为错误码
     */
    int write(byte[] data);

    /**
     * 接收串口数据
     * @param data  存储数据的buf
     * @return 读取结果，负数为错误码
     */
    int read(byte[] data);

    /**
     * 关闭串口
     * @return 0 成功，负数为错误码
     */
    int close();
}
