package com.dorvovan.oaf.apiv3;

import com.dorvovan.common.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用启动设备引擎时的配置：调用方包名与终端参数
 */
final class DeviceConfigurator {

    static final class ConfigRequest {
        private String packageName;
        private Map<String, String> params;

        void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        void setParams(Map<String, String> params) {
            this.params = params;
        }

        String getPackageName() {
            return packageName;
        }

        Map<String, String> getParams() {
            return params;
        }
    }

    interface Handler {
        void handle(ConfigRequest request);
    }

    private static ConfigRequest current;

    Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("model", SystemProperties2.getProperty("ro.xgd.type"));
        params.put("firmware", SystemProperties2.getProperty("ro.product.firmware"));
        return params;
    }

    Handler getHandler() {
        return new Handler() {
            @Override
            public void handle(ConfigRequest request) {
                synchronized (DeviceConfigurator.class) {
                    current = request;
                }
                Logger2.debug("config for {}: {}", request.getPackageName(), request.getParams());
            }
        };
    }
}
