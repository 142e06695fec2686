package com.sdk.common.logics.common.globalmanager;

/**
 * Singleton buffer for storing and managing receipt strings.
 * <p>
 * Provides methods to append, retrieve, and clear receipt data.
 * Also manages the print on the terminal flag.
 */
public class ReceiptBuffer {

    // Logging tag
    private final String TAG = ReceiptBuffer.class.getCanonicalName();

    // Singleton instance
    private static ReceiptBuffer instance;

    // Internal buffer for storing receipt data
    private StringBuilder buffer;

    // Flag for print on terminal
    private boolean printChequeOnTerminal = true;

    /**
     * @return The singleton instance of ReceiptBuffer.
     */
    public static ReceiptBuffer getInstance() {
        if (instance == null) {
            instance = new ReceiptBuffer();
        }
        return instance;
    }

    /**
     * Appends a string to the receipt buffer.
     *
     * @param receipt - string to append to the receipt
     */
    public void append(String receipt) {
        // Created on first append, so until then getReceipt returns an empty string.
        if (buffer == null) {
            buffer = new StringBuilder();
        }
        // Appended with no separator; callers supply any line breaks. A null argument adds the
        // text "null".
        buffer.append(receipt);
    }

    /**
     * Retrieves the current receipt as a string
     *
     * @return - receipt as string or empty string if buffer is null
     */
    public String getReceipt() {
        // Returns a snapshot; later appends do not change a string already returned.
        return buffer != null ? buffer.toString() : "";
    }

    /**
     * Clears the receipt buffer.
     */
    public void clear() {
        if (buffer != null) {
            // Clearing before any append leaves the buffer null; both states give an empty string
            // from getReceipt.
            buffer = new StringBuilder();
        }
    }

    /**
     * @return The current print-on-terminal flag.
     */
    public boolean isPrintChequeOnTerminal() {
        return printChequeOnTerminal;
    }

    /**
     * @param printChequeOnTerminal - Sets the print-on-terminal flag.
     */
    public void setPrintChequeOnTerminal(final boolean printChequeOnTerminal) {
        this.printChequeOnTerminal = printChequeOnTerminal;
    }
}
