package app.device;

/**
 * 按键回调接口
 */
public interface KeyCallback {

    /**
     * 结果回调
     */
    void onResult(int status);

    /**
     * 按键回调
     */
    void onSendKey(byte keyCode);

}
