package com.quatevia.barcode;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Tells whether the app may read the phone state (the IMEI).
 */
class PhonePermissionChecker {
    private final Context context;

    PhonePermissionChecker(Context context) {
        this.context = context;
    }

    boolean hasPhonePermission() {
        return context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
