package com.dorvovan.oaf.apiv3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 安装包检查：文件是否为可解析的安装包，以及是否带签名
 */
final class PackageOps {
    private PackageOps() {
    }

    static boolean checkPackage(Context context, String path) {
        if (context == null || path == null || !new File(path).isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && info.packageName != null;
    }

    @SuppressWarnings("deprecation")
    static boolean verifyPackage(Context context, String path) {
        if (!checkPackage(context, path)) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        return info != null && info.signatures != null && info.signatures.length > 0;
    }
}
