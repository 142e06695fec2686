package com.dorvovan.external.comm;

/**
 * BufferedFrameComm expects read to return 0 when idle, and -1 to stop receiving.
 */
public interface CommPort {
	/**
	 * 写数据
	 * 
	 * @param txData
	 *            待发送数据
	 * @param length
	 *            发送长度
	 */
	int write(byte[] txData, int length);

	/**
	 * 读数据
	 * 
	 * @param rxData
	 *            缓冲区
	 * @param length
	 *            读最大数量
	 * @return 实际读出的数据长度(字节数)
	 */
	int read(byte[] rxData, int length);

	/**
	 * 返回可读数据的长度
	 */
	int available();

	/**
	 * 刷新端口
	 */
	void flush();

	/**
	 * 关闭端口
	 */
	void close();
}
