// Stand-in for the barcode decode engine's result (the engine library is not in the tree).
package com.quatevia.barcode;

import java.nio.charset.StandardCharsets;

public class SymbologyData {
    private final byte[] bytes;

    SymbologyData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getByteCount() {
        return bytes == null ? 0 : bytes.length;
    }

    public String getData() {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
