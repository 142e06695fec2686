/*
 * Checked exception for a failed serial close; unlike the other serial exceptions here, it extends
 * Exception directly and carries no error code.
 */
package com.torrovik.cardterminal.hal.exception.serial;

public class SerialCloseException extends Exception {
    public SerialCloseException() {
        super();
    }
}
