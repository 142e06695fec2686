package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 外接设备返回数据的回调：结果码与数据
 */
public interface DataCallback {
    void onDataReceived(int retCode, byte[] data);
}
