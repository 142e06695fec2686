package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 密码输入回调：每按一个键回调 onSendKey，输入结束回调 onInputResult（结果码与密码块）
 */
public interface PinInputCallback {
    void onSendKey(byte keyCode);

    void onInputResult(int retCode, byte[] data);
}
