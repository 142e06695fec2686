package com.quatevia.barcode.camera;

import android.os.HandlerThread;

/**
 * Ends the camera background thread once the tasks already queued on it have run.
 */
class QuitCameraThreadTask implements Runnable {
    private final DecoderLibrary library;
    private final HandlerThread thread;

    QuitCameraThreadTask(DecoderLibrary library, HandlerThread thread) {
        this.library = library;
        this.thread = thread;
    }

    @Override
    public void run() {
        CameraLogger.debug("DL", "quit " + thread.getName() + " of " + library);
        thread.quitSafely();
    }
}
