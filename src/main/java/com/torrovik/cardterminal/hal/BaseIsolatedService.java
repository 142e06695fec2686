/*
 * Readiness check and release hook for a service; AbstractTerminal defaults to
 * DefaultIsolatedService.
 */
package com.torrovik.cardterminal.hal;

public interface BaseIsolatedService {
    boolean isReady();
    void release();
}
