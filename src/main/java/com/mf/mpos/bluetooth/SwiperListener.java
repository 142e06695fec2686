/*
 * Callbacks BluetoothSwiper delivers for scan, connection and card-read events; most arrive on the
 * main thread through its handler.
 */
package com.mf.mpos.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface SwiperListener {
    void onSearchDone();

    void onDevicesFound(List<BluetoothDevice> devices);

    void onConnected();

    void onError(int errorCode, String message);

    void onFailed();

    void onCardData(String pan, String encSn, String data);

    void onCardRead(String pan);

    void onDisconnected();

	void onCancel();
}
