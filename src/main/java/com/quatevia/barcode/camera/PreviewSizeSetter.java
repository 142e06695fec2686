package com.quatevia.barcode.camera;

import android.hardware.Camera;

/**
 * Sets the camera's preview size.
 */
class PreviewSizeSetter {
    static void apply(Camera camera, int width, int height) {
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(width, height);
        camera.setParameters(p);
    }
}
