/*
 * A static facade over the configuration-file helpers that wraps read results in a
 * ReadResultHolder. Size queries always go to FilesUtils and writes always go to ConfFileUtils.
 * readConfFile switches on AppConfig.isTap2Phone() between ConfFileUtils and FilesUtils.
 */
package com.sdk.common.utils;

import android.content.Context;

import com.torrovik.common.utils.FilesUtils;
import com.sdk.common.AppConfig;

public class ConfFiles {
    public static long getConfFileSize(Context context, String fileName) {
        return FilesUtils.confFileSize(context, fileName);
    }

    public static long getExternalConfFileSize(Context context, String fileName, boolean external) {
        return FilesUtils.confFileSize(context, fileName, external);
    }

    public static ReadResultHolder readConfFile(Context context, String fileName, long limit) {
        ReadResultHolder result = new ReadResultHolder();

        // limit is passed unchanged to whichever reader is chosen.
        if (AppConfig.isTap2Phone()) {
            result.setReadFileBytesResult(ConfFileUtils.readConfFile(context, fileName, limit));
        } else {
            result.setReadFileBytesResult(FilesUtils.readBytesFromFile(context, fileName, limit));
        }

        return result;
    }

    public static ReadResultHolder readExternalConfFile(Context context, String fileName, long limit, boolean external) {
        ReadResultHolder result = new ReadResultHolder();
        // Unlike readConfFile, this uses ConfFileUtils.readConfFileOrPath in every mode, with the
        // external flag passed through.
        result.setReadFileBytesResult(ConfFileUtils.readConfFileOrPath(context, fileName, limit, external));
        return result;
    }

    public static long writeConfFile(Context context, String fileName, byte[] data, int maxLength) {
        return ConfFileUtils.writeConfFile(context, fileName, data, maxLength);
    }
}
