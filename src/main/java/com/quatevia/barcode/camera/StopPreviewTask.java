package com.quatevia.barcode.camera;

/**
 * Stops the camera preview on the camera background thread.
 */
class StopPreviewTask implements Runnable {
    private final DecoderLibrary.Camera1 owner;

    StopPreviewTask(DecoderLibrary.Camera1 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stopCameraPreviewSynchronous2();
    }
}
