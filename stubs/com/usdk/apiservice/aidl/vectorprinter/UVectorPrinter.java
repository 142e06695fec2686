// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the printer: a job of text and images started by startPrint; getStatus 0 = ready, 240 = paper out.
package com.usdk.apiservice.aidl.vectorprinter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

public interface UVectorPrinter {
    void init(Bundle format) throws RemoteException;

    void addText(Bundle format, String text) throws RemoteException;

    void addImage(Bundle format, Bitmap image) throws RemoteException;

    void startPrint(OnPrintListener listener) throws RemoteException;

    int getStatus() throws RemoteException;
}
