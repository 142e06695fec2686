/*
 * Callback that receives an int return type on state change, plus key codes.
 */
package app.input;

/**
 * 键盘输入回调接口
 */
public interface KeyInputListener {

    void onStateChanged(int returnType);

    /**
     * 按键回调
     */
    void onSendKey(byte keyCode);

}
