package com.dorvovan.oaf.apiv3;

/**
 * SDK 启动钩子：设备引擎类加载时调用一次
 */
final class Bootstrap {
    private Bootstrap() {
    }

    static final class BootstrapInit {
        private static boolean done;

        private BootstrapInit() {
        }

        // 驱动库由系统提供，启动时只记录一次已启动
        static synchronized void init() {
            if (!done) {
                done = true;
                com.dorvovan.common.Logger2.info("device engine started");
            }
        }
    }
}
