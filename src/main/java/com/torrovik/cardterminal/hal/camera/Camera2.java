/*
 * Opens the Camera2 device whose ID matches the requested side and resizes its preview view. The
 * constructor picks ID "0" for BACK or "1" for FRONT and wraps it in a CameraService. open starts
 * a handler thread, passes its handler to CameraManager.openCamera, and blocks on a latch that the
 * device callbacks release. startCapture opens the device, reports a fixed 640x480 to the frame
 * processor, then asks it to size the preview after the next layout. close stops the thread and
 * then releases the device.
 */
package com.torrovik.cardterminal.hal.camera;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.torrovik.cardterminal.hal.exception.camera.CameraNotFoundException;
import com.torrovik.cardterminal.hal.exception.camera.OpenCameraFailException;
import com.torrovik.utils.logger.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Camera2 extends BaseCamera {
  private static final String TAG = Camera2.class.getCanonicalName();
  /**
   * Only these two IDs are matched; when no listed ID equals the one for the requested type,
   * cameraService stays null and open throws.
   */
  public static final String CAMERA_BACK = "0";
  public static final String CAMERA_FRONT = "1";

  private CameraService cameraService;
  private CameraManager cameraManager;
  private CameraSettings cameraSettings;
  private HandlerThread backgroundThread;
  private Handler backgroundHandler = null;
  private int cameraId = -1;

  private View cameraView;
  private BaseFrameProcessor frameProcessor;

  /**
   * Non-static so openCamera reads the outer backgroundHandler at call time; open starts the
   * thread first so the device callbacks run on it.
   */
  public class CameraService {
    private CameraDevice cameraDevice = null;
    private CameraManager cameraManager;
    private String cameraID;
    /**
     * Renewed by each openCamera call, so every open waits for its own callback.
     */
    private CountDownLatch cameraLatch = new CountDownLatch(1);

    public CameraService(CameraManager cameraManager, String cameraID) {
      this.cameraManager = cameraManager;
      this.cameraID = cameraID;
    }

    private CameraDevice.StateCallback cameraCallback = new CameraDevice.StateCallback() {
      public void onOpened(CameraDevice openedCameraDevice) {
        cameraDevice = openedCameraDevice;
        cameraLatch.countDown();
      }

      // Does not count down the latch, so a disconnect before onOpened leaves openCamera waiting
      // for the full timeout and then returning false.
      public void onDisconnected(CameraDevice openedCameraDevice) {
        openedCameraDevice.close();
        cameraDevice = null;
      }

      // Counting down here ends the wait early; isOpen then reports false because the device was
      // cleared.
      public void onError(CameraDevice camera, int error) {
        camera.close();
        cameraDevice = null;
        cameraLatch.countDown();
      }
    };

    @SuppressLint("MissingPermission")
    public boolean openCamera() {
      try {
        cameraLatch = new CountDownLatch(1);
        cameraManager.openCamera(cameraID, cameraCallback, backgroundHandler);
        // Waits up to 5 seconds for onOpened or onError; true only when the device is open.
        cameraLatch.await(5, TimeUnit.SECONDS);
        return isOpen();
      } catch (CameraAccessException e) {
      } catch (InterruptedException e) {
      }
      // failure is reported only through the return value
      return false;
    }

    public boolean isOpen() {
      return cameraDevice != null;
    }

    public void closeCamera() {
      if (cameraDevice != null) {
        cameraDevice.close();
        cameraDevice = null;
      }
    }
  }

  public Camera2(CameraManager cameraManager, CameraSettings cameraSettings) {
    this.cameraManager = cameraManager;
    this.cameraSettings = cameraSettings;
    // A failure to query the camera list is logged rather than thrown, leaving cameraService null
    // so a later open fails.
    try {
      for (String camID : cameraManager.getCameraIdList()) {
        switch (this.cameraSettings.getType()) {
          case BACK:
            if (camID.equals(CAMERA_BACK)) {
              this.cameraId = Integer.parseInt(camID);
              this.cameraService = new CameraService(cameraManager, camID);
            }
            break;
          case FRONT:
            if (camID.equals(CAMERA_FRONT)) {
              this.cameraId = Integer.parseInt(camID);
              this.cameraService = new CameraService(cameraManager, camID);
            }
            break;
          default:
            throw new CameraNotFoundException("Camera not found");
        }
      }
    } catch (CameraAccessException e) {
      Logger.instance().e(TAG, Log.getStackTraceString(e));
    } catch (CameraNotFoundException e) {
      Logger.instance().e(TAG, Log.getStackTraceString(e));
    }
  }

  /**
   * Always reports 640x480; a RuntimeException from the processor, including a
   * NullPointerException when none was set, is printed and swallowed.
   */
  private void configureCamera() {
    try {
      frameProcessor.onConfigureCamera(640, 480);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  private void startBackgroundThread() {
    // The guard makes repeated open calls reuse one thread and handler.
    if (backgroundHandler == null && backgroundThread == null) {
      backgroundThread = new HandlerThread("CameraBackground");
      backgroundThread.start();
      backgroundHandler = new Handler(backgroundThread.getLooper());
    }
  }

  /**
   * Joining means no callback runs on the old thread after this returns; if the join is
   * interrupted, both fields stay set and the next start reuses them.
   */
  private void stopBackgroundThread() {
    if (backgroundThread != null && backgroundHandler != null) {
      backgroundThread.quitSafely();
      try {
        backgroundThread.join();
        backgroundThread = null;
        backgroundHandler = null;
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public void setCameraView(View cameraView) {
    this.cameraView = cameraView;
  }

  public void setBaseFrameProcessor(BaseFrameProcessor frameProcessor) {
    this.frameProcessor = frameProcessor;
  }

  /**
   * Skips reopening when the device is already open; otherwise the calling thread blocks up to
   * five seconds inside openCamera.
   */
  public void open() throws OpenCameraFailException {
    if (this.cameraService == null) {
      throw new OpenCameraFailException("Couldn't open the camera");
    }
    if (!this.cameraService.isOpen()) {
      startBackgroundThread();
      if (!this.cameraService.openCamera()) {
        throw new OpenCameraFailException("Couldn't open the camera");
      }
    }
  }

  public void close() {
    stopBackgroundThread();
    this.cameraService.closeCamera();
  }

  /**
   * Requires setCameraView and setBaseFrameProcessor beforehand; the listener removes itself, so
   * onSetPreviewSize runs once, after the next layout pass, when the view has measured sizes.
   */
  public void startCapture() throws OpenCameraFailException {
    open();
    configureCamera();
    cameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        cameraView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        frameProcessor.onSetPreviewSize();
      }
    });
  }

  /**
   * Scales the preview rectangle, oriented to match the view's longer side, until it covers the
   * measured view. For a 1080x1920 view and a 640x480 preview, viewRect is 480x640; START fitting
   * scales by min(480/1080, 640/1920)=1/3, the inverse scales by 3, and the view becomes
   * 1440x1920.
   */
  public void setPreviewSize(float previewWidth, float previewHeight) {
    int measuredWidth = cameraView.getMeasuredWidth();
    int measuredHeight = cameraView.getMeasuredHeight();

    boolean isMeasureWidthIsLarger = measuredWidth > measuredHeight;

    RectF bufferRect = new RectF();
    RectF viewRect = new RectF();
    Matrix matrix = new Matrix();

    bufferRect.set(0, 0, measuredWidth, measuredHeight);

    if (isMeasureWidthIsLarger) {
      viewRect.set(0, 0, previewWidth, previewHeight);
    } else {
      viewRect.set(0, 0, previewHeight, previewWidth);
    }

    matrix.setRectToRect(bufferRect, viewRect, Matrix.ScaleToFit.START);
    matrix.invert(matrix);
    matrix.mapRect(viewRect);

    ViewGroup.LayoutParams layoutParams = cameraView.getLayoutParams();

    float newWidth = viewRect.right;
    float newHeight = viewRect.bottom;

    // Writing the params only when the size differs avoids requesting another layout for an
    // unchanged size.
    if (layoutParams.width != (int) newWidth || layoutParams.height != (int) newHeight) {
      layoutParams.height = (int) newHeight;
      layoutParams.width = (int) newWidth;

      cameraView.setLayoutParams(layoutParams);
    }
  }
}
