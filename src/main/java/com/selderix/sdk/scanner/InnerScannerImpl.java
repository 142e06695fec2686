/*
 * Runs one camera barcode scan at a time in a CaptureDialog and reports how it ended to a
 * ScannerListener. startScan and stopScan only record state and post messages. PortalHandler runs
 * on the main looper: it shows or dismisses the dialog and sets or clears a delayed timeout
 * message, so all dialog work happens on that thread. The dialog reports decodes back through
 * onDecodeComplete, and a user cancel posts MSG_SCAN_CANCEL. These paths share mOnScannedListener,
 * mWorkLonely and captureDialog, and each outcome path calls the listener and then sets it to
 * null.
 */
package com.selderix.sdk.scanner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.imagealgorithm.client.CaptureDialog;
import com.selderix.file.logfile;
import com.selderix.sdk.pinpad.utils.Ped;
import com.selderix.sdk.scanner.listener.ScannerListener;
import com.selderix.sdk.scanner.utils.Constant;

/**
 * Implements the dialog's decode callback, so every dialog built in showScanDialog reports its
 * result to onDecodeComplete on this instance.
 */
public class InnerScannerImpl  implements CaptureDialog.DecodeCallback {
    private static final String TAG = "UROVO_printLog===>" + InnerScannerImpl.class.getSimpleName();

    /**
     * Set by the first getInstance call; later calls return it unchanged and ignore their context
     * argument.
     */
    public static InnerScannerImpl mInnerScanner = null;

    /**
     * Replaced by each startScan that passes its null checks, so showScanDialog builds the dialog
     * and looks up the window service with the latest scan's context.
     */
    public Context mContext;
    private ScannerListener mOnScannedListener;

    private static final int MEG_INNER_TIMEOUT = 0x01;
    /**
     * Posted delayed by MSG_SCAN_START and removed on decode, stop, cancel and when it fires.
     */
    private static final int MSG_SCAN_TIMEOUT = 0X02;
    private static final int MSG_SCAN_START = 0X03;
    private static final int MSG_SCAN_STOP = 0X04;
    private static final int MSG_SCAN_CANCEL = 0X05;


    private PortalHandler mHandler;
    /**
     * Set true when startScan posts a start and cleared on decode, cancel, stop and timeout;
     * startScan checks it together with whether the dialog is showing.
     */
    private boolean mWorkLonely = false;
    /**
     * Defaults to the back camera (1); each startScan past its null checks overwrites it, and the
     * handler copies it into the bundle under "cameraId".
     */
    int mCameraId = Constant.CameraID.BACK;

    // 是否是硬扫
    boolean hwScanner;


    /**
     * Latest dialog from showScanDialog, null before the first scan and kept after dismissal,
     * which is why each use checks isShowing.
     */
    CaptureDialog captureDialog;



    public static InnerScannerImpl getInstance(Context context) {
        if (mInnerScanner == null) {
            mInnerScanner = new InnerScannerImpl(context);
        }
        return mInnerScanner;
    }

    public InnerScannerImpl( Context context) {

        mContext = context;
        // Bound to the context's main looper, so every message below runs on the UI thread, where
        // the dialog is shown and dismissed.
        mHandler = new PortalHandler(mContext.getMainLooper());

    }

    @Override
    public void onDecodeComplete(int result, String codeValue) {
        // Clearing the busy flag and the pending timeout first stops MSG_SCAN_TIMEOUT from
        // reporting onTimeout after a decode has already ended the scan.
        mWorkLonely = false;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SCAN_TIMEOUT);
        }
        logfile.printLog(TAG + "onScanResult start ");
        if (mOnScannedListener != null) {
            try { //后面程序出现异常则不再回调数据
                // 0 delivers codeValue; -2001, equal to ScannerErrorCode.Scanner_Customer_Exit,
                // becomes onCancel; any other code becomes onError with -2999, equal to
                // Scanner_Other_Error, and no message.
                if (result == 0) {
                    logfile.printLog(TAG + "===result：" + codeValue);
                    mOnScannedListener.onSuccess(codeValue);
                } else if(-2001==result) {
                    mOnScannedListener.onCancel();
                    mOnScannedListener = null;
                }else {
                    mOnScannedListener.onError(-2999, null);
                }
                // With the listener gone, a later stop, cancel or timeout message for this scan
                // finds nothing to call.
                mOnScannedListener = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        logfile.printLog(TAG + "===onDecodeComplete start ");
        // The dialog is dismissed whether or not a listener was present.
        if (captureDialog != null && captureDialog.isShowing()) {
            captureDialog.dismiss();
        }
        logfile.printLog(TAG + "===onScanResult end ");
    }


    void showScanDialog(Bundle bundle) {
        logfile.printLog(TAG + "===decoder showScanDialog start ");
        captureDialog = new CaptureDialog(mContext, this,bundle);
        Window window = captureDialog.getWindow();
        // Sets the alternate input-method flag and clears dimming and blur, so the screen behind
        // the dialog is not darkened.
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        captureDialog.setCanceledOnTouchOutside(false);
        // A cancel (the back key, since outside touches are off) does not call the listener here;
        // it posts MSG_SCAN_CANCEL so the handler clears the timeout and reports onCancel.
        captureDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mWorkLonely = false;
                captureDialog.dismiss();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_SCAN_CANCEL);
                }
            }
        });
        LayoutParams lp = window.getAttributes();
        // Full-screen size anchored at the bottom, with y set to the display height in pixels.
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;


        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display dis = manager.getDefaultDisplay();
        int height = dis.getHeight();

        lp.x = 0;
        lp.y = height;
        window.setAttributes(lp);

        // API 19 and up, where SYSTEM_UI_FLAG_IMMERSIVE exists, hide the status and navigation
        // bars in immersive mode.
        if (Build.VERSION.SDK_INT > 18) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        captureDialog.show();


        logfile.printLog(TAG + "===decoder showScanDialog end ");

    }

    /***
     *
     * @param bundle 属性参数
     * @param cameraID 摄像头ID
     * @param timeOutMils 扫描超时时间（秒）
     * @param listener 回调
     */
    public void startScan(Context context, Bundle bundle,int cameraID,long timeOutMils, ScannerListener listener) throws Exception {
        Ped.getBundleStringLogOut(TAG+"===startScan",bundle);
        logfile.printLog(TAG + "timeOut: " + timeOutMils);
        // A null listener or bundle returns silently, so the caller never gets a callback.
        if (listener == null) {
            return;
        }
        if (bundle==null){
            return;
        }
        //记录当前上下文
        mContext = context;
        mWorkLonely = false;

        mCameraId=cameraID;



        // A dialog already on screen makes this call a no-op, and the new listener is not stored.
        if ((captureDialog != null && captureDialog.isShowing()) || mWorkLonely) {
            logfile.printLog(TAG + "===startScan working");
            return;
        }
        mWorkLonely = true;
        logfile.printLog(TAG + "===startScan "+mCameraId);
        mOnScannedListener = listener;
        if (mHandler != null) {
            // The timeout travels in arg1 as seconds after an int cast and the bundle travels in
            // obj; the handler converts seconds to milliseconds, so 30 becomes 30000.
            Message msg = mHandler.obtainMessage(MSG_SCAN_START);
            msg.arg1 = (int) timeOutMils;
            msg.obj=bundle;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Only posts MSG_SCAN_STOP; the listener gets onCancel later on the main thread, and only if
     * one is still set.
     */
    public void stopScan() throws Exception {

        logfile.printLog(TAG + "===stopScan "+mCameraId+""+hwScanner);

        mWorkLonely = false;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SCAN_STOP);
        }
    }

    private class PortalHandler extends Handler {
        public PortalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_START:
                    int timeOut = msg.arg1;

                    // A dialog still on screen is dismissed before captureDialog is replaced;
                    // dismiss does not run the cancel listener, so nothing is reported for it.
                    if(captureDialog !=null&& captureDialog.isShowing()) {
                        captureDialog.dismiss();
                    }
                    Bundle bundle=(Bundle)msg.obj;
                    // Overwrites any caller values: the dialog gets milliseconds under
                    // Constant.Scankey.timeOut and the camera under cameraId, so arg1 20 stores
                    // 20000.
                    bundle.putLong("timeOut", timeOut*1000);
                    bundle.putInt("cameraId",mCameraId);
                    showScanDialog(bundle);


                    if(mHandler!=null) {
                        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
                    }

                    // Only a positive timeout sets MSG_SCAN_TIMEOUT; 0 or less leaves the scan
                    // open until a decode, cancel or stop.
                    if(timeOut>0&&mHandler!=null) {
                        long timeOutMils=1000*timeOut;
                        mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, timeOutMils);
                    }
                    break;
                case MSG_SCAN_STOP:
                    if(mHandler!=null) {
                        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
                    }

                        if(captureDialog !=null&&captureDialog.isShowing()) {
                            captureDialog.dismiss();
                        }

                        if(mOnScannedListener!=null) {
                            mOnScannedListener.onCancel();
                            mOnScannedListener=null;
                        }
                    break;
                // Same steps as MSG_SCAN_STOP: both report onCancel, so the listener cannot tell a
                // user cancel from stopScan.
                case MSG_SCAN_CANCEL:
                    if(mHandler!=null) {
                        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
                    }

                    if(captureDialog !=null&&captureDialog.isShowing()) {
                        captureDialog.dismiss();
                    }

                    if(mOnScannedListener!=null) {
                        mOnScannedListener.onCancel();
                        mOnScannedListener=null;
                    }
                    break;
                // Unlike stop and cancel, this branch also clears mWorkLonely itself before
                // reporting onTimeout.
                case MSG_SCAN_TIMEOUT:
                    if(mHandler!=null) {
                        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
                    }
                    {
                        mWorkLonely=false;
                        if(captureDialog !=null&&captureDialog.isShowing()) {
                            captureDialog.dismiss();
                        }
                        if(mOnScannedListener!=null) {
                            mOnScannedListener.onTimeout();
                            mOnScannedListener=null;
                        }

                        break;
                    }
            }
        }
    }


}
