package com.torrovik.cardterminal.hal;

/**
 * Interface for retrieving tamper status messages from the terminal.
 *
 * <p>Implementations of this interface are expected to provide the current tamper status
 * in a human-readable string format.</p>
 */
public interface TamperStatus {

    /**
     * Returns a message describing the current tamper status of the device.
     *
     * @return a string representing the tamper status message
     */
    String getTamperMessage();
}
