package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.KeyLoadState;

/**
 * vendor defaults to an empty string and debug to false.
 */
public class SystemInfoResult extends BaseResult{

    /**
     * 描述
     */
    public String description;

    /**
     * token
     */
    public String token;

    /**
     * 模型信息
     */
    public String model;

    /**
     *  版本信息
     */
    public String version;

    /**
     * 序列号
     */
    public String serialNo;

    /**
     * Raw state byte, kept without any enum mapping.
     */
    public byte state;

    /**
     *　Key_lOaded_sate
     */
    public KeyLoadState keyType;

    /**
     *  厂商 --默认为空
     */
    public String vendor ="";
    /**
     * debug
     */
    public  boolean debug = false;


    public byte posType;
    public byte posStatus;
    public String hardwareVersion;
    public String appVersion;
    /**
     * Whether the firmware version takes the serial commands.
     */
    public boolean supportsSerial;
}
