/*
 * Checked exception for when no camera is found, with the caller's message.
 */
package com.torrovik.cardterminal.hal.exception.camera;

public class CameraNotFoundException extends Exception {
    public CameraNotFoundException(String errorMessage) {
        super(errorMessage);
    }
}
