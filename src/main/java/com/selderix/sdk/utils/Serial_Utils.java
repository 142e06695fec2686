package com.selderix.sdk.utils;

import android.util.Log;

import com.android.device.serial;
import com.selderix.file.logfile;

import java.io.File;

/**
 * All state here is static, so every caller shares one native handle and one open port at a time.
 */
public class Serial_Utils {
    private static Serial_Utils mSerialUtils;
	private static serial mSerial;
	private static final String TAG = "SerialUtils";
	public static String PORT_PATH ="/dev/ttyMSM1"; //根据硬件厂商提供的实际端口号进行修改

	public static int bps = 115200;
	static int fd = -1; //串口文件句柄

	/**
	 * The lazy creation is not synchronized, and the instance holds no state because every member
	 * is static.
	 */
	public static Serial_Utils getInstance() {
		if (mSerialUtils == null) {
			mSerialUtils = new Serial_Utils();
		}
		return mSerialUtils;
	}

    /**
     * 打开串口,
     *
     * @param port 串口路径
     * @param baudRate  波特率
     * @param flow_ctrl      流控
     * @param databits  数据位
     * @param stopbits  停止位
     * @param parity    校验位（'N'、'E'、'O' 的字符码）
     * @return 返回串口文件句柄
     */
	public   static int openSerial(String port, int baudRate, int flow_ctrl, int databits, int stopbits, int parity) {
		if (mSerial == null) {
			mSerial = new serial();
		}
		Log.e(TAG, "PORT_PATH: " +port+", bps: "+baudRate+", flow_ctrl: "+flow_ctrl+
				", databits: "+databits+", stopbits: "+stopbits+", parity: "+parity);
		try{
			File f = new File(port);
			
			// Any previously opened port is closed before opening, so a second call replaces the
			// first port. On the very first call fd is -1.
			if (mSerial != null) {
				mSerial.close(fd);
				fd = -1;
			}
			
			// If the path is not both readable and writable, open is skipped and fd stays -1.
			if (f.canRead() && f.canWrite()) {
				fd =mSerial.open(port, baudRate, flow_ctrl, databits, stopbits, parity);
			}
			Log.e(TAG, "openSerialPort: fd = "+fd);
		}catch(Exception e){
			e.printStackTrace();
		}
		return fd;
	}
	
	/**
	 * 向串口写数据
	 * @param buf 要写的数据
     * @param wlen 要写的字节个数
	 * @return > 0 写入的实际数据
	 * &lt; 0 失败
	 */
	public static int writeSerial(byte[] buf, int wlen) {
		// Before any openSerial call mSerial is null; the resulting exception is caught here and
		// -1 is returned.
		int ret = -1;
		try{
			logfile.printLog(TAG+"===writeSerial: start");
			ret = mSerial.write(fd, buf, wlen);
			logfile.printLog(TAG+"===writeSerial: write ret = "+ret);
		}catch(Exception e){
			e.printStackTrace();
			logfile.printLog(TAG+"===Exception: "+e.getMessage());
		}
		return ret;
	}

	/**
	 * 读取串口数据
	 *
	 * @param rbuf 读出的数据
     * @param rlen 请求读取的字节数
	 * @param wMillSecs 请求等待读取的时间（毫秒），向上取整为秒
	 * @return < 0 失败
	 */
	public static int readSerial(byte[] rbuf, int rlen, int wMillSecs) {
		int ret = -1;
		try {
			logfile.printLog(TAG+"===readSerial: start");
			// Milliseconds are rounded up to whole seconds: 1500 gives 2, 2000 gives 2, 1 gives 1,
			// 0 gives 0.
			if(wMillSecs%1000==0){
				wMillSecs = wMillSecs / 1000;
			}else{
				wMillSecs = wMillSecs / 1000 + 1;
			}
			ret = mSerial.read(fd, rbuf, rlen, wMillSecs);
			logfile.printLog(TAG+"===readSerial: read len = \" + RecBufLen, read rbuf = "+BytesUtil.bytes2HexString(rbuf));
		}catch(Exception e){
			e.printStackTrace();
			logfile.printLog(TAG+"===Exception: "+e.getMessage());
		}
		return ret;
	}

	/**
	 * 清空缓冲区
	 * @return < 0：失败
	 * = 0：成功
	 */
	public static int flush() {
		int ret = -1;
		try{
			ret = mSerial.flush(fd);
			logfile.printLog(TAG+"===flush: "+ret);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * judge whether read buffer is empty or write buffer is empty
	 * @param in buffer selector passed to the native driver
	 * @return native result, -1: error
	 */
	public static int isEmpty(int in) {
		int ret = -1;
		try{
			ret = mSerial.isEmpty(fd, in);
			logfile.printLog(TAG+"===isEmpty: "+ret);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 关闭串口
	 * @return 0：成功 -1：失败
	 */
	public static int close() {
		int ret = -1;
		try{
			ret = mSerial.close(fd);
			logfile.printLog(TAG+"===close: "+ret);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret; 
	}
}
