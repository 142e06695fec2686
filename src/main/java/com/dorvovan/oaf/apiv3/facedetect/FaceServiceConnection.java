/*
 * Receives bind events for FaceDetectorImpl. On connect it registers a death recipient, stores the
 * service stub and runs the remote init with the params and callback that init saved. On
 * disconnect it unbinds and clears the detector's shared state.
 */
package com.dorvovan.oaf.apiv3.facedetect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorvovan.common.Logger2;
import com.dorvovan.face.FaceController;

class FaceServiceConnection implements ServiceConnection {

    final FaceDetectorImpl detector;

    FaceServiceConnection(FaceDetectorImpl detector) {
        this.detector = detector;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BinderDeathRecipient recipient = new BinderDeathRecipient(this);
        try {
            // A failed link is only logged; the service is still stored and used.
            iBinder.linkToDeath(recipient, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        detector.service = FaceController.FaceControllerStub.asInterface(iBinder);
        Logger2.info("------------ 人脸服务绑定成功 ------------");
        detector.bound = true;
        try {
            // 初始化并获取模型结果
            Logger2.info("开始初始化模型");
            // Uses whatever params init stored; the result is delivered through serviceCallback.
            int i = detector.service.init(detector.params, detector.serviceCallback);
            Logger2.debug("初始化模型：{}", i);
        } catch (RemoteException e) {
            e.printStackTrace();
            if (detector.callback != null) {
                detector.callback.onInitResult(-1);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger2.info("------------ 人脸服务已断开 ------------");
        // Unbinding here and setting bound to false makes a later release skip its own unbind.
        detector.context.unbindService(detector.connection);
        detector.bound = false;
        detector.service = null;
        detector.callback = null;
    }
}
