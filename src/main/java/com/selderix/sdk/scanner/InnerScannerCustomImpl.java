/*
 * Runs a camera barcode scan inside a view the caller supplies and reports the outcome to a
 * ScannerListener. startScan stores the settings and posts a start message to a handler on the
 * main looper. That handler initializes the decode engine, turns on every symbology except a
 * disable list, attaches the camera preview and schedules a timeout. Decoded data comes back
 * through the decoder callback, is converted to text and posted as a success message. Timeout,
 * cancel and success messages all tear the camera down through closeCamera before the listener is
 * told.
 */
package com.selderix.sdk.scanner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.imagealgorithm.client.ChineseHandle;
import com.quatevia.barcode.DecodeEngine;
import com.quatevia.barcode.SymbologyData;
import com.quatevia.barcode.SymbologySettingItem;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selderix.file.logfile;
import com.selderix.sdk.pinpad.utils.Ped;
import com.selderix.sdk.scanner.listener.ScannerListener;

public class InnerScannerCustomImpl implements DecoderLibrary.DecoderLibraryCallBack {
    private static final String TAG = "ACME_printLog===>InnerScannerCustomImpl";
    private static final int MSG_SCAN_TIMEOUT = 1;
    private static final int MSG_SCAN_INIT = 2;
    private static final int MSG_SCAN_START = 3;
    private static final int MSG_SCAN_CANCEL = 5;
    private static final int MSG_SCAN_SUCCESS = 6;
    private static final long BULK_MODE_SCAN_DELAY_MS = 100;
    /**
     * Static, so the torch state is shared by every instance; switchFlash and closeCamera use it
     * to toggle the torch only when the state actually changes.
     */
    private static boolean IS_OpenFlash = false;
    /**
     * 0 selects the front camera and any other value the back camera, so the default 1 means
     * back-facing.
     */
    private int mCameraId = 0x01;
    /**
     * Timeout in seconds; 0 or less schedules no timeout at all.
     */
    private int timeOut = 30;
    public Context mContext = null;
    long BULK_MODE_DELAY_MS = BULK_MODE_SCAN_DELAY_MS;
    private DecoderLibrary mDecodeLibrary;
    /**
     * Bound to the main looper, so scan start, teardown and every listener callback run on the
     * main thread.
     */
    private PortalHandler mHandler = null;
    public static  InnerScannerCustomImpl mInnerScannerCustom = null;

    private ScannerListener mOnScannedListener;
    public View cameraPreview; // 相机预览
    public ViewGroup mView;

    /**
     * Creates the shared instance on the first call only; later calls return it and ignore the
     * context passed in.
     */
    public static InnerScannerCustomImpl getInstance(Context context) {
        if (mInnerScannerCustom == null) {
            mInnerScannerCustom = new InnerScannerCustomImpl(context);
        }
        return mInnerScannerCustom;
    }

    public InnerScannerCustomImpl(Context context) {
        this.mContext = context;
        mHandler = new PortalHandler(mContext.getMainLooper());
    }

    /**
     * sdk 初始化 和设置 是否支持code类型
     */
    private void initializeAndStartBarcodeScanning(String[] codeTypeList_disable) {
        DecodeEngine.init(mContext,"YOUR_DECODE_ENGINE_LICENSE_KEY");
        setSymbologySettings(codeTypeList_disable);
        try {
            mDecodeLibrary = DecoderLibrary.sharedObject(mContext);
             // Camera id 0 picks the front camera, any other value the back camera.
             mDecodeLibrary.setCameraType(
                    0 == mCameraId ? DecoderLibrary.CameraType.FrontFacing : DecoderLibrary.CameraType.BackFacing);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDecodeLibrary.setCallback(this);
        cameraPreview = mDecodeLibrary.getCameraPreview();
        // mView must already have been set by startScan; closeCamera removes the preview from it
        // again.
        mView.addView(cameraPreview);
    }

    /**
     * set CODE类型
     *
     * @param codeTypeList_disable 要disable的list
     */
    private void setSymbologySettings(String[] codeTypeList_disable) {
        SymbologySettingItem[] codeTypeList = DecodeEngine.GetCodeTypeList();
        logfile.printLog(TAG + "===setSymbologySettings");
        // If the engine reports no code type list, the method returns before the disable list is
        // applied.
        if (codeTypeList == null) {
            return;
        }

        // Every reported type is switched on first, so a disable list from an earlier scan does
        // not carry over; only the names given this time are then switched off.
        for (SymbologySettingItem symbologySettingItem : codeTypeList) {
            if (symbologySettingItem != null) {
                String symName = symbologySettingItem.getName();
                logfile.printLog(TAG + "===symName: " + symName);
                // 设置所有的codeType 默认可用
                DecodeEngine.setCodeTypeOnAndOff(symName, 1);
            }
        }
        logfile.printLog(TAG + "===codeTypeList_disable");
        // 根据条件禁用code类型
        if (codeTypeList_disable != null && codeTypeList_disable.length >= 0) {
            for (String code_disable : codeTypeList_disable) {
                logfile.printLog(TAG + "===codeTypeList_disable: " + code_disable);
                DecodeEngine.setCodeTypeOnAndOff(code_disable, 0);
            }
        }
    }

    /**
     * 开启扫描
     *
     * @param context
     * @param bundle
     */
    public void startScan(Context context, View scanView, Bundle bundle, ScannerListener listener) {
        Ped.getBundleStringLogOut(TAG + "===startScan", bundle);
        // 初始化
        if (mHandler == null) {
            mHandler = new PortalHandler(mContext.getMainLooper());
        }
        if (mContext == null) {
            mContext = context;
        }
        // The cast requires scanView to be a ViewGroup, since the camera preview is added to it as
        // a child.
        mView = (ViewGroup) scanView;
        // bundle is read without a null check, so callers must pass one; missing keys fall back to
        // the back camera and a 30 second timeout.
        int cameraId = bundle.getInt("cameraId", 0x01); // 默认后置摄像头
        mCameraId = cameraId;
        int timeout = bundle.getInt("timeOut", 30); // 单位秒
        timeOut = timeout;
        String[] codeType_disable = bundle.getStringArray("codeType_disable");
        logfile.printLog(TAG + "===codeTypeList_disable: " + codeType_disable);
        // 注册扫描结果回调
        mOnScannedListener = listener;

        if (mHandler != null) {
            // The scan itself starts later on the main thread; arg1 carries the timeout in seconds
            // and obj the disable list, which may be null.
            Message msg = mHandler.obtainMessage(MSG_SCAN_START);
            msg.arg1 = timeOut;
            msg.obj = codeType_disable;
            mHandler.sendMessage(msg);
        }
    }



    public void stopScan() {
        logfile.printLog(TAG + "===stopScan");
        if (mHandler != null) {
            // Teardown and the onCancel callback happen only when the handler processes this
            // message.
            mHandler.sendEmptyMessage(MSG_SCAN_CANCEL);
        }
    }

    /**
     * 闪光灯
     *
     * @param flash
     */
    public void switchFlash(boolean flash) {
        logfile.printLog(TAG + "===switchFlash: " + flash);
        // Acts only once a decoder exists and the back camera is in use; the flag check skips
        // calls that would not change the torch state.
        if (mDecodeLibrary != null && mCameraId == 0x01) {
            if (flash && !IS_OpenFlash) {
                mDecodeLibrary.switchTorch(true);
                IS_OpenFlash = true;
            } else if (!flash && IS_OpenFlash) {
                mDecodeLibrary.switchTorch(false);
                IS_OpenFlash = false;
            }
        }
    }

    /**
     * start扫描
     *
     * @param timeout              扫描超时
     * @param codeTypeList_disable 要disable的list
     */
    public void startScanning(int timeout, String[] codeTypeList_disable) {
        initializeAndStartBarcodeScanning(codeTypeList_disable);
        if(mDecodeLibrary != null) {
            mDecodeLibrary.startCameraPreview();
            mDecodeLibrary.startDecoding();
        }
        // Any timeout still pending from an earlier scan is cleared first; for example, timeout 30
        // posts MSG_SCAN_TIMEOUT after 30000 ms.
        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
        if (timeout > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, timeout * 1000);
        }
    }

    @Override
    public void receivedDecodedData(SymbologyData data) {
        logfile.printLog(TAG + "===receivedDecodedData");
        // Decoding and preview stop at once, so no second result arrives while the success message
        // waits; full teardown follows in the handler.
        stopScanning();
        // 扫码成功
        if (mHandler != null) {
            byte[] mData = data.getBytes();
            // With no bytes the listener is not notified, and any scheduled timeout stays pending.
            if (mData == null) {
                return;
            }
            int mLength = data.getByteCount();
            int[] codes = new int[mData.length];
            for (int i = 0; i < mData.length; i++) {
                // Masking turns signed bytes into values 0 to 255 (byte -61 becomes 195), the form
                // chineseBarcode receives.
                codes[i] = mData[i] & 0xff;
            }
            String result = ChineseHandle.chineseBarcode(codes);
            logfile.printLog(TAG + "+==result: " + result);
            String decodedData = result;
            // The result travels through the handler, so onSuccess runs on the main thread.
            Message message = Message.obtain(mHandler, MSG_SCAN_SUCCESS);
            Bundle bundle = new Bundle();
            bundle.putString("data", decodedData);
            bundle.putInt("length", mLength);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    // 停止解码和相机预览
    public void stopScanning() {
        // Unlike closeCamera, this keeps the camera open, the preview attached and the timeout
        // scheduled.
        if (mDecodeLibrary != null) {
            mDecodeLibrary.stopDecoding();
            mDecodeLibrary.stopCameraPreview();
        }
    }

    public void closeCamera() {
        if (cameraPreview != null) {
            // Removes every child of mView, not only the preview.
            mView.removeAllViews();
        }
        cameraPreview = null;
        if (mHandler != null) {
            // Cancelling the timeout here keeps it from firing after a cancel or a success has
            // already ended the scan.
            mHandler.removeMessages(MSG_SCAN_TIMEOUT);
        }
        if (mDecodeLibrary != null) {
            if (IS_OpenFlash) {
                mDecodeLibrary.switchTorch(false);
                IS_OpenFlash = false;
            }
            mDecodeLibrary.stopDecoding();
            mDecodeLibrary.stopCameraPreview();
            mDecodeLibrary.closeCamera();
        }
        // With the decoder nulled, switchFlash and stopScanning do nothing until the next start
        // fetches the decoder again.
        mDecodeLibrary = null;
    }

    private class PortalHandler extends Handler {

        public PortalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message that ends a scan (timeout, cancel, success) closes the camera before it
            // notifies the listener.
            switch (msg.what) {
                case MSG_SCAN_TIMEOUT:
                    closeCamera();
                    if (mOnScannedListener != null) {
                        mOnScannedListener.onTimeout();
                    }
                    break;

                case MSG_SCAN_START:
                    int timeout = msg.arg1;
                    String[] disableCodeList = (String[]) msg.obj;
                    startScanning(timeout, disableCodeList);
                    break;
                case MSG_SCAN_CANCEL:
                    closeCamera();
                    if (mOnScannedListener != null) {
                        mOnScannedListener.onCancel();
                    }
                    break;
                case MSG_SCAN_SUCCESS:
                    closeCamera();
                    Bundle data = msg.getData();
                    String decodedData = data.getString("data");
                    if (mOnScannedListener != null) {
                        mOnScannedListener.onSuccess(decodedData);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
