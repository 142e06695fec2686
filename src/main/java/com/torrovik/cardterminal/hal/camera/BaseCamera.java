/*
 * Defines the camera contract: callers supply a view and a frame processor, then open and close
 * the device, while the processor receives configuration sizes, a preview-size cue and raw frame
 * bytes.
 */
package com.torrovik.cardterminal.hal.camera;

import android.view.View;

import com.torrovik.cardterminal.hal.exception.camera.OpenCameraFailException;

public abstract class BaseCamera {
  public interface BaseFrameProcessor {
    void onSetPreviewSize();
    void onConfigureCamera(int width, int height);
    void onProgressFrame(byte[] yuvData);
  }

  public abstract void setCameraView(View cameraView);
  public abstract void setBaseFrameProcessor(BaseFrameProcessor frameProcessor);
  public abstract void open() throws OpenCameraFailException;
  public abstract void close();
}
