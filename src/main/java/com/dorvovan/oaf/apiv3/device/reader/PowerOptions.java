package com.dorvovan.oaf.apiv3.device.reader;

/**
 * 配置电源设置
 *
 **/
public class PowerOptions {
    /** 是否保持供电 */
    boolean keepPowered = false;
    /** 是否检测非接触卡类型 */
    boolean autoDetect = false;

    /**
     * 获取是否保持供电的选项
     * @return 是否保持供电
     */
    public boolean getKeepPowered() {
        // Both flags default to false. When set, they add 0x100 and 0x200 to the RF power-on type.
        return keepPowered;
    }
    
    /**
     * 设置是否保持供电
     * @param keepPowered 是否保持供电，默认为false
     */
    public void setKeepPowered(boolean keepPowered) {
        this.keepPowered = keepPowered;
    }
    
    /**
     * 获取是否自动识别卡类型
     * @return 是否自动识别卡类型
     */
    public boolean getAutoDetect() {
        return autoDetect;
    }
    
    /**
     * 设置是否自动识别非接触卡类型
     * @param autoDetect 是否自动识别，默认为false
     */
    public void setAutoDetect(boolean autoDetect) {
        this.autoDetect = autoDetect;
    }
}
