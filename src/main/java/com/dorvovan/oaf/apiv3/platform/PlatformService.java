package com.dorvovan.oaf.apiv3.platform;

import com.dorvovan.oaf.apiv3.ResultCallback;
import com.dorvovan.oaf.apiv3.ResultCallback2;

/**
 * Device control facade. Most int results use 0 for success and negative codes for failure.
 * Install and uninstall report their real outcome later through the callback; their return value
 * only covers the argument check (-2) and the handover (0). Several setters return 0 even when the
 * underlying service call fails, so 0 there means only that the request was issued. The button and
 * control bar methods return 0 or -1 from the service's own answer.
 */
public interface PlatformService {
    /**
     * 安装APP
     * @param appPath      APP安装包路径
     * @param resultCallback 安装APP结果监听器
     * @return ACTION_OK:0 ACTION_INVALID:-2（参数无效）
     */
    int installApp(String appPath, ResultCallback resultCallback);

    /**
     * 卸载APP
     * @param packageName      APP包名
     * @param resultCallback 卸载APP结果监听器
     * @return ACTION_OK:0 ACTION_INVALID:-2（参数无效）
     */
    int uninstallApp(String packageName, ResultCallback resultCallback);

    /**
     * 更新固件
     * @param firmwareFilePath  固件文件地址
     * @return 更新结果ACTION_OK:0  ACTION_INVALID:-2（参数无效）
     */
    int updateFirmware(String firmwareFilePath);

    /**
     * 更新开机LOGO
     * @param bootLogoFilePath  LOGO图片文件location
     * @return 更新结果 更新LOGO图片成功：0  更新LOGO时发生错误：-1 参数无效：-2
     */
    int updateBootLogo(String bootLogoFilePath);

    /**
     * 更新开机图片
     * @return 更新结果 更新LOGO图片成功：0  更新LOGO时发生错误：-1 参数无效：-2
     */
    int updateSplashLogo(String splashLogoPath);

    /**
     * 设备关机
     * @return 关机结果
     */
    int shutDownDevice();

    /**
     * 关机状态重启
     * @return 结果，始终为0
     */
    int rebootDevice();

    /**
     * 设置NTP服务
     */
    int setNtpServer(String ntpServer);

    /**
     * 使能CDC/ACM口
     * @return 结果，始终为0
     */
    int enableUsbCdc();

    /**
     * 禁用CDC/ACM口
     * @return 结果，始终为0
     */
    int disableUsbCdc();

    /**
     * 获取USBCDC功能状态
     * @return CDC状态，true为开启，false为禁止
     */
    boolean isUsbCdcEnabled();

    /**
     * 开启移动数据网络
     */
    int enableMobileData();

    /**
     * 关闭移动数据网络
     */
    int disableMobileData();

    /**
     * 开启数据漫游
     */
    int enableDataRoaming();

    /**
     * 关闭数据漫游
     */
    int disableDataRoaming();

    /**
     * 开启飞行模式
     */
    int enableAirplaneMode();

    /**
     * 关闭飞行模式
     */
    int disableAirplaneMode();

    /**
     * 获取飞行模式状态
     * @return  true：开启   false：关闭
     */
    boolean isAirplaneModeOn();

    /**
     * 禁用Home键
     * @return 结果，0表示操作成功，-1表示失败
     */
    int disableHomeButton();

    /**
     * 使能Home键
     * @return 结果，0表示操作成功，-1表示失败
     */
    int enableHomeButton();

    /**
     * 禁用任务键
     * @return 结果，0表示操作成功，-1表示失败
     */
    int disableTaskButton();

    /**
     * 使能任务键
     * @return 结果，0表示操作成功，-1表示失败
     */
    int enableTaskButton();

    /**
     * 禁用开关机键
     * @return 结果，0表示操作成功，-1表示失败
     */
    int disablePowerButton();

    /**
     * 使能开关机键
     * @return 结果，0表示操作成功，-1表示失败
     */
    int enablePowerButton();

    /**
     * 使能控制栏
     * @return 结果，0表示操作成功，-1表示失败
     */
    int enableControlBar();

    /**
     * 禁用控制栏
     * @return 结果，0表示操作成功，-1表示失败
     */
    int disableControlBar();

    /**
     * 执行通用方法
     *
     * @param cmd        执行cmd
     * @param inParam    输入参数值
     * @param otherParam 输入参数值
     * @param outParam   返回参数信息
     * @return 结果
     */
    int executeGeneralMethod(int cmd, byte[] inParam, byte[] otherParam, byte[] outParam);

    /**
     * 设置蜂鸣规则
     */
    void setBeepMode(BeepMode beepMode, int volume);

    /**
     * 显示导航栏
     */
    void showNavigationBar();

    /**
     * 隐藏导航栏
     */
    void hideNavigationBar();

    /**
     * 居网络变化实时接口返回通知
     */
    void setNetworkStatusListener(ResultCallback2 resultCallback2);

    /**
     * 切换网络
     */
    void switchMobileDataNetwork(int mobileDataSlot);
}
