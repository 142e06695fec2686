// Stand-in for the UVC camera helper library (not served by any registry). It keeps the helper's
// state (frame format, listeners, opened camera, preview); with no UVC driver behind it no camera
// ever opens, so it reports no preview sizes and never delivers frames.
package com.jiangdg.usbcamera;

import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.util.ArrayList;
import java.util.List;

public class UVCCameraHelper {
    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    public interface OnPreviewFrameListener {
        void onPreviewResult(byte[] frame);
    }

    private static UVCCameraHelper instance;

    private int frameFormat;
    private OnPreviewFrameListener previewFrameListener;
    private USBMonitor usbMonitor;
    private final List<Size> supportedSizes = new ArrayList<>();
    private boolean cameraOpened;
    private CameraViewInterface previewView;

    public static synchronized UVCCameraHelper getInstance() {
        if (instance == null) instance = new UVCCameraHelper();
        return instance;
    }

    public void setDefaultFrameFormat(int format) {
        this.frameFormat = format;
    }

    public void setOnPreviewFrameListener(OnPreviewFrameListener listener) {
        this.previewFrameListener = listener;
    }

    public List<Size> getSupportedPreviewSizes() {
        return new ArrayList<>(supportedSizes);
    }

    /**
     * Asks to open the camera at the given index of the monitor's device list; without a monitor or
     * a device there is nothing to open.
     */
    public void requestPermission(int index) {
        if (usbMonitor == null) return;
        List<UsbDevice> devices = usbMonitor.getDeviceList();
        if (index < 0 || index >= devices.size()) return;
    }

    public void closeCamera() {
        cameraOpened = false;
        previewView = null;
        supportedSizes.clear();
    }

    public USBMonitor getUSBMonitor() {
        return usbMonitor;
    }

    public boolean isCameraOpened() {
        return cameraOpened;
    }

    public void startPreview(CameraViewInterface view) {
        if (cameraOpened) previewView = view;
    }

    public void stopPreview() {
        previewView = null;
    }
}
