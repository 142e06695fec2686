// Stand-in for the print result callback of the P2 built-in printer client library (not in the tree, not
// served by a registry).
package com.sunmi.peripheral.printer;

public abstract class InnerResultCallback {

    public abstract void onRunResult(boolean isSuccess);

    public abstract void onReturnString(String result);

    public abstract void onRaiseException(int code, String msg);

    public abstract void onPrintResult(int code, String msg);
}
