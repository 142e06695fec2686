/*
 * Puts a bound remote face service behind the FaceDetector interface. init binds the service when
 * no binder is held, and FaceServiceConnection then runs the remote init; when a binder is already
 * held, init calls it directly. Remote init and detect results arrive on binder stubs, which
 * translate SDK codes through convertResult before handing them to the caller's
 * FaceDetectCallback. The connection and the death recipient write service, bound and callback
 * directly, so these fields are state shared across the package. release frees the remote
 * resources and unbinds.
 */
package com.dorvovan.oaf.apiv3.facedetect;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import com.dorvovan.common.Logger2;
import com.dorvovan.face.FaceController;
import com.dorvovan.face.OnDetectListener;
import com.dorvovan.face.OnInitListener;
import com.dorvovan.face.entity.FaceImage;

/**
 * 人脸检测实现类
 */
public class FaceDetectorImpl implements FaceDetector {

    /*-------------------------- 返回码定义 ---------------------------*/
    private static final int RESULT_SUCCESS = 0;
    /** 内部异常 */
    private static final int RESULT_ERROR = -1;
    /** 参数错误 */
    private static final int RESULT_INVALID_PARAM = -2;
    /** 未调用init */
    private static final int RESULT_NOT_INITIALIZED = -3;

    /** 设备忙 */
    private static final int RESULT_BUSY = -4;
    /** 设备不可用 */
    private static final int RESULT_NO_DEVICE = -5;
    /** 启动检测超时 */
    private static final int RESULT_TIMEOUT = -6;
    /** 摄像头打开失败 */
    private static final int RESULT_CAMERA_ERROR = -7;
    /** 算法模型验证失败 */
    private static final int RESULT_MODEL_ERROR = -8;


    /** 上下文 */
    Context context;

    /** 启动检测回调 */
    FaceDetectCallback callback;

    /** 初始化算法所需参数 */
    Bundle params;

    /** 人脸检测服务 */
    FaceController service;
    /** 绑定结果标记 */
    boolean bound;

    /** 获取对外检测服务 */
    ServiceConnection connection = new FaceServiceConnection(this);

    /** 服务初始化结果回调 */
    OnInitListener.OnInitListenerStub serviceCallback = new OnInitListener.OnInitListenerStub() {
        @Override
        public void onInit(int i) throws RemoteException {
            Logger2.debug("人脸服务初始化结果回调：{}", i);
            // callback is null before init and after release or a disconnect, so a late remote
            // reply is dropped in those states.
            if (callback != null) {
                callback.onInitResult(convertResult(i));
            }
        }
    };

    public FaceDetectorImpl(Context context) {
        Logger2.debug("FaceDeviceImpl");
        // The application context is kept, so the binding is not tied to an Activity passed in.
        this.context = context.getApplicationContext();
    }

    // 将SDK返回码转换为apiV3返回码
    private int convertResult(int sdkResultCode) {
        int result;
        // Maps SDK codes to apiV3 codes. For example, SDK -4 (busy) becomes -3001 and SDK -5
        // becomes -3; -1 and any unlisted code, such as 7, become -1.
        switch (sdkResultCode) {
            case RESULT_SUCCESS:return 0;
            case RESULT_NOT_INITIALIZED:return -3999;
            case RESULT_NO_DEVICE:return -3;
            case RESULT_BUSY:return -3001;
            case RESULT_CAMERA_ERROR:return -3003;
            case RESULT_MODEL_ERROR:return -3004;
            case RESULT_TIMEOUT:return -3002;
            case RESULT_INVALID_PARAM:return -2;
            case RESULT_ERROR:
            default:result = -1;break;
        }
        return result;
    }

    /** 初始化 */
    @Override
    public void init(Bundle params, FaceDetectCallback callback) {
        // On null input the call simply returns, and no callback hears about it.
        if (params == null || callback == null) {
            Logger2.debug("参数错误");
            return ;
        }

        // Stored before binding, because the connection reads params and callback later, when the
        // service connects.
        this.params = params;
        this.callback = callback;

        Logger2.trace("绑定并初始化人脸服务");
        // 初始化人脸服务
        if (service == null) {
            // 没有人脸服务，需要绑定
            if (context == null) {
                // 上下文不存在，则直接返回初始化失败
                callback.onInitResult(-1);
                return ;
            }

            Intent intent = new Intent();
            intent.setClassName("com.dorvovan.face", "com.dorvovan.face.core.service.FaceDetectService");
            intent.setAction("com.dorvovan.face.core.service.face.recognition.service");
            // bindService is asynchronous: true only means the request was accepted, and the
            // remote init runs later in FaceServiceConnection.onServiceConnected.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            Logger2.debug("绑定人脸服务：{}", bound);

            if (!bound) {
                // 绑定失败 则直接返回初始化失败
                callback.onInitResult(-1);
            }
        } else {
            // 有人脸服务
            try {
                // 初始化并获取模型结果
                Logger2.info("开始初始化模型");
                // The returned code is only logged; the caller's result comes through
                // serviceCallback.onInit, which converts it.
                int i = service.init(this.params, serviceCallback);
                Logger2.info("初始化模型：{}", i);
            } catch (RemoteException e) {
                // The failure is reported to the caller as an init error.
                e.printStackTrace();
                callback.onInitResult(-1);
            }
        }
    }

    /** 开始检测  */
    @Override
    public int detect(FaceDetectCallback callback) {
        try {
            // Without a bound service or a callback there is nothing to register, so -1 is
            // returned at once.
            if (service == null || callback == null) {
                return -1;
            }

            Logger2.info("--------------- 开始调用人脸识别 ----------------");
            final FaceDetectCallback finalCallback = callback;
            // Registering only starts detection. Each result arrives later on this stub, on a
            // binder thread, and is converted before it reaches the callback.
            int result = service.registerDetectListener(new OnDetectListener.OnDetectListenerStub() {
                @Override
                public void onDetect(int i, FaceImage faceImage) throws RemoteException {
                    Logger2.debug("人脸识别返回结果码：{}", i);
                    if (finalCallback != null) {
                        finalCallback.onDetectResult(convertResult(i), faceImage);
                    }
                }
            });
            Logger2.debug("开始启动人脸识别：{}", result);
            // The start code is converted too, so 0 means detection started, and SDK -6, for
            // example, returns -3002.
            return convertResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /** 释放人脸识别资源 */
    @Override
    public void release() {
        try {
            // The remote release runs before the reference is cleared, and the fields are cleared
            // even if it throws.
            if (service != null) {
                service.release();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        service = null;
        callback = null;

        // 解绑人脸服务
        if (bound) {
            // bound guards the unbind, because unbinding a connection that is not bound throws
            // IllegalArgumentException.
            context.unbindService(connection);
            bound = false;
        }
    }

    /** 获取算法SDK版本号 @return 算法版本号*/
    @Override
    public String getVersion() {
        // Returns null when no service is connected or when the remote call throws.
        if (service == null) {
            return null;
        }

        try {
            return service.getVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }
}
