// Stand-in for the USB serial driver library's I/O manager (no registry serves the library): a
// thread reading the port and handing each chunk to the listener.
package util;

import com.mf.mpos.usbserial.driver.UsbSerialPort2;

import java.util.Arrays;

public class ReceiveLoop implements Runnable {
    private static final int READ_TIMEOUT_MS = 200;

    public interface Listener {
        void onData(byte[] data);

        void onError(Exception e);
    }

    private final UsbSerialPort2 port;
    private volatile Listener listener;
    private volatile boolean running;
    private Thread thread;

    public ReceiveLoop(UsbSerialPort2 port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        thread = new Thread(this, "ReceiveLoop");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];
        while (running) {
            try {
                int n = port.read(buf, READ_TIMEOUT_MS);
                Listener l = listener;
                if (n > 0 && l != null) {
                    l.onData(Arrays.copyOf(buf, n));
                }
            } catch (Exception e) {
                Listener l = listener;
                running = false;
                if (l != null) {
                    l.onError(e);
                }
            }
        }
    }
}
