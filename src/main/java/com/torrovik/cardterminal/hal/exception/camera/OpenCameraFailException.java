/*
 * Checked exception for a camera that fails to open, with the caller's message.
 */
package com.torrovik.cardterminal.hal.exception.camera;

public class OpenCameraFailException  extends Exception {
    public OpenCameraFailException(String errorMessage) {
        super(errorMessage);
    }
}
