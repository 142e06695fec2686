/*
 * Callback that receives a status with the input bytes, plus each key code.
 */
package app.input;

/**
 * 输入数据回调
 */
public interface InputDataListener {

    void onInput(int status, byte[] data);

    /**
     * 按键回调
     */
    void onSendKey(byte keyCode);

}
