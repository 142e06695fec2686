// Stand-in for the P2 built-in printer service interface (not in the tree, not served by a registry).
// Members as the HAL calls them: a buffered transaction (enterPrinterBuffer, printTextWithFont,
// exitPrinterBufferWithCallback) and O2(), the printer state (1 ready, 4 out of paper).
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

public interface SunmiPrinterService {

    void enterPrinterBuffer(boolean clean) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontSize, InnerResultCallback callback) throws RemoteException;

    void exitPrinterBufferWithCallback(boolean commit, InnerResultCallback callback) throws RemoteException;

    int O2() throws RemoteException;
}
