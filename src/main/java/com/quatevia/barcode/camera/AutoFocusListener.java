package com.quatevia.barcode.camera;

import android.hardware.Camera;

/**
 * When one auto-focus pass ends, clears the flag and schedules the next pass.
 */
class AutoFocusListener implements Camera.AutoFocusCallback {
    private final DecoderLibrary library;
    private final DecoderLibrary.Camera1 owner;

    AutoFocusListener(DecoderLibrary library, DecoderLibrary.Camera1 owner) {
        this.library = library;
        this.owner = owner;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        CameraLogger.debug("DL.Camera1", "onAutoFocus(" + success + ")");
        owner.resetAutoFocusing();
        library.circleAutoFocus();
    }
}
