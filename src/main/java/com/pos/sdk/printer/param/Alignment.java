/*
 * Horizontal placement of a printed item; the param classes parcel it by ordinal, so reordering or
 * inserting constants changes what the receiving side decodes.
 */
package com.pos.sdk.printer.param;

public enum Alignment {
    LEFT,
    CENTER,
    RIGHT
}
