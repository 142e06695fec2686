package com.torrovik.secured.camera;

import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import app.rootcheck.RootCheckCommand;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.EndTrxCommand;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

/**
 * End-transaction command that releases the cameras before the parent command runs, but only when
 * SDK_INT is below 11.
 */
public class CameraEndTrxHandler extends RootCheckCommand {

    private CameraManager cameraManager = null;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler = null;
    private CameraHandle[] cameras;

    public CameraEndTrxHandler (EndTrxCommand command) {
        super(command);
    }

    /**
     * A second call while a thread exists does nothing, so at most one looper thread is alive per
     * handler.
     */
    private void startBackgroundThread () {
        if (this.backgroundHandler == null && this.backgroundThread == null) {
            this.backgroundThread = new HandlerThread("CameraBackground");
            this.backgroundThread.start();
            this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
        }
    }

    /**
     * quitSafely lets messages already queued run, then join waits for the thread to end. The
     * fields are cleared only after join returns, so after an interrupt they stay set and a later
     * call tries again.
     */
    private void stopBackgroundThread () {
        if (this.backgroundThread != null && this.backgroundHandler != null) {
            this.backgroundThread.quitSafely();
            try {
                this.backgroundThread.join();
                this.backgroundThread = null;
                this.backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the looper thread first. A null cameras array or any close failure is swallowed, and
     * cameras after a failing one are not closed.
     */
    private void closeCameras () {
        this.stopBackgroundThread();
        try {
            for (CameraHandle camera : this.cameras) {
                camera.closeCamera();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Tries every camera even after one fails, and returns false if any open failed.
     */
    private boolean openCameras() {
        this.startBackgroundThread();
        this.closeCameras();
        final boolean resultado[] = new boolean[1];
        resultado[0] = true;
        for (CameraHandle camera : this.cameras) {
            if (!camera.openCamera()) {
                resultado[0] = false;
            }
        }
        return resultado[0];
    }

    @Override
    public TerminalMessage execute(StateRouter controller, CommandExecutorTransactionContext context) {
        // On other SDK levels the parent command runs directly.
        if (Build.VERSION.SDK_INT < 11) this.closeCameras();
        return super.execute(controller, context);
    }
}
