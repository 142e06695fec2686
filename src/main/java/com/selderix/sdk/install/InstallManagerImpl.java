/*
 * Installs and uninstalls APK packages, choosing a backend by platform level: at API 23 or below
 * it uses ApplicationManager with an OnFinishObserver, and above that it calls DeviceManager with
 * a binder observer stub. Both paths are asynchronous, so the caller's InstallApkListener gets
 * results only from the observer callbacks, never as a return value. If starting the operation
 * throws, or mapping and forwarding a result throws, the same listener gets code -1000 and the
 * exception message. The shared instance and the context are both held in static fields.
 */
package com.selderix.sdk.install;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.device.DeviceManager;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.cynevo.content.pm.ApplicationManager;
import com.cynevo.content.pm.OnFinishObserver;
import com.selderix.file.logfile;
import com.selderix.sdk.install.listener.InstallApkListener;
import com.selderix.sdk.install.utils.InstallAppCodeConstant;

public class InstallManagerImpl {
    private static final String TAG = InstallManagerImpl.class.getSimpleName();
    public static InstallManagerImpl mSystemManager;
    /**
     * This field is static, so every constructor call, including a direct new instead of
     * getInstance, replaces the context that all instances use.
     */
    private static Context mContext;

    /**
     * Created on the first call at API 23 or lower and reused afterwards. Each later call
     * registers a fresh observer on it before starting work.
     */
    ApplicationManager applicationManager;

    /**
     * Creates the shared instance on the first call. Later calls return that instance and ignore
     * their context argument.
     */
    public static InstallManagerImpl getInstance(Context context) {
        if (mSystemManager == null) {
            mSystemManager = new InstallManagerImpl(context);
        }
        return mSystemManager;
    }

    public InstallManagerImpl(Context context) {
        mContext = context;
    }
    /**
     *
     * @param apkPath    apk path
     */
    public void install(final String apkPath, final InstallApkListener observer) throws Exception {
        logfile.printLog(TAG + "===install, apkPath:" + apkPath + "");
        try {
            // VERSION_CODES.M is 23, so a device on exactly API 23 still takes the
            // ApplicationManager branch, the same as the literal 23 in uninstall.
            boolean lessThanMarshmallow = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
            logfile.printLog(TAG + "===Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
            if (lessThanMarshmallow) {
                if (applicationManager == null)
                    applicationManager = new ApplicationManager(mContext);
                // The observer must be registered before installPackage below, because the outcome
                // is delivered only through it.
                applicationManager.setOnInstalledPackaged(new OnFinishObserver() {
                    @Override
                    public void packageInstalled(String packageName, int returnCode) {
                        logfile.printLog(TAG + "===packageInstalled, packageName：" + packageName + ", returnCode:" + returnCode);
                        // If returnRspMsg or the listener throws, the listener receives -1000 and
                        // the exception message instead.
                        try {
                            observer.onInstallFinished(packageName, returnCode, InstallAppCodeConstant.returnRspMsg(returnCode));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "packageInstalled：" + e.getMessage());
                            observer.onInstallFinished(packageName, -1000, "Install Failed:" + e.getMessage());
                        }
                    }

                    @Override
                    public void packageDeleted(String packageName, int returnCode) {
                        // During install, deletion events are only logged and not forwarded.
                        logfile.printLog(TAG + "===packageDeleted, packageName:" + packageName + ", returnCode:" + returnCode);
                    }
                });
                applicationManager.installPackage(mContext, apkPath, 2);
            } else {
                new DeviceManager().installApplication(apkPath, false, new IPackageInstallObserver.Stub() {
                    @Override
                    public void packageInstalled(String packageName, int returnCode) throws RemoteException {
                        logfile.printLog(TAG + "===packageInstalled, packageName：" + packageName + ", returnCode:" + returnCode);
                        try {
                            observer.onInstallFinished(packageName, returnCode, InstallAppCodeConstant.returnRspMsg(returnCode));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "packageInstalled：" + e.getMessage());
                            observer.onInstallFinished(packageName, -1000, "Install failed:" + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Only failures raised while starting the operation land here. The APK path fills the
            // listener's packageName argument, since no package name is known at this point.
            e.printStackTrace();
            observer.onInstallFinished(apkPath, -1000, "Install failed:" + e.getMessage());
        }
    }

    /**
     *
     * @param packageName    package name of apk
     */
    public void uninstall(final String packageName, final InstallApkListener observer) throws Exception {
        logfile.printLog(TAG + "===uninstall, packageName:" + packageName);
        try {
            // Same threshold as install, written as the literal API level.
            boolean lessThanMarshmallow = Build.VERSION.SDK_INT <=  23;
            if (lessThanMarshmallow) {
                if (applicationManager == null)
                    applicationManager = new ApplicationManager(mContext);
                // Same setup as install, with the roles swapped: here packageInstalled only logs
                // and packageDeleted carries the result.
                applicationManager.setOnInstalledPackaged(new OnFinishObserver() {
                    @Override
                    public void packageInstalled(String packageName, int returnCode) {
                        logfile.printLog(TAG + "===packageInstalled, packageName：" + packageName + ", returnCode:" + returnCode);
                    }

                    @Override
                    public void packageDeleted(String packageName, int returnCode) {
                        logfile.printLog(TAG + "===packageDeleted, packageName:" + packageName + ", returnCode:" + returnCode);
                        try {
                            String codeMsg = "";
                            // A returnCode of 1 is reported as success and any other value as
                            // failure. The raw code is passed through either way, so 1 gives
                            // (packageName, 1, "Uninstall successfully").
                            if (returnCode == 1) {
                                codeMsg = "Uninstall successfully";
                            } else {
                                codeMsg = "Uninstall failed";
                            }
                            observer.onUnInstallFinished(packageName, returnCode, codeMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "packageInstalled：" + e.getMessage());
                            observer.onUnInstallFinished(packageName, -1000, "Uninstall Failed:" + e.getMessage());
                        }
                    }
                });
                // The result arrives later in packageDeleted above.
                applicationManager.deletePackage(packageName, 1);
            } else {
                // Newer platforms use a delete-observer stub that applies the same rule, where 1
                // means success.
                new DeviceManager().uninstallApplication(packageName, false, new IPackageDeleteObserver.Stub() {

                    @Override
                    public void packageDeleted(String packageName, int returnCode) throws RemoteException {
                        logfile.printLog(TAG + "===packageDeleted, packageName:" + packageName + ", returnCode:" + returnCode);
                        try {
                            String codeMsg = "";
                            if (returnCode == 1) {
                                codeMsg = "Uninstall successfully";
                            } else {
                                codeMsg = "Uninstall failed";
                            }
                            observer.onUnInstallFinished(packageName, returnCode, codeMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "packageInstalled：" + e.getMessage());
                            observer.onUnInstallFinished(packageName, -1000, "Uninlstall failed:" + e.getMessage());
                        }
                    }

                });
            }
        } catch (Exception e) {
            // Reached only if starting the uninstall throws; the listener then gets -1000 with the
            // exception message.
            e.printStackTrace();
            observer.onUnInstallFinished(packageName, -1000, "Uninstall failed:" + e.getMessage());
        }
    }
}
