/*
 * Enumerates three terminal kinds, TERMINAL, CAD and ROOT, in this order.
 */
package com.sdk.common.entities;

public enum TerminalType {
    TERMINAL,
    CAD,
    ROOT
}
