package com.quatevia.barcode;

/**
 * Which preview frames are saved as bitmaps: none, every preview frame, the last preview frame,
 * every successfully decoded frame, or the last successfully decoded frame.
 */
public enum SaveMode {
    NOTSAVE,
    SAVEPREVIEWALLBMP,
    SAVEPREVIEWLASTBMP,
    SAVEDECODESUCCESSALLBMP,
    SAVEDECODESUCCESSLASTBMP
}
