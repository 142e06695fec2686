// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// a DES operation: direction (0 encrypt, 1 decrypt) and chaining (0 ECB, 1 CBC).
package com.usdk.apiservice.aidl.pinpad;

public class DESMode {
    public static final byte DM_ENC = 0;
    public static final byte DM_DEC = 1;
    public static final byte DM_OM_TECB = 0;
    public static final byte DM_OM_TCBC = 1;

    private final byte desMode;
    private final byte operationMode;

    public DESMode(byte desMode, byte operationMode) {
        this.desMode = desMode;
        this.operationMode = operationMode;
    }

    public byte getDesMode() {
        return desMode;
    }

    public byte getOperationMode() {
        return operationMode;
    }
}
