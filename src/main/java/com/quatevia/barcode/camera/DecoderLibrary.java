package com.quatevia.barcode.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.quatevia.barcode.DecodeEngine;
import com.quatevia.barcode.DeviceLicenseManager;
import com.quatevia.barcode.SaveMode;
import com.quatevia.barcode.SymbologyData;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Singleton front end for camera preview and barcode decoding. Public calls go to the Camera1
 * controller. Camera open and release run on the CameraBackground thread, decoding on
 * DoDocodeBackground, decode time limits on timeOutThread and preview image saving on
 * ImageBackground.
 */
public class DecoderLibrary {
    private long timeOutWaitingClose = 5000;      // Waiting timeOut for the CameraDevice closing when opening it
    private long timeOutWaitingFor1920x1080 = 100;
    private long timeOutWaitingForOtherResolution = 50;
    private long timeOutWaitingOpen = 1500;       // Waiting timeOut for the CameraDevice is opening
    private long circleAutoFocusTime = 500 ;        // The time interval when the circleAutoFocus()
    private long timeOutForkill = 500;             // How long a decode may run before the decode engine is killed
    private long openCameraTime = 0;             //To calculate the time of the camera opened.
    private Context cxt;
    private CameraType mCameraType;
    private boolean mSurfaceCreated;
    private DecoderLibraryCallBack previewFrameCallBack;
    private CameraController cameraManagerInterface;
    private boolean preview;
    private SurfaceTexture surfaceTexture;
    private boolean cameraPreviewOn;
    private boolean mPreviewStarted;
    private boolean torchOn;
    private Handler autoFocusHandler;
    private FocusMode mFocusMode;
    private SaveMode saveMode;
    private SurfaceHolder surfaceHolder;

    private final byte[] preivewBuf = new byte[3072000];
    private Object obj = new Object();
    private static DecoderLibrary decoderLibrary;


    private Resolution mResolution;
    private Handler mBackgroundHandler;

    private HandlerThread mImageBackgroundThread;
    private Handler mImageBackgroundHandler;
    private HandlerThread mTimeOutBackgroudThread;
    private Handler mTimeOutBackgroundHandler;

    private HandlerThread mDecodeBackgroundThread;
    private Handler mDecodeBackgroundHandler;
    private ConditionVariable mConditionVariable;
    private Handler mRequestLayoutHandler;
    private boolean syncOn;



    /**
     * the description of CameraType, the camera facing to use
     */
    public enum CameraType {
        /** Represent the rear facing camera on a device*/
        BackFacing,

        /** Represents the front facing camera on a device*/
        FrontFacing
    }

    /**
     * This interface is used to define a receiver that receives decoded data
     *
     */
    public interface DecoderLibraryCallBack
    {
        /**
         * Receives decode data from Decode Library
         *
         * @param receivedData  decode data that received
         */
        void receivedDecodedData(SymbologyData receivedData);
    }

    /**
     * the description of the FocusMode, the focus mode of the camera
     */
    public enum FocusMode{
        FOCUS_CONTINUOUS_VIDEO,
        FOCUS_CONTINUOUS_PICTURE,
        FOCUS_MODE_INFINITY,
        FOCUS_MODE_MACRO,
        FOCUS_MODE_FIXED,
        FOCUS_AUTO,
    }

    /**
     *  the description of the Resolution, set different resolutions to preview
     */
    public enum Resolution {

        /**
         * 1920x1080 pixels resolution
         */
        Resolution_1920x1080,
        /**
         * 1280x720 pixels resolution
         */
        Resolution_1280x720,
        /**
         * 640x480 pixels resolution
         */
        Resolution_640x480,
        /**
         * 1208x800 resolution
         */
        Resolution_1208x800,
        /**
         * 1280x800 resolution
         */
        Resolution_1280x800,

        /**
         * 4160x3120 resolution
         */
        Resolution_4160x3120,

        Resolution_352x288,
    }

    public static class PreviewSize {
        /**
         * width and height are static. Every PreviewSize built, including those in setResolution
         * and getPreviewSize2, overwrites the values that applyResolution, onMeasure and the
         * decode and save tasks read.
         */
        public static int width;
        public static int height;
       public PreviewSize(int _width, int _height) {
           width = _width;
           height = _height;

       }

        public boolean equals(final Object other) {
            if (other == null) {
                return false;
            }
            if (other instanceof PreviewSize) {
                final PreviewSize size = (PreviewSize) other;
                return (width == size.width && height == size.height);
            }
            return false;
        }

        public String toString() {
            return (String.valueOf(width) + "x" + String.valueOf(height));
        }
    }

    private void backgroundHandler(Runnable runnable){
        if (mBackgroundHandler != null) {
            CameraLogger.debug("DL","this.mBackgroundHandler.post(runnable):"+runnable);
            mBackgroundHandler.post(runnable);
        }else{
            CameraLogger.debug("DL","mBackgroundHandler is null!");
        }
    }

    private void cameraBackgroundHandler(Runnable runnable){
        if(mCameraBackgroundHandler != null){
            CameraLogger.debug("DL","this.mCameraBackgroundHandler.post(runnable):"+runnable);
            mCameraBackgroundHandler.post(runnable);
        }else{
            CameraLogger.debug("DL","mCameraBackgroundHandler is null!");
        }
    }

    /**
     * Start the preview if it was requested but has not been started yet.
     */
    private void isStartCameraPreview(){
        CameraLogger.debug("DL","this.cameraPreviewOn:"+cameraPreviewOn+
                " this.mPreviewStarted:"+ mPreviewStarted);
        if(cameraPreviewOn && !mPreviewStarted){
            startCameraPreview();
        }
    }

    /**
     * Store the preview size that belongs to the given resolution
     *
     * @param resolution the resolution to translate
     * @return the preview size of the resolution
     */
    private PreviewSize setResolution(Resolution resolution) {
        switch (resolution) {
            case Resolution_1920x1080:
                return new PreviewSize(1920, 1080);
            case Resolution_1280x720:
                return new PreviewSize(1280, 720);
            case Resolution_640x480:
                return new PreviewSize(640, 480);
            case Resolution_352x288:
                return new PreviewSize(352, 288);
            case Resolution_1208x800:
                return new PreviewSize(1208, 800);
            case Resolution_1280x800:
                return new PreviewSize(1280, 800);
            case Resolution_4160x3120:
                return new PreviewSize(4160, 3120);
            default:
                CameraLogger.debug("DL", "Unknown value for resolution:" + resolution);
                return new PreviewSize(0, 0);
        }
    }

    private interface CameraController {

        /**
         * get the View of the PreView
         *
         * @return the View of the PreView
         */
         View getPreview();

        /**
         * set the zoom value to the camera
         *
         * @param value the zoom value that set
         */
         void setZoom(int value);

        /**
         * apply the preview resolution to the camera
         *
         * @param resolution the preview resolution that set
         */
         void applyResolution(Resolution resolution);

        /**
         * set the camera param to the camera
         *
         * @param key the key of the camera param
         * @param value the value of the camera param
         */
         void setCameraParam2(String key, String value);

        /**
         * turn on or off the Torch
         *
         * @param torchOn if torchOn is true, turn on the Torch else turn off
         */
         void switchTorch2(boolean torchOn);

        /**
         * set camera focus mode to camera
         *
         * @param mode the camera focus mode that set
         * @return either is the camera support this focus mode; if it's support, set true else false
         */
         boolean setFocusMode2(FocusMode mode);

        /**
         * Schedule a repeated auto focus
         */
        void scheduleAutoFocus();

        /**
         * set the exposure compensation to the camera
         *
         * @param exposureValue the exposure value that set
         */
         void setExposureCompensation2(int exposureValue);

        /**
         * release the camera
         *
         * @param synchronous release on the calling thread if true, else on the camera background thread
         */
         void releaseCamera2(boolean synchronous);

        /**
         * set the CameraType to camera
         *
         * @param cameraType the camera CameraType that set
         * @return if the camera support this CameraType , set it and return true else false
         */
         boolean setCameraType2(CameraType cameraType);

        /**
         * stop the Preview, synchronously or on the camera background thread
         */
         void stopCameraPreview2(boolean syncOn);


        /**
         * start the Preview
         */
         void startCameraPreview2();

        /**
         * get the maximum zoom value of the camera
         *
         * @return the maximum zoom value
         */
         int getMaxZoom2();

        /**
         * Start barcode decode
         */
        void startDecoding2();

        /**
         * Stop barcode and image decode
         */
        void stopDecoding2();

        /**
         * Open the camera
         */
        boolean openCamera2();
    }

    /**
     * Private Constructor, use sharedObject(Context) to get the instance
     */
    private DecoderLibrary(Context cxt){
        this.cxt = cxt;
        syncOn = false;
        mResolution = Resolution.Resolution_640x480;
         mConditionVariable = new ConditionVariable(true);

        mCameraType = CameraType.BackFacing;
        cameraPreviewOn = false;
        mPreviewStarted = false;
        torchOn = false;
        mFocusMode = FocusMode.FOCUS_CONTINUOUS_VIDEO;
        preview = false;
        surfaceTexture = new SurfaceTexture(10);

        mBackgroundHandler = new Handler(Looper.getMainLooper());

        mRequestLayoutHandler = new Handler(Looper.getMainLooper());
        // Handler() binds to the calling thread's Looper, so the first sharedObject call must come
        // from a thread that has one, such as the main thread. Otherwise the Handler constructor
        // throws.
        autoFocusHandler = new Handler();
        startBackgroundThread();
        startTimeoutThread();
        startImageThread();
        //create the camera controller
        cameraManagerInterface = new Camera1();
        saveMode = SaveMode.NOTSAVE;
    }

    public static DecoderLibrary sharedObject(final Context cxt) {

        // Created lazily and without synchronization. The Context from the first call is kept, and
        // later ones are ignored until closeSharedObject clears the instance.
        if(decoderLibrary == null) {
            decoderLibrary = new DecoderLibrary(cxt);
        }

        return decoderLibrary;
    }

    private void sharedObject() {

        if (decoderLibrary == null)
            CameraLogger.debug("DL", "Shared object has already been closed!");
    }

    /**
     * Start the background thread
     */
    public void startBackgroundThread() {


        synchronized (this) {
            CameraLogger.debug("DL", "startBackgroundThread()");

                // The camera thread is the marker. When it exists, the method returns without
                // checking the decode thread.
                if (mCameraBackgroundThread != null) {

                    CameraLogger.debug("DL", "Background thread already started!");
                    return;
                }
                mCameraBackgroundThread = new HandlerThread("CameraBackground",Process.THREAD_PRIORITY_BACKGROUND);
                mCameraBackgroundThread.start();
                mCameraBackgroundHandler = new Handler(mCameraBackgroundThread.getLooper());
                CameraLogger.debug("DL", "startDecodeBackgroundThread()");
            if(mDecodeBackgroundThread == null) {
                mDecodeBackgroundThread = new HandlerThread("DoDocodeBackground",Process.THREAD_PRIORITY_BACKGROUND);
                mDecodeBackgroundThread.start();
                mDecodeBackgroundHandler = new Handler(mDecodeBackgroundThread.getLooper());
            }else{
                CameraLogger.debug("DL", "The Decode thread already started!");
            }
        }
    }

    /**
     * Start the image saving thread
     */
    public void startImageThread() {


        synchronized (this) {
            CameraLogger.debug("DL", "startImageThread()");

            if (mImageBackgroundThread != null) {

                CameraLogger.debug("DL", "save Image thread already started!");
                return;
            }
            mImageBackgroundThread = new HandlerThread("ImageBackground",Process.THREAD_PRIORITY_BACKGROUND);
            mImageBackgroundThread.start();
            mImageBackgroundHandler = new Handler(mImageBackgroundThread.getLooper());

        }
    }



    /**
     * Start the timeout thread
     */
    public void startTimeoutThread() {


        synchronized (this) {
            if (mTimeOutBackgroudThread != null) {

                CameraLogger.debug("DL", "time out thread already started!");
                return;
            }
            mTimeOutBackgroudThread = new HandlerThread("timeOutThread",Process.THREAD_PRIORITY_BACKGROUND);
            mTimeOutBackgroudThread.start();
            mTimeOutBackgroundHandler = new Handler(mTimeOutBackgroudThread.getLooper());
        }
    }

    private HandlerThread mCameraBackgroundThread;
    private Handler mCameraBackgroundHandler;

    /**
     * Controller for the android.hardware.Camera API. cameraLock guards the camera object during
     * open, stop, release and focus changes. decodeLock only carries the end-of-decode signal to
     * DecodeTimeoutTask.
     */
    public class Camera1 implements Camera.PreviewCallback, CameraController {
        private Camera camera;
        private CameraPreview cameraPreview;
        private int cameraId;
        private List supportedFlashModes;
        private List supportedFocusModes;
        private boolean focusSupported = true;
        private int frameCount = 0;
        private final Object cameraLock = new Object();
        private final Object decodeLock = new Object();
        private boolean decodeFinished = true;

        private Camera1() {
        }

        @Override
        public View getPreview() {

            if (cameraPreview == null) {
                cameraPreview = new CameraPreview(cxt);
            }
            return cameraPreview;
        }

        Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(DecoderLibrary.this, this);
        private boolean autoFocusing = false;

        @Override
        public void setZoom(int value) {

            CameraLogger.debug("DL.Camera1", "setZoomValue(" + value + ")");

            if (camera != null) {

                try {

                    Camera.Parameters p = camera.getParameters();

                    // check if we support and set zoom
                    if (p.isZoomSupported())
                        p.setZoom(value);
                    // Parameters are written back even when zoom is unsupported. A value outside
                    // 0..getMaxZoom makes setParameters throw a RuntimeException, which is caught
                    // below.
                    camera.setParameters(p);
                } catch (RuntimeException e1) {

                    CameraLogger.debug("DL.Camera1", "Could not set zoom value to " + value + ":" + e1);
                }
            }
        }

        /**
         * set Preview Resolution
         *
         * @param resolution the resolution to set
         */
        @Override
        public void applyResolution(Resolution resolution) {

            CameraLogger.debug("DL.Camera1", "setDecoderResolution(" + resolution + ")");
            // Stored even when the camera is closed. openCameraSynchronous2 applies it on the next
            // open.
            mResolution = resolution;
            if (camera != null) {

                Camera.Parameters p;

                try {

                    // The returned object is not kept. The call is made for its effect on the
                    // static PreviewSize width and height used below.
                    setResolution(resolution);

                    PreviewSizeSetter.apply(camera, PreviewSize.width, PreviewSize.height);

                    p = camera.getParameters();


                    CameraLogger.debug("DL.Camera1", "p.setPreviewSize(" + PreviewSize.width
                            + ", " + PreviewSize.height + ")");

                    // set preview Resolution

                    p.setPreviewSize(PreviewSize.width, PreviewSize.height);
                    camera.setParameters(p);
                } catch (Exception e) {

                    CameraLogger.debug("DL.Camera1", "setDecoderResolution(" + resolution + "):" + e);
                    // Keep the static size in step with the preview size the camera actually uses.
                    try {
                        Camera.Size size = camera.getParameters().getPreviewSize();
                        new PreviewSize(size.width, size.height);
                    } catch (Exception e2) {
                        CameraLogger.debug("DL.Camera1", "Could not read preview size: " + e2);
                    }
                    return;
                }

                // A separate try, so a rejected picture size leaves the preview size already set.
                try {

                    // match the image Resolution to the preview Resolution

                    p.setPictureSize(PreviewSize.width, PreviewSize.height);
                    camera.setParameters(p);
                } catch (Exception e) {

                    CameraLogger.debug("DL.Camera1", "Could not set picture size to match preview size: " + e);
                }
            }
        }

        /**
         * Set camera param
         *
         * @param key the key of the camera param to set
         * @param value the value of the camera param to set
         */
        @Override
        public void setCameraParam2(String key, String value) {

            CameraLogger.debug("DL.Camera1", "setCameraParam(" + key + "," + value + ")");

            if (camera != null) {

                try {

                    Camera.Parameters p = camera.getParameters();

                    // set the param
                    p.set(key, value);

                    camera.setParameters(p);
                } catch (RuntimeException e1) {

                    CameraLogger.debug("DL.Camera1", "Could not set camera param to " + key + "," + value + ":" + e1);
                }
            }
        }

        /**
         * Turn on or off the Torch
         *
         * @param torchOn to turn on or off the Torch
         */
        @Override
        public void switchTorch2(boolean torchOn) {
            setTorch2(torchOn);
        }

        /**
         * Set the CameraType
         * @param cameraType the CameraType to set
         *
         * @return if the camera position can switch, return true else false
         */
        @Override
        public boolean setCameraType2(CameraType cameraType) {
            /**
             * Here we should check the camera has the CameraType we set.
             */
            if (hasCamera(cameraType)) {
                boolean wasOn = cameraPreviewOn || mPreviewStarted;
                boolean wasOpen = camera != null;

                // Same facing: nothing is reopened.
                if (mCameraType == cameraType) {
                    mCameraType = cameraType;
                    return true;
                }

                // The old device is stopped and released on this thread, so the reopen below
                // starts with it freed. If the preview was not running, stopCameraPreview2 does
                // not release and releaseCamera2 does. Otherwise releaseCamera2 finds camera null
                // and only reopens the condition variable.
                if (wasOpen) {

                    stopCameraPreview2(true);
                    releaseCamera2(true);

                }

                mCameraType = cameraType;
                // The cached modes belong to the old device. openCameraSynchronous2 reads them
                // again.
                supportedFocusModes = null;
                supportedFlashModes = null;

                // A closed camera stays closed, and the new facing is used on the next open.
                if (wasOpen) {

                    if (!openCamera2()) {
                        return false;
                    }

                    if (wasOn) {
                        startCameraPreview2();
                    }
                }

                return true;
            }

            return false;
        }

        /**
         * Set the focus mode
         *
         * @param focusMode FocusMode
         *
         * @return if the camera support current focus mode, see FocusMode , return true else false
         */
        public boolean setFocus2(final FocusMode focusMode) {

            CameraLogger.debug("DL.Camera1", "setFocus(" + focusMode + ")");

            // Opens the camera if needed so supportedFocusModes is filled. If it is still null,
            // the contains call throws and the catch below leads to false.
            if (cameraManagerInterface.openCamera2()) {

                try {

                    // Cases without break fall through as a fallback chain: continuous video, then
                    // continuous picture, then auto, then fixed. Infinity and macro are tried
                    // alone. Only modes the camera lists in supportedFocusModes are applied.
                    switch (focusMode) {

                        case FOCUS_CONTINUOUS_VIDEO:

                            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {

                                CameraLogger.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)");

                                if (applyFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {

                                    mFocusMode = focusMode;
                                    return true;
                                }
                            }

                        case FOCUS_CONTINUOUS_PICTURE:

                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

                            CameraLogger.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");

                            if (applyFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

                                mFocusMode = focusMode;
                                return true;
                            }
                        }

                        case FOCUS_AUTO:

                            CameraLogger.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");

                            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {

                                CameraLogger.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");

                                if (applyFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)) {

                                    mFocusMode = focusMode;
                                    return true;
                                }
                            }

                        case FOCUS_MODE_FIXED:

                            CameraLogger.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_FIXED)");

                            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {

                                CameraLogger.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_FIXED)");

                                if (applyFocusMode(Camera.Parameters.FOCUS_MODE_FIXED)) {

                                    mFocusMode = focusMode;
                                    return true;

                                }
                            }

                            break;

                        case FOCUS_MODE_INFINITY:

                            CameraLogger.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_INFINITY)");

                            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {

                                CameraLogger.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_INFINITY)");

                                if (applyFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY)) {

                                    mFocusMode = focusMode;
                                    return true;

                                }
                            }

                            break;

                        case FOCUS_MODE_MACRO:

                            CameraLogger.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_MACRO)");

                            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {

                                CameraLogger.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_MACRO)");

                                if (applyFocusMode(Camera.Parameters.FOCUS_MODE_MACRO)) {

                                    mFocusMode = focusMode;
                                    return true;

                                }
                            }

                        default:
                            break;
                    }

                } catch (Exception e) {

                    CameraLogger.debug("DL.Camera1", "setFocus(" + e + ")");
                }
            }

            return false;
        }

        private boolean applyFocusMode(final String focusMode) {

            try {

                synchronized (cameraLock) {



                    Camera.Parameters p = camera.getParameters();

                    p.setFocusMode(focusMode);

                    camera.setParameters(p);


                    // For FOCUS_MODE_AUTO this starts a focus cycle right away. For other modes
                    // startAutoFocus2 skips.
                    startAutoFocus2();

                }

                return true;

            } catch (Exception e) {

                return false;
            }
        }

        /**
         * release the camera
         *
         * @param synchronous release on the calling thread if true, else on the camera background thread
         */
        @Override
        public void releaseCamera2( boolean synchronous) {
            CameraLogger.debug("DL.Camera1", "releaseCamera(synchronous " + synchronous + ")");
            // With nothing to release, the condition variable is opened so openCamera2 does not
            // wait.
            if (camera == null) {

                CameraLogger.debug("DL.Camera1", "releaseCamera(): camera already closed");
                mConditionVariable.open();
                return;
            }

            // The condition variable starts open and is closed only while a release is in flight.
            // Waiting 1 ms tells the two states apart, so a second release request returns here
            // instead of releasing the same camera twice.
            if (!mConditionVariable.block(1)) {

                CameraLogger.debug("DL.Camera1", "releaseCamera(): releaseCamera() already pending");
                return;
            }

            // Closed before the release runs or is posted, so an openCamera2 on another thread
            // waits until releaseCameraSynchronous2 opens it again after camera.release().
            mConditionVariable.close();

            if (synchronous) {

                releaseCameraSynchronous2();
            } else {
                cameraBackgroundHandler(new ReleaseCameraTask(this));
            }
        }

        /**
         * release the camera, synchronized mode
         */
        public void releaseCameraSynchronous2() {

            CameraLogger.debug("DL.Camera1", "releaseCameraSynchronous()");

            try {

                stopCameraPreviewSynchronous2();

                synchronized (cameraLock) {

                    if (camera != null) {

                        mConditionVariable.close();
                        CameraLogger.debug("DL.Camera1", "this.mCamera.setPreviewCallback(null)");
                        // Clearing the callback before release keeps frames from reaching
                        // onPreviewFrame for a released camera.
                        camera.setPreviewCallback(null);
                        CameraLogger.debug("DL.Camera1", "mCamera.release()");
                        camera.release();
                        camera = null;
                        // Reopens the condition variable so a waiting openCamera2 can proceed.
                        mConditionVariable.open();

                    } else {
                        CameraLogger.debug("DL.Camera1", "releaseCamera(): camera already closed");
                        mConditionVariable.open();
                    }
                }
            } catch (Exception e) {

                CameraLogger.debug("DL.Camera1", "Error in releaseCameraSynchronous(): " + e);
            }
        }

        /**
         * stop the preview
         *
         * @param synchronous stop on the calling thread if true, else on the camera background thread
         */
        @Override
        public void stopCameraPreview2(boolean synchronous) {

            CameraLogger.debug("DL.Camera1", "stopCameraPreview(synchronous " + synchronous + ")");

            // Clearing the request first keeps surfaceCreated from restarting the preview.
            cameraPreviewOn = false;

            if (camera != null && mPreviewStarted) {

                // Turns the hardware torch off. torchOn is kept, so the next preview start turns
                // it back on.
                setTorch2(false);
                mPreviewStarted = false;

                camera.cancelAutoFocus();
                CameraLogger.debug("DL.Camera1", "cancelled auto focus");

                try {

                    if (synchronous) {

                        stopCameraPreviewSynchronous2();

                    } else {

                        // Posted to the camera thread. releaseCamera2 below posts to the same
                        // thread, so the stop always runs before the release.
                        cameraBackgroundHandler(new StopPreviewTask(this));
                    }

                } catch (Exception e) {

                    CameraLogger.debug("DL.Camera1", "Error in stopCameraPreview(): " + e);
                }

                // Stopping the preview also releases the camera, so the next start reopens it.
                releaseCamera2(synchronous);

            } else {

                CameraLogger.debug("DL.Camera1", "stopCameraPreview(): Preview is already stopped");
            }
        }

        /**
         * stop the preview, synchronized mode
         */
        public void stopCameraPreviewSynchronous2() {

            CameraLogger.debug("DL.Camera1", "stopCameraPreviewSynchronous()");

            try {

                synchronized (cameraLock) {

                    if (camera != null) {

                        CameraLogger.debug("DL.Camera1", "this.mCamera.setPreviewCallback(null);");
                        camera.setPreviewCallback(null);

                        CameraLogger.debug("DL.Camera1", "mCamera.stopPreview()");
                        camera.stopPreview();
                        autoFocusing = false;
                        decoding = false;

                    } else {

                        CameraLogger.debug("DL.Camera1", "stopCameraPreviewSynchronous(): mCamera is null!");
                    }
                }
            } catch (Exception e) {

                CameraLogger.error("DL.Camera1", "Error in stopCameraPreviewSynchronous():", e);
            }
        }

        /**
         * Set the Flash Mode
         *
         * @param on true set FLASH_MODE_TORCH, false set FLASH_MODE_OFF
         */
        public void setTorch2(final boolean on) {

            CameraLogger.debug("DL.Camera1", "setTorch(" + on + ")");

            if (camera != null) {

                try {

                    Camera.Parameters p = camera.getParameters();

                        if (on) {

                            CameraLogger.info("DL.Camera1", "parameters.setFlashMode(FLASH_MODE_TORCH)");
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                        } else {

                            CameraLogger.info("DL.Camera1", "parameters.setFlashMode(FLASH_MODE_TORCH)");
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }

                        camera.setParameters(p);

                } catch (RuntimeException e1) {

                    CameraLogger.debug("DL.Camera1", "Could not set flash mode to " + on + ":" + e1);
                }
            }
        }

        /**
         * Start the Preview
         */
        @Override
        public void startCameraPreview2(){

                CameraLogger.debug("DL.Camera1", "startCameraPreview()");

                 // The request is recorded first. If the surface is not ready yet, surfaceCreated
                 // later calls isStartCameraPreview, which starts the preview because
                 // cameraPreviewOn is set.
                 cameraPreviewOn = true;
                decoding = false;

                if (!mPreviewStarted) {

                    try {
                        if(!openCamera2()){
                            return;
                        }

                        synchronized (cameraLock) {

                            CameraLogger.debug("DL.Camera1", "mHolder "+surfaceHolder);
                            CameraLogger.debug("DL.Camera1","mSurfaceCreated"+mSurfaceCreated);
                            if (surfaceHolder != null && mSurfaceCreated) {
                                CameraLogger.debug("DL.Camera1", "mCamera.setPreviewDisplay(mHolder)");
                                camera.setPreviewDisplay(surfaceHolder);
                            }
                            int rotation = getDisplayOrientation();
                            CameraLogger.debug("DL.Camera1", "mCamera.setDisplayOrientation(" + rotation + ")");
                            // Offscreen mode, chosen by setPreviewOn(false): frames go to the
                            // SurfaceTexture instead of the view.
                            if (preview) {
                                camera.setPreviewTexture(surfaceTexture);
                            }
                            camera.setDisplayOrientation(rotation);
                            // startPreview waits for a surface. Either the SurfaceView's surface
                            // was created, or setPreviewOn(false) marked it ready for the
                            // SurfaceTexture.
                            if(mSurfaceCreated) {
                                CameraLogger.debug("DL.Camera1", "mCamera.startPreview()");
                                camera.startPreview();
                                mPreviewStarted = true;
                                // Torch and focus are applied only once the preview runs.
                                // mPreviewStarted is set first because startAutoFocus2, reached
                                // through setFocus2, does nothing unless it is true.
                                setTorch2(torchOn);
                                focusSupported = setFocus2(mFocusMode);
                            }
                        }

                    } catch (Exception e) {

                        CameraLogger.debug("DL.Camera1", "Exception: " + e);
                    }

                } else {

                    CameraLogger.debug("DL.Camera1", "startCameraPreview() preview already started");
                }


        }

        /**
         * Call the camera AutoFocus
         */
        public void startAutoFocus2() {

                CameraLogger.debug("DL.Camera1", "startAutoFocus() mCamera=" + camera + " mFocusMode=" + mFocusMode +" mPreviewStarted="+ mPreviewStarted);
                // Only auto mode needs explicit autoFocus calls, and only while the camera is
                // previewing. Continuous modes focus by themselves.
                if (camera != null && Camera.Parameters.FOCUS_MODE_AUTO.equals(getFocusMode2()) && mPreviewStarted) {

                        try {
                            CameraLogger.debug("DL.Camera1", "mCamera.autoFocus(autoFocusCallBack)");
                            camera.autoFocus(autoFocusCallback);
                            autoFocusing = true;
                        } catch (Exception e) {
                            CameraLogger.debug("DL.Camera1", "mCamera.autoFocus(autoFocusCallback): " + e);
                        }

                } else {

                    CameraLogger.debug("DL.Camera1", "Skipping mCamera.autoFocus(autoFocusCallback)");
                }
        }

        /**
         * Open the camera
         *
         * @return return true if the camera opened else return false
         */
        @Override
        public  boolean openCamera2(){
            synchronized (this) {
                // Waits up to timeOutWaitingClose (5000 ms) for a pending release to finish. On
                // timeout it only logs and goes on to open.
                if(!mConditionVariable.block(timeOutWaitingClose)) {
                    CameraLogger.debug("DL.Camera1", "openCamera():Timeout waiting camera to close!");
                }

                if (camera != null) {
                    return true;
                }

                // Posting OpenCameraTask to this same thread and then waiting on the latch would
                // block the only thread that can run the task, so the open is done inline here.
                if (Thread.currentThread() == mCameraBackgroundThread) {
                    CameraLogger.debug("DL.Camera1", "openCamera() called on background thread!");

                    return openCameraSynchronous2();

                } else {

                    // A one-element array lets OpenCameraTask hand its result back. The latch
                    // countDown makes that write visible when await returns in time.
                    boolean[] b = new boolean[1];

                    try {
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        cameraBackgroundHandler(new OpenCameraTask(this, b, countDownLatch));

                        CameraLogger.debug("DL.Camera1", "Waiting for camera to open...");
                        // After timeOutWaitingOpen (1500 ms) await returns false without throwing.
                        // b[0] is then still false and this call reports failure, even though the
                        // task may finish the open later. In that case the next call sees camera
                        // set and returns true.
                        countDownLatch.await(timeOutWaitingOpen, TimeUnit.MILLISECONDS);
                        CameraLogger.debug("DL.Camera1","b[0]: "+ b[0]+" this.mCamera:"+camera);
                    } catch (InterruptedException e) {
                        CameraLogger.debug("DL.Camera1","Timeout waiting for camera to open");
                        return false;
                    }

                    return b[0] && camera != null;

                }
            }
        }


        /**
         * Nested Class to open the camera
         * According to Timeout by using CountDownLatch to adjust the time when using openCamera2
         */
        public class OpenCameraTask implements Runnable {

            private Camera1 owner;
            private boolean[] b;
            private CountDownLatch countDownLatch;

            OpenCameraTask(Camera1 owner, boolean[] b, CountDownLatch countDownLatch) {
                this.owner = owner;
                this.b = b;
                this.countDownLatch = countDownLatch;
            }

            @Override
            public void run() {

                CameraLogger.debug("DL.Camera1", "into run() method to open  Camera");
                long startTime = System.currentTimeMillis();
                b[0] = this.owner.openCameraSynchronous2();
                long usingTime = System.currentTimeMillis() - startTime;
                CameraLogger.debug("DL", "open camera cost " + usingTime + " ms");
                CameraLogger.debug("DL","this.b[0]: "+ b[0]+" Camera1.this.mcamera:"+this.owner.camera);
                // Recorded even when the open fails. getOpenCameraTime returns it.
                openCameraTime = System.currentTimeMillis() - startTime;
                // Counted down only after b[0] is stored, so a waiter that gets through in time
                // sees the result.
                countDownLatch.countDown();
            }
        }

        /**
         * open the first camera that matches mCameraType on the current thread
         */
        private boolean openCameraSynchronous2() {

            CameraLogger.debug("DL.Camera1", "openCameraSynchronous()");


            // Opening holds cameraLock. Stop, release and focus changes take the same lock, so
            // they cannot act on a half-set-up camera.
            synchronized (cameraLock) {

                int numberOfCameras = Camera.getNumberOfCameras();

                for (int i = 0; i < numberOfCameras && camera == null; i++) {

                    Camera.CameraInfo info = new Camera.CameraInfo();

                    Camera.getCameraInfo(i, info);

                    if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && mCameraType != CameraType.BackFacing) || (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && mCameraType != CameraType.FrontFacing)) {
                        continue;
                    }

                    CameraLogger.debug("DL.Camera1", "mCamera = Camera.open(" + i + ")");

                    CameraLogger.debug("camera", "===============" + i);
                    try {
                        camera = Camera.open(i);

                        if (camera != null) {
                            cameraId = i;
                            Camera.Parameters parameters = camera.getParameters();
                            supportedFlashModes = parameters.getSupportedFlashModes();
                            supportedFocusModes = parameters.getSupportedFocusModes();
                            CameraLogger.debug("DL.Camera1", "this.mCamera.setPreviewCallback(this);");
                            // Registers this object for frames. stopCameraPreviewSynchronous2 and
                            // releaseCameraSynchronous2 clear the callback again.
                            camera.setPreviewCallback(this);
                            // Reapplies the stored resolution, so a resolution chosen while the
                            // camera was closed takes effect on every open.
                            this.applyResolution(mResolution);
                            // The preview size may have changed, and CameraPreview.onMeasure sizes
                            // the view from it. requestLayout is a view call, so it is posted to
                            // the main looper rather than run on this camera thread.
                            mRequestLayoutHandler.post(new RequestLayoutTask(this));
                        } else {
                            CameraLogger.debug("DL.Camera1", "Could not open camera!");
                            return false;
                        }

                    } catch (Exception e) {

                        CameraLogger.debug("DL.Camera1", "Camera.open(): " + e);
                    }
                }
            }
            return camera != null;
        }


        public class RequestLayoutTask implements Runnable {

            private Camera1 owner;

            public RequestLayoutTask(Camera1 owner) {
                this.owner = owner;
            }

            @Override
            public void run() {

                owner.getCameraPreview2().requestLayout();
            }
        }

        /**
         * get the CameraPreview ,if don't have it in the first place
         * create a new instance and return it.
         *
         * @return  the instance of CameraPreview
         */
        public  View getCameraPreview2() {

            if (cameraPreview == null) {
                cameraPreview = new CameraPreview(cxt);
            }
            CameraLogger.debug("getCameraPreview", "cameraPreview:"+cameraPreview.toString());
            return cameraPreview;
        }

        /**
         * class to create a CameraPreview, implement SurfaceHolder.Callback
         */
        public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

            private CameraPreview(final Context context) {
                super(context);

                // Registering the holder here lets surfaceCreated and surfaceDestroyed drive the
                // preview. The holder is stored on the outer class for startCameraPreview2.
                DecoderLibrary.this.surfaceHolder = this.getHolder();
                DecoderLibrary.this.surfaceHolder.addCallback(this);
                DecoderLibrary.this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                CameraLogger.debug("DL.CameraPreview", "CameraPreview()");
            }

            @Override
            protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                final int width = this.getMeasuredWidth();
                final int height = this.getMeasuredHeight();
                // getPreviewSize2 opens the camera if needed, so measuring can wait up to
                // timeOutWaitingOpen on the main thread. It returns null when the camera cannot
                // open, and the default measurement then stands.
                PreviewSize previewSize = getPreviewSize2();

                if ( previewSize != null ) {

                    int optimalWidth = 0;
                    int optimalHeight = 0;

                    // Reads the static fields, which the PreviewSize just built from the camera's
                    // current preview size has set.
                    optimalWidth = PreviewSize.width;
                    optimalHeight = PreviewSize.height;

                    final int rotation = getDisplayOrientation();

                    // At 90 and 270 degrees the preview is shown rotated, so its width and height
                    // swap relative to the screen.
                    if ( rotation == 90 || rotation == 270 ) {

                        final int swap = optimalWidth;
                        optimalWidth  = optimalHeight;
                        optimalHeight = swap;
                    }

                    int croppedWidth  = width;
                    int croppedHeight = height;

                    // Enlarges the view to cover the measured area at the preview's aspect ratio
                    // and centres it, so the excess lies evenly outside on both sides. Example:
                    // measured 1080x1920, preview 640x480 at rotation 90 gives 480x640. Since
                    // 1080*640 = 691200 < 1920*480 = 921600, croppedWidth = 1920*480/640 = 1440,
                    // and the view shifts by (1080-1440)/2 = -180.
                    if ( width*optimalHeight < height*optimalWidth ) {

                        croppedWidth = height*optimalWidth/optimalHeight;

                    } else {

                        croppedHeight = width*optimalHeight/optimalWidth;
                    }

                    CameraLogger.debug("DL.Camera1", "width:"+croppedWidth+"  height:"+croppedHeight);

                    this.setMeasuredDimension(croppedWidth, croppedHeight);

                    setTranslationX((width-croppedWidth)/2.0f);
                    setTranslationY((height-croppedHeight)/2.0f);
                }
            }

            /**
             * Called when the format or size of the surface changes
             */
            @Override
            public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
                                       final int height) {

                CameraLogger.debug("DL.CameraPreview", "surfaceChanged(" + width + ", " + height + ")");

                try {
                    // With no open camera nothing is adjusted. startCameraPreview2 sets the
                    // display orientation when it starts the preview.
                    if (camera == null) {
                          return;
                    }

                    Camera.Parameters p = camera.getParameters();
                    Display display = ((WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();

                    int result;
                    Camera.CameraInfo info = new Camera.CameraInfo();

                    Camera.getCameraInfo(cameraId, info);

                    // Surface.ROTATION_* values count quarter turns
                    int degrees = display.getRotation() * 90;

                    // Same formula as getDisplayOrientation, with the display rotation taken as
                    // quarter turns times 90.
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                        result = (info.orientation + degrees) % 360;
                        result = (360 - result) % 360; // compensate the mirror

                    } else { // back-facing

                        result = (info.orientation - degrees + 360) % 360;
                    }
                    result = result % 360;
                    // set preview size
                    p.setPreviewSize(height, width);
                    camera.setDisplayOrientation(result);

                } catch (Exception e) {
                    CameraLogger.debug("DL.SurfaceChangedException:", e.toString());
                }
            }

            /**
             * Called every time the surface is created; starts the preview if it was requested.
             */
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {

                CameraLogger.debug("DL.CameraPreview", "surfaceCreated()");
                mSurfaceCreated = true;
                isStartCameraPreview();
            }

            /**
             * Called when the surface is destroyed; stops the preview.
             */
            @Override
            public void surfaceDestroyed(final SurfaceHolder holder) {

                CameraLogger.debug("DL.CameraPreview", "surfaceDestroyed");
                mSurfaceCreated = false;
                // Stopping also releases the camera. With syncOn false, both run later on the
                // camera thread.
                stopCameraPreview2(syncOn);
            }
        }

        /**
         * obtain supported focus mode
         * @return the actual focus mode
         */
        private String getFocusMode2() {

            try {

                return camera.getParameters().getFocusMode();

            } catch (Exception e) {

                return null;
            }
        }

        /**
         * set supported focus mode
         * @return either is the camera supported the focus mode, if it's support return true, otherwise return false
         */
        @Override
        public boolean setFocusMode2(FocusMode focusMode) {

            // The same stop, release, reopen and restart sequence as setCameraType2. The new mode
            // is applied by setFocus2 when startCameraPreview2 starts the preview.
            boolean wasOn = cameraPreviewOn || mPreviewStarted;
           boolean wasOpen = camera != null;

            if (wasOpen) {

                stopCameraPreview2(true);
                releaseCamera2(true);

            }

            mFocusMode = focusMode;
            supportedFocusModes = null;
            supportedFlashModes = null;

           if (wasOpen) {

               if (!openCamera2()) {
                  return false;
               }

                if (wasOn) {
                   startCameraPreview2();
                }

            }

            // When the camera was closed the mode is only stored for the next startCameraPreview2.
            // The value returned is then the result of the last focus attempt, which starts as
            // true.
            return focusSupported;
        }


        /**
         * set the exposure level
         *
         * @param exposureValue  the exposure value to set
         */
        @Override
        public void setExposureCompensation2(int exposureValue) {
            CameraLogger.debug("DL.Camera1", "setZoomValue(" + exposureValue + ")");

            if (camera != null) {

                try {

                    Camera.Parameters p = camera.getParameters();
                    // Valid values lie between the camera's minimum and maximum exposure
                    // compensation. Others make setParameters throw, and the failure is logged.
                    p.setExposureCompensation(exposureValue);
                    camera.setParameters(p);

                } catch (RuntimeException e1) {

                    CameraLogger.debug("DL.Camera1", "Could not set zoom value to " + exposureValue + ":" + e1);
                }
            }
        }

        @Override
        public int getMaxZoom2() {
            CameraLogger.debug("DL.Camera1", "getMaxZoom()");

            // 0 when the camera is closed or its parameters cannot be read.
            int maxZoom=0;
            if (camera != null) {
                try {
                    maxZoom = camera.getParameters().getMaxZoom();

                } catch (RuntimeException e1) {

                    CameraLogger.debug("DL.Camera1", "Could not get max zoom value to " + 0 + ":" + e1);
                }
            }
            return maxZoom;
        }
        /**
         * Enable decoding of the preview frames
         */
        @Override
        public void startDecoding2() {
            decodingEnabled = true;
        }

        @Override
        public void stopDecoding2(){
            decodingEnabled = false;
        }
        /**
         * reset the autoFocusing flag
         *
         */
        public void resetAutoFocusing() {
            autoFocusing = false;
        }

        /**
         * Schedule a camera auto-focus call after a short delay
         */
        @Override
        public void scheduleAutoFocus() {

            // autoFocusHandler is bound to the looper of the thread that built this instance.
            // AutoFocusTask runs there after circleAutoFocusTime (500 ms).
            autoFocusHandler.postDelayed(new AutoFocusTask(this),
                    circleAutoFocusTime);


        }

        private boolean decodingEnabled = false;
        private volatile boolean decoding = false;

        /**
         * get the Preview Size from the camera
         *
         * @return the Preview Size
         */
        public DecoderLibrary.PreviewSize getPreviewSize2() {

            if (!this.openCamera2()) {

                return null;
            }

            try {

                final Camera.Size size = camera.getParameters().getPreviewSize();


                return new PreviewSize(size.width, size.height);

            } catch (Exception e) {

                return null;
            }
        }

        /**
         * Receives the preview frames and hands them to the decoder while decoding is on
         *
         * @param data the preview frame
         * @param camera the camera that delivered the frame
         */
        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            // Frames from a camera object other than the current one, such as one released during
            // a camera switch, are ignored. Frames arrive on the thread that opened the camera,
            // and every open runs on the camera background thread.
            if (this.camera == camera) {
                if(data != null && data.length > 0) {
                    CameraLogger.info("DL.Camera1", "onPreviewFrame.onPreviewFrame: startDecoding-" + decodingEnabled + " isDecoding-" + decoding);
                    if(!decodingEnabled){
                        CameraLogger.info("DL.Camera1", "Skipping startDecoding:" + decodingEnabled);
                        return;
                    }
                    CameraLogger.info("DL.Camera1", "onPreviewFrame.startDecode():" + decoding);

                    // Saving comes before decoding and happens only while decoding is enabled.
                    saveImageIfNeeded(data);

                    try {

                        decodeFrame(data);
                    } catch (Exception e) {
                        CameraLogger.info("DL.Camera1", "onPreviewFrame.startDecode():" + e);
                    }
                }
            }

        }

        /**
         * the implement of save the Image from the camera
         *
         * @param data  the byte array to save into a image
         */
        private void saveImageIfNeeded(byte[] data) {
            // Only the SAVEPREVIEW modes save here. The SAVEDECODESUCCESS modes save in doDecode
            // after a successful decode.
            if (saveMode != SaveMode.SAVEPREVIEWALLBMP && saveMode != SaveMode.SAVEPREVIEWLASTBMP) {
                return;
            }

            mImageBackgroundHandler.post(new SaveImageTask(this, data, PreviewSize.width, PreviewSize.height));
        }

        /**
         * class to optimize the SaveImage Action
         */
        public class SaveImageTask implements Runnable {

            private Camera1 owner;
            private byte[] data;
            private int width;
            private int height;

            SaveImageTask(Camera1 owner, byte[] b, int width, int height) {
                this.owner = owner;
                data = b;
                this.width = width;
                this.height = height;
            }

            @Override
            public void run() {
                DeviceLicenseManager.savePreviewBitmap(cxt, data, width, height, saveMode);
                // Drops save requests queued in the meantime, so at most one frame waits behind
                // the one being written.
                mImageBackgroundHandler.removeCallbacksAndMessages(null);
            }
        }


        /**
         * post a preview frame to the decode thread
         *
         * @param data the preview frame
         */
        public void decodeFrame(final byte[] data) {

                // Checked again here because decoding can be switched off after onPreviewFrame
                // made its check.
                if(decodingEnabled){
                    mDecodeBackgroundHandler.post(new DecodeTask(this, data, PreviewSize.width, PreviewSize.height));
                }


        }

        public class DecodeTask implements Runnable {

            private Camera1 owner;
            private byte[] data;
            private int width;
            private int height;

            DecodeTask(Camera1 owner, byte[] b, int width, int height) {
                this.owner = owner;
                data = b;
                this.width = width;
                this.height = height;
            }

            @Override
            public void run() {
                CameraLogger.info("DL.DecodingBackgroundRunnable", "run.doDecode()");
                this.owner.doDecode(data, width, height);

            }
        }


        /**
         * accept the data that get from camera call back, then doing decode
         *
         * @param data the preview frame
         * @param width the frame width
         * @param height the frame height
         */
        public void doDecode(final byte[] data, final int width, final int height) {

            // Arms the kill timer before the engine runs. It lives on its own thread because this
            // decode thread stays inside DecodeEngine.startDecode until it returns.
            synchronized (decodeLock) {
                decodeFinished = false;
            }
            if (mTimeOutBackgroundHandler != null)
                mTimeOutBackgroundHandler.post(new DecodeTimeoutTask(decodeLock));

            SymbologyData decoderData = null;

            final long startTime = System.currentTimeMillis();            // Start time
            if(data != null && data.length > 0) {
                decoderData = DecodeEngine.startDecode(data, width, height);
            }

            final long usingTime = System.currentTimeMillis() - startTime;    // Elapsed time

            CameraLogger.info("DL.doDecode", "It takes " + usingTime + " ms to decode!");

            // Wakes the DecodeTimeoutTask waiting on decodeLock, so its measured wait is shorter
            // than timeOutForkill and the engine is not killed.
            synchronized (decodeLock) {
                decodeFinished = true;
                decodeLock.notify();
            }

            if (decoderData != null && !TextUtils.isEmpty(decoderData.getData())) {

                CameraLogger.info("DL.doDecode", "Decoding is success");

                if (saveMode == SaveMode.SAVEDECODESUCCESSALLBMP || saveMode == SaveMode.SAVEDECODESUCCESSLASTBMP) {
                    DeviceLicenseManager.savePreviewBitmap(cxt, data, width, height, saveMode);
                }

                // Decoding is switched off before the callback so onPreviewFrame stops posting
                // frames. The callback runs on the decode thread, not the main thread.
                stopDecoding();
                previewFrameCallBack.receivedDecodedData(decoderData);
                mDecodeBackgroundHandler.removeCallbacksAndMessages(null);
            }

            // Drops every frame queued while this decode ran, so the decode thread never works
            // through a backlog. The next decode uses a frame delivered after this point. Removing
            // the timeout callbacks also drops a DecodeTimeoutTask that has not started yet.
            mDecodeBackgroundHandler.removeCallbacksAndMessages(null);
            if (mTimeOutBackgroundHandler != null) {
                mTimeOutBackgroundHandler.removeCallbacksAndMessages(null);
            }


        }

        /**
         * kill the decode engine when a decode takes longer than timeOutForkill
         */
        public class DecodeTimeoutTask implements Runnable {
            private Object lock;

            public DecodeTimeoutTask(Object obj) {
                this.lock = obj;
            }

            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                try {
                    synchronized (lock) {
                        if (!decodeFinished) {
                            lock.wait(timeOutForkill);
                        }
                    }
                } catch (InterruptedException e) {

                }
                long stopTime = System.currentTimeMillis();
                CameraLogger.debug("Timeout", "time:" + (stopTime - startTime));
                // A wait that ran for the full timeOutForkill means no notify came. A 620 ms
                // decode leaves this wait at about 500 ms and the engine is killed. A 120 ms
                // decode notifies at about 120 ms and nothing happens.
                if ((stopTime - startTime) >= timeOutForkill) {
                    CameraLogger.debug("kill", "DecodeEngine.kill() and It takes " + (stopTime - startTime));
                    DecodeEngine.kill();
                }

                if (mTimeOutBackgroundHandler != null) {
                    mTimeOutBackgroundHandler.removeCallbacksAndMessages(null);
                }
            }

        }

        /**
         * check, particular CameraType is support or not
         *
         * @param cameraType the CameraType that set
         *
         * @return either is the CameraType is supported
         */
        public boolean hasCamera(CameraType cameraType) {

            int numberOfCameras = Camera.getNumberOfCameras();

            for (int i = 0; i < numberOfCameras; i++) {

                Camera.CameraInfo info = new Camera.CameraInfo();

                Camera.getCameraInfo(i, info);

                if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraType == CameraType.BackFacing)
                        || (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraType == CameraType.FrontFacing)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * get the current Rotation Degree
         *
         * @return return rotation the current Rotation Degree
         */
        public int getDisplayOrientation() {

            Display display = ((WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            int rotation = 0;

            switch (display.getRotation()) {
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }

            int result;
            Camera.CameraInfo info = new Camera.CameraInfo();

            // cameraId stays 0 until a camera has been opened, so before that the result is
            // computed for camera 0.
            Camera.getCameraInfo(cameraId, info);

            // A back camera mounted at 90 with the display at 0 gives (90 - 0 + 360) % 360 = 90. A
            // front camera at 270 with the display at 0 gives 270, then (360 - 270) % 360 = 90
            // once the mirror is undone.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                result = (info.orientation + rotation) % 360;
                result = (360 - result) % 360; // compensate the mirror

            } else { // back-facing

                result = (info.orientation - rotation + 360) % 360;
            }

            return result;
        }


    }

    /**
     * setZoomValue strength
     *
     * @param value the value to set
     */
    public void setZoomValue(int value) {

        sharedObject();
        cameraManagerInterface.setZoom(value);
    }

    /**
     * get Max Zoom Level
     *
     */
    public int getMaxZoom() {

       return cameraManagerInterface.getMaxZoom2();
    }

    /**
     * Set a camera parameter
     *
     * @param FirstParam  the key of the camera parameter
     * @param SecondParam  the value of the camera parameter
     */
    public void setParam(String FirstParam, String SecondParam) {

        sharedObject();
        cameraManagerInterface.setCameraParam2(FirstParam, SecondParam);
    }

    /**
     * Set DecoderResolution
     *
     * @param resolution the resolution that set to the camera
     */

    public void setPreviewResolution(Resolution resolution) {
        sharedObject();
        cameraManagerInterface.applyResolution(resolution);
    }

    /**
     * to get the Camera Preview
     *
     * @return the Camera Preview
     */

    public View getCameraPreview() {
        CameraLogger.debug("DL", "getCameraPreview()");
        sharedObject();
        return cameraManagerInterface.getPreview();
    }

    /**
     * set the Focus mode
     *
     * @param gFocusMode the focus mode to set
     *
     * @return return either the camera support this focus mode, if support return true else false
     */

    public boolean setFocusMode(FocusMode gFocusMode) {
        sharedObject();
       return cameraManagerInterface.setFocusMode2(gFocusMode);

    }



    public boolean setCameraType(CameraType cameraType){
        sharedObject();
        return cameraManagerInterface.setCameraType2(cameraType);
    }


    public void setExposureValue(int exposureValue){
        sharedObject();
        cameraManagerInterface.setExposureCompensation2(exposureValue);
    }

    /**
     * Set the pattern whether it is to store decoded image,
     * DeviceLicenseManager takes this parameter as the pattern to store the image.
     *
     * @param mode mode the TAG  to save the image, specific is the SaveMode enum value
     */
    public void setSaveMode(SaveMode mode){

        this.saveMode = mode;
    }

    /**
     * start barcode decode
     */
    public void startDecoding(){

        CameraLogger.debug("DL", "startDecoding()");
        sharedObject();
        cameraManagerInterface.startDecoding2();
    }

    /**
     * stop barcode and image decode
     */
    public void stopDecoding(){
        synchronized (this) {
            CameraLogger.debug("DL", "stopDecoding()");
            sharedObject();
            cameraManagerInterface.stopDecoding2();
        }
    }


    /**
     * close the camera, drop the shared instance and stop the background threads
     */
    public void closeSharedObject(){

        CameraLogger.debug("DL", "closeSharedObject()");

        sharedObject();
        closeCamera();

        // Cleared after closeCamera so the close still runs on this instance. The next
        // sharedObject builds a new one with fresh threads.
        decoderLibrary = null;
        stopBackgroundThread();

        if (mTimeOutBackgroudThread != null) {

            mTimeOutBackgroudThread.quit();
            mTimeOutBackgroudThread = null;
            mTimeOutBackgroundHandler = null;

        }

        if (mDecodeBackgroundThread != null) {
            mDecodeBackgroundThread.quit();
            mDecodeBackgroundThread = null;
        }

        if (mImageBackgroundThread != null) {
            mImageBackgroundThread.quit();
            mImageBackgroundThread = null;
        }


    }

    /**
     * repeat auto focus
     */
    public void circleAutoFocus(){

        sharedObject();
        cameraManagerInterface.scheduleAutoFocus();
    }

    /**
     * whether the preview is created, or not
     *
     * @return either the preview is created, or not
     */
    public boolean isPreviewCreated(){
        return mSurfaceCreated;
    }

    /**
     * close the camera
     */
    public void closeCamera(){
        CameraLogger.debug("DL", "closeCamera()");
        sharedObject();
        // Decoding is switched off first so no more frames are queued while the camera shuts down.
        stopDecoding();
        stopCameraPreview();
        // Releases a camera that was open without a running preview. If stopCameraPreview already
        // released it or queued the release, this call returns at once.
        cameraManagerInterface.releaseCamera2(syncOn);
    }

    /**turn on or turn off the Torch*/
    public void setTorch(boolean isTorch){

        // Only records the choice, which is applied at the next preview start. switchTorch applies
        // it immediately.
        torchOn = isTorch;
    }
    /**turn on or turn off Preview*/
    public void setPreviewOn(boolean on){
        // false selects the offscreen SurfaceTexture and marks the surface ready, so
        // startCameraPreview2 runs without a SurfaceView. true clears both, so the preview waits
        // for surfaceCreated.
        preview = !on;
        mSurfaceCreated = !on;
    }



    /**
     * stop Background Thread
     */
    public void stopBackgroundThread() {

        synchronized (this) {
            CameraLogger.debug("DL", "stopBackgroundThread()");
            if (mBackgroundHandler != null) {

                if(mCameraBackgroundThread!=null) {
                    // The camera thread is quit later from the main thread. The fields are cleared
                    // now, so a following startBackgroundThread creates a new thread and
                    // backgroundHandler only logs.
                    mBackgroundHandler.post(new QuitCameraThreadTask(this,mCameraBackgroundThread));
                }
                mBackgroundHandler = null;
                mCameraBackgroundThread = null;
            }
        }
    }

    /**
     * Open the Camera Preview
     */
    public void startCameraPreview(){

        CameraLogger.debug("DL", "startCameraPreview()");
        sharedObject();
        cameraManagerInterface.startCameraPreview2();
    }

    /**
     * to stop the Camera Preview
     */
    public void stopCameraPreview(){
        sharedObject();
        cameraManagerInterface.stopCameraPreview2(syncOn);
    }

    /**
     * turn the Torch on or off right away
     */
    public void switchTorch(boolean on){
        sharedObject();
        cameraManagerInterface.switchTorch2(on);
    }

    /**
     * show Log, it will show all logs, although print some redundancy logs.
     */
    public void showLog(boolean isShow){

        if (isShow) {
            CameraLogger.setLogLevel(1);
        } else {
            CameraLogger.setLogLevel(4);
        }
    }

    /**
     * set Decode Listener
     *
     * @param decoderLibraryCallBack  the DecoderLibraryCallBack to set
     */
    public void setCallback(final DecoderLibraryCallBack decoderLibraryCallBack) {

        CameraLogger.debug("DL", "setCallback(" + decoderLibraryCallBack + ")");
        sharedObject();
        this.previewFrameCallBack = decoderLibraryCallBack;
    }
    public long getOpenCameraTime(){
        return openCameraTime;
    }

    public FocusMode getmFocusMode(){
        return mFocusMode;
    }
}
