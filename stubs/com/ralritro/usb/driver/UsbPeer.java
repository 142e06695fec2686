// Stand-in for what sits at the far end of a USB cable: the device a port talks to once opened.
// Devices are plugged in by their USB device name.
package com.ralritro.usb.driver;

import java.util.HashMap;
import java.util.Map;

public interface UsbPeer {
    Map<String, UsbPeer> PLUGGED = new HashMap<>();

    /**
     * Bytes the host sent.
     */
    void receive(byte[] data);

    /**
     * Bytes for the host, at most buffer.length; waits up to timeoutMs; 0 when none came.
     */
    int transmit(byte[] buffer, int timeoutMs);

    static void plug(String deviceName, UsbPeer peer) {
        synchronized (PLUGGED) {
            PLUGGED.put(deviceName, peer);
        }
    }

    static void unplug(String deviceName) {
        synchronized (PLUGGED) {
            PLUGGED.remove(deviceName);
        }
    }

    static UsbPeer find(String deviceName) {
        synchronized (PLUGGED) {
            return PLUGGED.get(deviceName);
        }
    }
}
