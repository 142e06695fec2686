/*
 * Receives the broadcast result of a hidden app installation and forwards its response code to an
 * OnInstallAppListener supplied at construction. InstallStatus names the codes the receiver may
 * pass on.
 */
package com.torrovik.cardterminal.hal.p2000l;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallAppHideReceiver extends BroadcastReceiver {

    private String packageName;
    private OnInstallAppListener listener;
    private Context context;

    /**
     * Static, so the last code received is shared by every instance of the receiver.
     */
    protected static int respCode;

    private final String TAG = this.getClass().getSimpleName();


    /**
     * Receives the result of a silent app installation and reports its code
     * (see {@link InstallStatus}) to the listener.
     */
    public InstallAppHideReceiver(Context context, OnInstallAppListener listener) {
        this.listener = listener;
        this.context = context;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored and the listener is not called.
        if ("android.intent.action.INSTALL_APP_HIDE".equals(intent.getAction())) {
            packageName = intent.getStringExtra("packageName");
            // When the extra is absent, the code defaults to -100, which is the same as
            // ERROR_PACKAGE_INSTALL_FAILED.
            respCode = intent.getIntExtra("respCode", -100);
            listener.onInstallAppCode(respCode);
        }
    }

    public interface OnInstallAppListener {
        void onInstallAppCode(int code);
    }

    public class InstallStatus {
        public static final int PACKAGE_INSTALL_SUCCESS = 0;
        public static final int ERROR_PACKAGE_INSTALL_FAILED = -100;
        public static final int ERROR_PACKAGE_INSTALL_FAILED_INVALID_APK = -101;
        public static final int ERROR_PACKAGE_INSTALL_FAILED_PERMISSION_FAILED = -102;
        public static final int ERROR_PACKAGE_INSTALL_FAILED_NO_SPACE = -103;
        public static final int ERROR_PACKAGE_INSTALL_FAILED_SIGNATURE_FAILED = -104;
        public static final int ERROR_PACKAGE_INSTALL_FAILED_VERSION_DOWNGRADE = -107;
        public static final int INSTALL_NOT_STARTED = -108;

    }
}
