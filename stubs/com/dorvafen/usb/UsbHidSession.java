// Stand-in for the vendor USB HID library's read session (no registry serves the library): a
// thread reading the reports of the opened device into dataQueue.
package com.dorvafen.usb;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UsbHidSession {
    static volatile UsbHidDevice device;

    public final ConcurrentLinkedQueue<Byte> dataQueue = new ConcurrentLinkedQueue<>();
    private volatile boolean running;
    private Thread thread;

    public void start() {
        running = true;
        thread = new Thread(() -> {
            byte[] report = new byte[64];
            while (running) {
                UsbHidDevice d = device;
                int n = d == null ? -1 : d.read(report);
                if (n > 0) {
                    for (int i = 0; i < n; i++) {
                        dataQueue.add(report[i]);
                    }
                } else if (d == null) {
                    break;
                }
            }
        }, "UsbHidSession");
        thread.start();
    }

    public void stop() {
        running = false;
    }
}
