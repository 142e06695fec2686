package com.dorvovan.oaf.apiv3.device.scanner;

import android.util.Size;
import android.view.Surface;

import java.util.Set;

/**
 * function: 扫码接口
 */

public interface BarcodeScanner {
    /**
     * 开始监听
     *
     * @param config
     * @param types
     */
    void start3(ScanConfig config, Set<BarcodeFormat2> types);

    /**
     * 设置预览Surface
     *
     * @param surface
     * @param width
     * @param height
     */
    void setPreviewSurface(Surface surface, int width, int height);

    /**
     * 获取预览帧大小
     */
    Size getPreviewSize();

    /**
     * 监听回调
     *
     * @param listener
     */
    void setListener(ScanListener listener);


    /**
     * 停止监听
     */
    void stop();

    /**
     * 闪光灯
     *
     * @param enabled
     */
    void setFlashEnabled(boolean enabled);

    /**
     * 自动对焦
     *
     * @param enabled
     */
    void setAutoFocus(boolean enabled);

    /**
     * 成功后提示音
     *
     * @param auditoryResult
     */
    void setBeepEnabled(boolean auditoryResult);

    /**
     * 设置长焦
     *
     * @param factor
     */
    void setZoom(float factor);
}
