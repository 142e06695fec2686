package com.quatevia.barcode.camera;

/**
 * Releases the camera on the camera background thread.
 */
class ReleaseCameraTask implements Runnable {
    private final DecoderLibrary.Camera1 owner;

    ReleaseCameraTask(DecoderLibrary.Camera1 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.releaseCameraSynchronous2();
    }
}
