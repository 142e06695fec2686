package com.torrovik.secured.camera;

import android.annotation.SuppressLint;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one camera2 device. openCamera blocks the caller until onOpened runs or 5 seconds pass.
 */
public class CameraHandle {

    private CameraManager cameraManager = null;
    private CameraDevice cameraDevice = null;
    private String cameraId;
    private Handler handler;
    /**
     * Replaced at the start of each open, so every open waits for its own onOpened.
     */
    private volatile CountDownLatch _openedLatch = new CountDownLatch(1);

    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback()
    {
        @Override
        public void onOpened(CameraDevice camera)
        {
            // Set before the latch is released, so a woken waiter sees the device.
            cameraDevice = camera;
            _openedLatch.countDown();
        }

        @Override
        public void onDisconnected(CameraDevice camera)
        {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error)
        {
        }
    };

    public CameraHandle (CameraManager cameraManager, String cameraId, Handler handler) {
        this.cameraManager = cameraManager;
        this.cameraId = cameraId;
        this.handler = handler;
    }

    /**
     * If this is called on the main thread, the posted open cannot run until the 5-second wait
     * ends.
     */
    @SuppressLint("MissingPermission")
    public boolean openCamera() {
        try {
            {
                _openedLatch = new CountDownLatch(1);
                // open on the main looper and wait up to 5 seconds for onOpened
                new Handler(Looper.getMainLooper()).post(() ->
                {
                    try {
                        // With a null handler, camera2 delivers the callbacks on the main looper
                        // here. A CameraAccessException releases the wait at once and the open
                        // reports failure.
                        cameraManager.openCamera(cameraId, stateCallback, handler);
                    } catch (CameraAccessException e) { _openedLatch.countDown(); }
                });
                if (!_openedLatch.await(5, TimeUnit.SECONDS) || cameraDevice == null) {
                    return false;
                }
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Clears the field after closing, so repeated calls close the device at most once.
     */
    public void closeCamera() {
        if (this.cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }
}
