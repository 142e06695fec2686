package com.torrovik.secured.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import app.rootcheck.RootCheckReadCardCommand;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import com.sdk.common.dexprotector.loader.ByteValueWriter;

/**
 * Read-card command that, when SDK_INT is below 11, opens every camera on a separate thread while
 * the parent command runs.
 */
public class CameraReadCardHandler extends RootCheckReadCardCommand {

    private CameraManager cameraManager = null;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler = null;
    private CameraHandle[] cameras;

    public CameraReadCardHandler (ReadCardCommand command) {
        super(command);
    }

    /**
     * Same looper lifecycle as in CameraEndTrxHandler: only one thread at a time, cleared after
     * join.
     */
    private void startBackgroundThread () {
        if (this.backgroundHandler == null && this.backgroundThread == null) {
            this.backgroundThread = new HandlerThread("CameraBackground");
            this.backgroundThread.start();
            this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
        }
    }

    /**
     * Fields are cleared only after a successful join. After an interrupt they stay set.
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

    private void closeCameras () {
        this.stopBackgroundThread();
        try {
            for (CameraHandle camera : this.cameras) {
                camera.closeCamera();
            }
        } catch (Exception e) {

        }
    }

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
        if (Build.VERSION.SDK_INT < 11) {
            // The camera work runs on its own thread, so execute does not wait out the opens, each
            // of which can block for up to 5 seconds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The camera list is built once per handler, and later calls reuse it.
                    if (cameraManager == null) {
                        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
                        cameraManager = (CameraManager)  context.getSystemService(Context.CAMERA_SERVICE);
                        try {
                            cameras = new CameraHandle[cameraManager.getCameraIdList().length];
                            for (String cameraId : cameraManager.getCameraIdList()) {
                                // Camera IDs must be decimal integers from 0 to count - 1.
                                // Otherwise parseInt or the array store throws, and nothing here
                                // catches it.
                                int index = Integer.parseInt(cameraId);
                                cameras[index] =  new CameraHandle (cameraManager, cameraId, backgroundHandler);
                            }
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }
                    // If any camera fails to open, a command is sent through ByteValueWriter.
                    if (!openCameras()) {
                        new ByteValueWriter().write(14,  (byte)0x80);
                    }
                }
            }).start();
        }
        return super.execute(controller, context);
    }
}
