package com.torrovik.cardterminal.hal.dorvafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InstallPackageState;

/**
 * Hears the package broadcasts and the result of the installer session that
 * DorvafenTerminal.updateSoftware commits; the result becomes the terminal's install state, which
 * the software update command reports.
 */
public class PackageInstallReceiver extends BroadcastReceiver {
    private static final String TAG = PackageInstallReceiver.class.getName();

    /**
     * The action of the installer session's result broadcast.
     */
    public static final String ACTION_INSTALL_COMPLETE = "com.example.INSTALL_COMPLETE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive " + action + " " + intent.getData());
        if (ACTION_INSTALL_COMPLETE.equals(action)) {
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            Log.i(TAG, "install status " + status + ": " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            // Waiting for the user's confirmation is no result yet.
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                return;
            }
            AbstractTerminal.getInstance().setInstallState(toInstallState(status));
        }
    }

    static InstallPackageState toInstallState(int status) {
        switch (status) {
            case PackageInstaller.STATUS_SUCCESS:
                return InstallPackageState.SUCCESS;
            case PackageInstaller.STATUS_FAILURE_INVALID:
                return InstallPackageState.FAILED_INVALID_APK;
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
                return InstallPackageState.FAILED_PERMISSION_FAILED;
            case PackageInstaller.STATUS_FAILURE_STORAGE:
                return InstallPackageState.FAILED_NO_SPACE;
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
                return InstallPackageState.FAILED_SIGNATURE_FAILED;
            default:
                return InstallPackageState.FAILED;
        }
    }
}
