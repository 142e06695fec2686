// Stand-in for the bind callback of the P2 built-in printer client library (not in the tree, not served by a
// registry).
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {

    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
