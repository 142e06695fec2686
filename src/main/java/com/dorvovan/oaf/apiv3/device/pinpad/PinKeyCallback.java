package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 安全键盘的回调：每按一个键回调 onSendKey，输入结束回调 onPinResult（结果码与各键位的键值）
 */
public interface PinKeyCallback {
    void onPinResult(int retCode, int[] keyValues);

    void onSendKey(byte keyCode);
}
