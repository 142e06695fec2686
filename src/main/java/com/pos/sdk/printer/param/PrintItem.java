package com.pos.sdk.printer.param;

/**
 * Marks a parcelable item that can be queued on the printer as one text element.
 */
public interface PrintItem {
}
