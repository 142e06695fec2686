package app.device;

import com.dorvovan.external.comm.CommPort;
import com.dorvovan.oaf.apiv3.device.printer.Alignment;

/**
 * 设备接口
 */
public interface DeviceApi {

    /**
     * 初始化
     *
     * @param piccComm 通讯端口
     * @return 标志符
     */
    int init(CommPort piccComm);

    /**
     * 复位
     */
    void reset();

    /**
     * Like init, setListener, print and send, this returns an int status whose values come from
     * the implementing class.
     */
    int configure(boolean flag1, boolean flag2, int flag3);

    /**
     * 获取设备版本号
     */
    byte[] getVersion();

    /**
     * 设置回调监听
     *
     * @param listener 回调监听
     * @return 标志符
     */
    int setListener(int type, KeyCallback listener);

    /**
     * 配置超时时间
     */
    void setTimeout(int milliseconds);

    /**
     * 打印输出内容
     */
    int print(int x, int y, Alignment pattern, String buffer);

    /**
     * 向设备发送单字节
     */
    int send(byte data, boolean block);

    /**
     * 读取单字节
     */
    byte readByte(int flag);

    /**
     * 释放设备
     */
    void close();

}
