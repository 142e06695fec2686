// Stand-in for the bind failure of the P2 built-in printer client library (not in the tree, not served by a
// registry).
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
