/*
 * Writes raw bytes to a file path under the instance lock, and its public LED switch throws a
 * RuntimeException on every call.
 */
package android.device;

import java.io.FileOutputStream;

public class LedManager {
    /**
     * Opens, writes and closes in that order, and any exception, including one from a missing
     * path, is printed and swallowed, so the caller gets no failure signal.
     */
    private synchronized void setBrightness( String brightnessPath, byte[] brightnessFile)
    {
        try {
            FileOutputStream fos = new FileOutputStream(brightnessPath);
            fos.write(brightnessFile);
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public  void enableLedIndicator(Led ledIndex, boolean enabled){
            throw new RuntimeException("stub");
    }
}
