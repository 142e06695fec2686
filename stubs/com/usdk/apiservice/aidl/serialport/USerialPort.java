// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// a serial port; open, init and close return 0 on success, write the count written or a negative code.
package com.usdk.apiservice.aidl.serialport;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.data.BytesValue;

public interface USerialPort {
    int open() throws RemoteException;

    int init(int baudRate, int parity, int dataBits) throws RemoteException;

    int write(byte[] data, int timeoutMs) throws RemoteException;

    int readData(int length, BytesValue data, int timeoutMs) throws RemoteException;

    int close() throws RemoteException;
}
