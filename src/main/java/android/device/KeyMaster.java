/*
 * Loads the WKeystore native library when the class initializes and exposes its key calls as
 * static natives.
 */
package android.device;

public class KeyMaster {
    static {
        System.loadLibrary("WKeystore");
    }

    public static native int init();
    public static native int release();
    public static native int readKey(int keyIndex, byte[] inBuffer);
    public static native int writeKey(int keyIndex, byte[] keyBuffer, int keyLen);

}
