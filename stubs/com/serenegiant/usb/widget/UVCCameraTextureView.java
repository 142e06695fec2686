// Stand-in for the UVC camera library's UVCCameraTextureView (not served by any registry): a
// TextureView that reports its surface to the CameraViewInterface callback.
package com.serenegiant.usb.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class UVCCameraTextureView extends TextureView implements CameraViewInterface, TextureView.SurfaceTextureListener {
    private Callback callback;
    private Surface surface;

    public UVCCameraTextureView(Context context) {
        this(context, null);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Surface getSurface() {
        return surface;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (callback != null) callback.onSurfaceCreated(this, surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (callback != null) callback.onSurfaceChanged(this, surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (callback != null) callback.onSurfaceDestroy(this, surface);
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
