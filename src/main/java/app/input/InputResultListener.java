/*
 * Callback that receives a status and result bytes, plus each pressed key code.
 */
package app.input;

/**
 * 输入结果监听
 */
public interface InputResultListener {

    void onInputResult(int status, byte[] data);

    /**
     * 按键回调
     */
    void onSendKey(byte keyCode);

}
