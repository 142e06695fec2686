/*
 * Single completion callback onFinished, plus onFlag from BaseListener.
 */
package ble.callback;

public interface FinishListener extends BaseListener {
    void onFinished();
}
