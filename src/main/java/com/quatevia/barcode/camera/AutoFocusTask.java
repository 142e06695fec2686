package com.quatevia.barcode.camera;

/**
 * A delayed auto-focus call.
 */
class AutoFocusTask implements Runnable {
    private final DecoderLibrary.Camera1 owner;

    AutoFocusTask(DecoderLibrary.Camera1 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.startAutoFocus2();
    }
}
