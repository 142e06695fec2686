// Stand-in for the P2000L vendor SDK's print job callback.
package com.basewin.aidl;

public interface OnPrinterListener {
    void onStart();

    void onFinish();

    void onError(int code, String message);
}
