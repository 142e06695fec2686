package com.mf.mpos.pub.config;

/**
 * The host-side settings of the reader link that setConfigValue/getConfigValue take by number.
 */
public enum ConfigKey {
    DeviceParamTrmnlNo, DeviceParamBatchNo, DeviceParamFlowNo
}
