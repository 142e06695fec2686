package com.mf.mpos.bluetooth2;

import android.bluetooth.BluetoothDevice;

/**
 * The caller's side of BluetoothController: the devices discovery finds, the outcome of a connect,
 * the state of a payment (setMode 0 when it starts, 4 after a card was read), the card data as a
 * framed hex reply (sendCommand), errors by type (printLine) and the card data asked for later
 * (printText).
 */
public interface BluetoothPrinter {
    void connectDevice(BluetoothDevice device);

    void stopDiscovery();

    void reset();

    void disconnect();

    void setMode(int mode);

    void printLine(int type, String message);

    void sendCommand(String pin, String hex);

    void printText(String text);
}
