/*
 * Callback pair that receives the package name, numeric result code and message.
 */
package com.selderix.sdk.install.listener;

public interface InstallApkListener {
    void onInstallFinished(String packageName, int code, String msg);
    void onUnInstallFinished(String packageName, int code, String msg);
}
