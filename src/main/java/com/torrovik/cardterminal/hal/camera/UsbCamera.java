/*
 * Drives a UVC USB camera through the UVCCameraHelper singleton and forwards its preview frames to
 * the frame processor. open asks the helper for device permission once per open/close cycle, and
 * surface callbacks from the view start and stop preview while the camera is open. The first
 * delivered frame triggers one-time setup: the largest supported size within 640x480 goes to
 * onConfigureCamera, and a layout listener later calls onSetPreviewSize. Every frame, including
 * the first, then goes to onProgressFrame. setCameraView and setBaseFrameProcessor must run before
 * frames arrive, because the frame path uses both.
 */
package com.torrovik.cardterminal.hal.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.torrovik.utils.logger.Logger;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.util.ArrayList;
import java.util.List;

public class UsbCamera extends BaseCamera implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback {
  private final static String TAG = UsbCamera.class.getCanonicalName();
  /**
   * These are upper bounds for preview size selection, not a fixed size.
   */
  public static final int PREVIEW_WIDTH = 640;
  public static final int PREVIEW_HEIGHT = 480;

  private UVCCameraTextureView cameraView;
  private UVCCameraHelper cameraHelper;
  private CameraViewInterface mUVCCameraView;
  private CameraSettings cameraSettings;
  private boolean cameraSizeWasInit = false;
  /**
   * isRequest blocks repeated permission requests until close; isPreview keeps preview start and
   * stop from repeating.
   */
  private boolean isRequest, isPreview;

  private BaseFrameProcessor frameProcessor;

  public UsbCamera(Context context, CameraSettings cameraSettings) {
    this.cameraSettings = cameraSettings;
    cameraHelper = UVCCameraHelper.getInstance();
    cameraHelper.setDefaultFrameFormat(1);
    // Setup runs before the first frame is passed on, so the processor is configured before it
    // sees frame data; cameraSizeWasInit keeps it from running again.
    cameraHelper.setOnPreviewFrameListener(frame -> {
      if (!cameraSizeWasInit) {
        startCapture();
        cameraSizeWasInit = true;
      }
      frameProcessor.onProgressFrame(frame);
    });
  }

  private void startCapture() {
    configureCamera();
    cameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        cameraView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        frameProcessor.onSetPreviewSize();
      }
    });
  }

  private void configureCamera() {
    try {
      final Size previewSize = getBestPreviewSize();
      frameProcessor.onConfigureCamera(previewSize.width, previewSize.height);
    } catch (RuntimeException e) {
      Logger.instance().e(TAG, Log.getStackTraceString(e));
    }
  }

  /**
   * Keeps sizes within 640x480 and replaces the best only with one at least as large in both
   * dimensions, so the result depends on list order. From [320x240, 640x480, 1280x720, 352x288],
   * 1280x720 is filtered out and 640x480 wins. With no size in bounds, get(0) throws
   * IndexOutOfBoundsException, which configureCamera logs, and onConfigureCamera is skipped.
   */
  private Size getBestPreviewSize() {
    final List<Size> sizeList = cameraHelper.getSupportedPreviewSizes();
    final List<Size> convenientSize = new ArrayList<>();
    for (final Size size : sizeList) {
      if (size.width <= PREVIEW_WIDTH && size.height <= PREVIEW_HEIGHT) {
        convenientSize.add(size);
      }
    }
    Size bestSize = convenientSize.get(0);
    for (int i = 1; i < convenientSize.size(); i++) {
      final Size currentSize = convenientSize.get(i);
      if (currentSize.width >= bestSize.width && currentSize.height >= bestSize.height) {
        bestSize = currentSize;
      }
    }
    return bestSize;
  }

  @Override
  public void setCameraView(View cameraView) {
    // The view must be a UVCCameraTextureView, otherwise this cast throws ClassCastException.
    this.cameraView = (UVCCameraTextureView) cameraView;
    this.cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Scales the width by display height over measured height, keeping the aspect ratio for a
        // view stretched to screen height: a 1280x960 view on a 1920-pixel-high display gets width
        // 2560. Height is left as WRAP_CONTENT and the view is centered.
        final float heightRatio = (float) v.getContext().getResources().getDisplayMetrics().heightPixels / (float) v.getMeasuredHeight();
        final int cameraViewWidth = (int) ((float) v.getMeasuredWidth() * heightRatio);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cameraViewWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        UsbCamera.this.cameraView.setLayoutParams(lp);
      }
    });

    mUVCCameraView = this.cameraView;
    // Registers this object for surface events, which start and stop the preview.
    mUVCCameraView.setCallback(this);
  }

  @Override
  public void setBaseFrameProcessor(BaseFrameProcessor frameProcessor) {
    this.frameProcessor = frameProcessor;
  }

  @Override
  public void open() {
    if (!isRequest) {
      isRequest = true;
      if (cameraHelper != null) {
        cameraHelper.requestPermission(0);
      }
    }
  }

  @Override
  public void close() {
    // Clearing isRequest lets the next open ask for permission again.
    isRequest = false;
    cameraHelper.closeCamera();
  }

  public USBMonitor getUSBMonitor() {
    return cameraHelper.getUSBMonitor();
  }

  @Override
  public void onDialogResult(boolean canceled) {

  }

  private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {
    @Override
    public void onAttachDev(UsbDevice device) {
      Logger.instance().d(UsbCamera.TAG,"Camera Attached");
      // request open permission
      if (!isRequest) {
        isRequest = true;
        if (cameraHelper != null) {
          cameraHelper.requestPermission(0);
        }
      }
    }

    @Override
    public void onDettachDev(UsbDevice device) {
      Logger.instance().d(UsbCamera.TAG,"Camera Detached");
      // close camera
      if (isRequest) {
        isRequest = false;
        cameraHelper.closeCamera();
      }
    }

    @Override
    public void onConnectDev(UsbDevice device, boolean isConnected) {
      isPreview = isConnected;
    }

    @Override
    public void onDisConnectDev(UsbDevice device) {
    }
  };

  @Override
  public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
    if (!isPreview && cameraHelper.isCameraOpened()) {
      cameraHelper.startPreview(mUVCCameraView);
      isPreview = true;
    }
  }

  @Override
  public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

  }

  @Override
  public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
    if (isPreview && cameraHelper.isCameraOpened()) {
      cameraHelper.stopPreview();
      isPreview = false;
    }
  }

  /**
   * Resizes the view so the preview rectangle, oriented to the view's longer side, covers it at
   * the preview's aspect ratio. For a 1920x1080 view and a 640x480 preview, START fitting scales
   * by min(640/1920, 480/1080)=1/3, the inverse scales by 3, and the view becomes 1920x1440.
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

    if (layoutParams.width != (int) newWidth || layoutParams.height != (int) newHeight) {
      layoutParams.height = (int) newHeight;
      layoutParams.width = (int) newWidth;

      cameraView.setLayoutParams(layoutParams);
    }
  }
}
