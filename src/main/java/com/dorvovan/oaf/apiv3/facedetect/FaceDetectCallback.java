package com.dorvovan.oaf.apiv3.facedetect;

import com.dorvovan.face.entity.FaceImage;

/**
 * 人脸识别回调
 */
public interface FaceDetectCallback {

    /**
     * 初始化结果回调
     * @param result        初始化结果
     *                          0           启动成功
     *                          -1          启动异常
     *                          other       启动失败
     */
    void onInitResult(int result);

    /**
     * 识别结果回调
     * @param result        识别结果
     * @param faceImage     识别返回的人脸图像
     */
    void onDetectResult(int result, FaceImage faceImage);
}
