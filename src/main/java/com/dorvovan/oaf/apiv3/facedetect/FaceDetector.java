package com.dorvovan.oaf.apiv3.facedetect;

import android.os.Bundle;

/**
 * 人脸识别接口
 */
public interface FaceDetector {

    /**
     * 初始化
     * @param params        初始化所需参数，不可为空
     * @param callback      初始化结果回调，不可为空
     */
    void init(Bundle params, FaceDetectCallback callback);

    /**
     * 开始检测
     * @param callback      人脸检测结果回调，不可为空
     * @return 0为正常启动成功
     */
    int detect(FaceDetectCallback callback);

    /**
     * 释放资源
     */
    void release();

    /**
     * 获取算法SDK版本号
     * @return 算法版本号
     */
    String getVersion();
}
