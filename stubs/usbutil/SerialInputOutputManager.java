// Stand-in for the USB-serial driver library's reader loop (package usbutil): run on an executor,
// it reads the port until stopped and hands each chunk that arrives to its listener.
package usbutil;

import com.ralritro.usb.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {
    private static final int READ_WAIT_MILLIS = 200;

    public interface Listener {
        void onNewData(byte[] data);

        /** The port failed while reading; the loop has ended. */
        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean running = true;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    /** Ends the loop after the read under way. */
    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (running) {
                int n = port.read(buffer, READ_WAIT_MILLIS);
                if (n > 0 && running && listener != null) {
                    listener.onNewData(Arrays.copyOf(buffer, n));
                }
            }
        } catch (IOException e) {
            if (running && listener != null) {
                listener.onRunError(e);
            }
        }
    }
}
