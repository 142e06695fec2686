/*
 * Callback that receives an int flag and a byte array.
 */
package device.protocol;

public interface FrameListener {
    void onData(int flag, byte[] data);
}
