// Stand-in for the UVC camera library's CameraViewInterface (not served by any registry).
package com.serenegiant.usb.widget;

import android.view.Surface;

public interface CameraViewInterface {
    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }

    void setCallback(Callback callback);
}
