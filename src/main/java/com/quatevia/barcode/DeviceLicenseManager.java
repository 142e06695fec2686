/*
 * Static helpers that tie a barcode decoding license to device identifiers and keep related files
 * on external storage. MAC and IMEI are read live through the Wi-Fi and telephony services and
 * cached in PreferenceStore under "mac" and "imei", so later reads can fall back to the last good
 * value. Those two readers feed the validity check, the padded id, the UUID and the info strings.
 * A license is two UTF-8 lines, activation code then signature, written by writeLicenseInfo and
 * handed back through a LicenseInfoCallback from the default or custom path. Preview frames are
 * saved as BMP files by prefixing a header picked by frame size from raw resources.
 */
package com.quatevia.barcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.R;
import com.quatevia.barcode.camera.CameraLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Manage all device-bound licenses
 */
public class DeviceLicenseManager {
    /**
     * Log tag shared by every Log and CameraLogger call in this class.
     */
    public static final String TAG = "f";

    /**
     * Pipe-joined IMEI prefix alternatives built by setImeiPrefixes; while empty,
     * isDeviceIdentifierValid does not check the IMEI at all.
     */
    private static String imeiPrefixes = "";
    /**
     * Pipe-joined MAC prefix alternatives built by setMacPrefixes; while empty,
     * isDeviceIdentifierValid skips the MAC check and never triggers a MAC read.
     */
    private static String macPrefixes = "";
    /**
     * While empty, readLicenseFromCustomPath returns false at once without touching the file
     * system.
     */
    private static String customLicensePath = ""; // license位置可自定义，指定路径

    /**
     * The file sits directly in the decodeEngine folder, the same path that writeLicenseInfo
     * writes and readLicenseFile reads.
     */
    public static String getLicenseFilePath() {
        return String.format("%s/lic.data", getDecodeEngineDir());
    }


    /**
     * 获取Mac地址，最多尝试6次
     *
     * @param context
     * @return 获取mac地址
     */
    public static String getMacAddress2(Context context) {

        // 先从sharedprefrences中取保存的的上一次mac地址
        String mac = PreferenceStore.getString(context, "mac", "");

        // Incremented before the loop condition times <= 5 is tested, so at most six reads happen:
        // on the sixth pass times becomes 6 and the loop ends.
        int times = 0;
        do {
            times++;

            // 实时读取
            String readMac = getWifiMacAddress(context);

            // A cached MAC is kept when the live read comes back empty, so a value seen once
            // survives Wi-Fi being unavailable; any non-empty live read replaces it.
            if (!TextUtils.isEmpty(mac) && TextUtils.isEmpty(readMac)) {
                mac = mac;
            } else {
                mac = readMac;
            }

            // The one-second wait runs only when neither source gave a MAC, so the worst case
            // blocks the calling thread for about six seconds.
            if (TextUtils.isEmpty(mac)) {
                try {
                    // Interruption is swallowed and the loop simply goes on to the next attempt.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            } else {
                // 保存为最新实时的mac地址
                PreferenceStore.putValue(context, "mac", mac);
            }
        } while (TextUtils.isEmpty(mac) && times <= 5);

        // Can be empty after six failed attempts, in which case callers such as getPaddedDeviceId
        // get no MAC characters.
        return mac;
    }

    /**
     * Save preview data to storage as bitmap according to the save mode.
     *
     * @param saveMode
     *            the modes saving all frames write one bitmap per frame,
     *            the modes saving the last frame overwrite a single bitmap.
     */
    public static void savePreviewBitmap(final Context context, final byte[] frameData, final int width, final int height,
                                  final SaveMode saveMode) {
        // Save-all modes write one time-stamped file per frame, while save-last modes overwrite
        // temp.bmp; a SaveMode not listed in these cases saves nothing.
        switch (saveMode) {
            case SAVEPREVIEWALLBMP:
            case SAVEDECODESUCCESSALLBMP:
                savePreviewData(context, frameData, width, height, new FrameSaveCallback() {
                    @Override
                    public void writeFrame(byte[] frameData, int width, int height, long time,
                                           String saveToDirPath, byte[] bmpHead) throws FileNotFoundException,
                            IOException {
                        // Named by the start time in milliseconds, so two frames saved within the
                        // same millisecond overwrite each other.
                        String bitmapPath = String.format("%s/barcode_frame_%d.bmp", saveToDirPath, time);
                        FileOutputStream fos = new FileOutputStream(bitmapPath);
                        try {
                            fos.write(bmpHead);
                            // Only the first width*height bytes are written, which in NV21 is the
                            // luminance plane; for 640x480 that is 307200 bytes after the header.
                            fos.write(frameData, 0, width * height);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    }
                });
                break;
            case SAVEPREVIEWLASTBMP:
            case SAVEDECODESUCCESSLASTBMP:
                savePreviewData(context, frameData, width, height, new FrameSaveCallback() {
                    @Override
                    public void writeFrame(byte[] frameData, int width, int height, long time,
                                           String saveToDirPath, byte[] bmpHead) throws FileNotFoundException,
                            IOException {
                        // save as bitmap
                        String bitmapPath = String.format("%s/temp.bmp", saveToDirPath);
                        // Every call reopens and truncates the same temp.bmp, so only the latest
                        // frame remains.
                        FileOutputStream fos = new FileOutputStream(bitmapPath);
                        try {
                            fos.write(bmpHead);
                            fos.write(frameData, 0, width * height);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    }
                });
                break;
        }
    }

    private static void savePreviewData(final Context context, byte[] frameData, int width, int height,
                                        FrameSaveCallback callback) {
        // The start time both names the file in the per-frame mode and measures the elapsed time
        // logged at the end.
        long begin = System.currentTimeMillis();
        new YuvImage(frameData, ImageFormat.NV21, width, height, null);
        try {
            // Created with mkdirs, so the decodeEngine parent is made too when missing.
            File decodeEngineImagesDir = ensureImagesDir();
            if (decodeEngineImagesDir == null)
                return;
            String saveToDirPath = decodeEngineImagesDir.getAbsolutePath();
            if (TextUtils.isEmpty(saveToDirPath))
                return;
            // -1 means no header matched; only 1280x800, 640x480 and 1280x720 frames are saved.
            int resId = -1;
            final int WIDTH_1280 = 1280;
            final int HEIGHT_1280 = 800;
            final int WIDTH_VGA = 640;
            final int HEIGHT_VGA = 480;
            final int WIDTH_720P = 1280;
            final int HEIGHT_720P = 720;
            // Both dimensions are compared because 1280x800 and 1280x720 share width 1280.
            if (width == WIDTH_1280 && height == HEIGHT_1280) {
                resId = R.raw.bh_1280_800;
            } else if (width == WIDTH_VGA && height == HEIGHT_VGA) {
                resId = R.raw.bh_640_480;
            } else if (width == WIDTH_720P && height == HEIGHT_720P) {
                resId = R.raw.bh_1280_720;
            } else {
                CameraLogger.log(TAG,
                        String.format("savePreviewData - Unknown preview size[%d,%d]", width, height));
            }

            if (resId != -1) {
                byte[] bmpHead = null;
                Resources resources = context.getResources();
                // The raw header is read fully and the stream is closed in finally even when
                // reading fails.
                InputStream inputStream = resources.openRawResource(resId);
                try {
                    bmpHead = readInputStreamFully(inputStream);
                } finally {
                    inputStream.close();
                }
                // readInputStreamFully returns null on a read error, which skips writing; a null
                // callback skips it too.
                if (bmpHead != null && callback != null) {
                    callback.writeFrame(frameData, width, height, begin, saveToDirPath, bmpHead);
                }
                CameraLogger.log(TAG, "save preview bmp data successfully");
            } else {
                CameraLogger.log(TAG, String.format("No bmp head template found for preview data[%dX%d]", width, height));
            }

            long end = System.currentTimeMillis();
            CameraLogger.log(TAG, String.format("It takes %d milliseconds to save barcode.", end - begin));
        } catch (FileNotFoundException e) {
            CameraLogger.logError(TAG, "savePreviewData failed due to file not found.", e);
        } catch (IOException e) {
            CameraLogger.logError(TAG, "savePreviewData failed due to unknown IO exception", e);
        }
    }

    /**
     * Stored as given; existence is only checked later when the license is read.
     */
    public static void setCustomLicensePath(String path) {
        customLicensePath = path;
    }

    /**
     * Trims each non-empty prefix and joins with "|" to form regex alternatives, e.g. ("86", " 35
     * ", "") gives "86|35"; with no arguments the previous value stays.
     */
    public static void setImeiPrefixes(String... imeiPrefixes_) {
        if (imeiPrefixes_.length < 1) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (String imeiPrefix : imeiPrefixes_) {
            if (!TextUtils.isEmpty(imeiPrefix)) {
                sb.append(imeiPrefix.trim());
                sb.append("|");
            }
        }
        // Every entry was empty, so the previous value is kept.
        if (sb.toString().length() < 1) {
            return;
        }
        // Drops the "|" appended after the last prefix.
        imeiPrefixes = sb.deleteCharAt(sb.toString().length() - 1).toString();
    }

    /**
     * Read the license file from the custom path, if one is set.
     */
    static boolean readLicenseFromCustomPath(Context context, LicenseInfoCallback callback) {
        if (TextUtils.isEmpty(customLicensePath)) {
            return false;
        }

        // 读取自定义路径的license文件
        File licenseFile = new File(customLicensePath);
        if (!licenseFile.exists()) {
            Log.w(TAG, String.format("File[%s] is not found", customLicensePath));
            return false;
        }
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(licenseFile.getAbsolutePath()),
                            Charset.forName("UTF-8")));
            // First line is the activation code and second the signature; either is null when the
            // file has fewer lines and is passed on unchanged.
            String activationCode = br.readLine();
            String digitSignature = br.readLine();
            // A null callback makes the result false even though the file opened.
            if (callback == null) {
                return false;
            } else {
                callback.onLicenseLoaded(activationCode, digitSignature);
                return true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, String.format("File[%s] is not found", licenseFile.getAbsolutePath()), e);
            return false;
        } catch (IOException e) {
            Log.e(TAG, String.format("Read file[%s] encountered IO error", licenseFile.getAbsolutePath()), e);
            return false;
        }
    }

    /**
     * Write license info into license file
     */
    public static boolean writeLicenseInfo(Context context, String activationCode, String digitalSignature) {
        // Creates only the decodeEngine level with mkdir; if that fails, opening the file below
        // throws and false is returned.
        ensureDecodeEngineDir();
        File file = new File(getLicenseFilePath());
        // The old license is deleted before writing, so a failed write leaves no license file
        // behind.
        if (file.exists()) {
            Log.w(TAG, String.format("File[%s] exists when writing license file", file.getAbsolutePath()));
            file.delete();
        }

        try {
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath()),
                            Charset.forName("UTF-8")));
            // Two lines in the order that readLicenseFile and readLicenseFromCustomPath read them
            // back.
            writer.write(activationCode);
            writer.newLine();
            writer.write(digitalSignature);
            writer.newLine();
            writer.flush();
            writer.close();
            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, String.format("writeLicenseInfo-File[%s] is not found", file.getAbsolutePath()), e);
            return false;
        } catch (IOException e) {
            Log.e(TAG, String.format("writeLicenseInfo- Write file[%s] encountered IO error", file.getAbsolutePath()), e);
            return false;
        }
    }

    /**
     * Returns true only when this call turned Wi-Fi on, telling getWifiMacAddress to switch it
     * back off; the enabled and enabling states are left alone.
     */
    private static boolean enableWifiIfNeeded(WifiManager manager) {
        int state = manager.getWifiState();
        if (state == WifiManager.WIFI_STATE_ENABLED
                || state == WifiManager.WIFI_STATE_ENABLING) {
            return false;
        }
        manager.setWifiEnabled(true);
        return true;
    }

    /**
     * Lets savePreviewBitmap choose the file naming while savePreviewData handles header lookup,
     * the directory and error logging.
     */
    interface FrameSaveCallback {
        void writeFrame(byte[] frameData, int width, int height, long time,
                        String saveToDirPath, byte[] bmpHead) throws FileNotFoundException, IOException;
    }

    /**
     * Copies in 2048-byte chunks until read returns -1 and returns null on an IOException rather
     * than a partial array; closing the stream is left to the caller.
     */
    static byte[] readInputStreamFully(InputStream inputStream) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] readBuf = new byte[2048];
        int readNum;
        try {
            while ((readNum = inputStream.read(readBuf, 0, readBuf.length)) != -1) {
                baos.write(readBuf, 0, readNum);
            }
            baos.flush();
        } catch (IOException e) {
            Log.e(TAG, "inputStreamToBuffer failed.", e);
            return null;
        }
        return baos.toByteArray();
    }

    /**
     * ${外部存储器}decodeEngine文件夹
     */
    private static String getDecodeEngineDir() {
        // Root folder for the license file; saved images go to its Images subfolder.
        return String.format("%s/decodeEngine", Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * 关闭wifi
     *
     * @param wifiMgr
     */
    private static void disableWifi(WifiManager wifiMgr) {
        wifiMgr.setWifiEnabled(false);
    }

    /**
     * 设置允许的mac地址前缀
     *
     * @param macPrefixes_
     */
    public static void setMacPrefixes(String... macPrefixes_) {
        // Same rules as setImeiPrefixes: no arguments or all-empty entries keep the previous
        // value.
        if (macPrefixes_.length < 1) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (String macPrefix : macPrefixes_) {
            if (!TextUtils.isEmpty(macPrefix)) {
                sb.append(macPrefix.trim());
                sb.append("|");
            }
        }
        if (sb.toString().length() < 1) {
            return;
        }
        // Removes the trailing "|", e.g. "00:11|AA" from inputs "00:11" and "AA".
        macPrefixes = sb.deleteCharAt(sb.toString().length() - 1).toString();
    }

    /**
     * 校验mac地址和 IMEI 地址是否合法
     *
     * @param context
     * @return 有效则为true
     */
    public static boolean isDeviceIdentifierValid(Context context) {
        // Each check applies only when its prefix list is set, so with both lists empty the method
        // returns true without reading any identifier.
        if (!TextUtils.isEmpty(macPrefixes)) {
            //从缓存或者实时读取的mac地址；
            String mac = getMacAddress2(context);
            // matches needs the whole string, so the trailing [\s\S]* accepts any remainder;
            // prefixes "00:11|AA" accept "AA:BB:CC..." but reject "BB:AA:...". Prefixes go into
            // the regex unescaped, so characters like "." act as regex syntax.
            if (mac == null || !mac.matches("(" + macPrefixes + ")[\\s\\S]*")) {
                Log.e(TAG, "mac address is illegal:" + mac);
                return false;
            }
        }
        if (!TextUtils.isEmpty(imeiPrefixes)) {
            // The IMEI comes live when permitted, else from the value cached under "imei".
            String imei = getImei(context);
            if (!imei.matches("(" + imeiPrefixes + ")[\\s\\S]*")) {
                Log.e(TAG, "imei address is illegal:" + imei);
                return false;
            }
        }
        return true;
    }

    /**
     * Read and parse license file
     */
    static boolean readLicenseFile(Context context, LicenseInfoCallback callback) {
        // Same two-line format as the custom path reader, at the fixed default location.
        File licenseFile = new File(getLicenseFilePath());
        // 判断sd卡中是否存在文件
        if (licenseFile.exists()) {
            try {
                BufferedReader br = new BufferedReader(//读取磁盘上的license文件
                        new InputStreamReader(new FileInputStream(licenseFile.getAbsolutePath()),
                                Charset.forName("UTF-8")));
                // 依次读取
                String activationCode = br.readLine();
                String digitSignature = br.readLine();
                if (callback == null) {
                    return false;
                } else {
                    Log.i(TAG, "Load license file");
                    callback.onLicenseLoaded(activationCode, digitSignature);
                    return true;
                }
            } catch (FileNotFoundException e) {
                // 文件找不到时抛出异常
                Log.e(TAG, String.format("File[%s] is not found", licenseFile.getAbsolutePath()), e);
                return false;
            } catch (IOException e) {
                // 读取文件时抛出异常
                Log.e(TAG, String.format("Read file[%s] encountered IO error", licenseFile.getAbsolutePath()), e);
                return false;
            }
        } else {
            Log.w(TAG, String.format("File[%s] is not found", licenseFile.getAbsolutePath()));
            return false;
        }
    }

    public interface LicenseInfoCallback {
        void onLicenseLoaded(String activationCode, String signature);
    }

    /**
     * The mkdir result is not checked; the File is returned either way.
     */
    private static File ensureDecodeEngineDir() {
        File decodeEngineDir = new File(getDecodeEngineDir());
        if (!decodeEngineDir.exists()) {
            decodeEngineDir.mkdir();
        }
        return decodeEngineDir;
    }

    private static File ensureImagesDir() {
        File decodeEngineImagesDir = new File(getImagesDirPath());
        if (!decodeEngineImagesDir.exists()) {
            decodeEngineImagesDir.mkdirs();
        }
        return decodeEngineImagesDir;
    }

    /**
     * mac地址(去掉冒号)与IMEI拼接，不足32位时补0
     *
     * @param context
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getPaddedDeviceId(Context context) throws UnsupportedEncodingException {
        // Colons are removed, so "AA:BB:CC:DD:EE:FF" gives 12 characters; with a 15-digit IMEI the
        // length is 27 and five zeros are appended to reach 32.
        String mac = getMacAddress2(context).replace(":", "");
        String imei = getImei(context);

        StringBuilder res = new StringBuilder();
        res.append(mac).append(imei);

        int size = res.length();
        // The length is captured before the loop so the zero count stays fixed; a result already
        // 32 or longer gets no zeros and is not truncated.
        for (int i = 0; i < 32 - size; i++) {
            res.append("0");
        }
        return res.toString();
    }

    /**
     * 获取设备唯一标识
     *
     * @param context
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getDeviceUuid(Context context) throws UnsupportedEncodingException {
        String mac = getMacAddress2(context);
        String imei = getImei(context);
        // ANDROID_ID is read straight from settings with no caching; each null part below is
        // simply skipped.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        StringBuilder res = new StringBuilder();

        if (mac != null) {
            res.append(mac);
        }

        if (imei != null) {
            res.append(imei);
        }

        if (androidId != null) {
            res.append(androidId);
        }

        // A name-based MD5 UUID of the concatenated UTF-8 bytes, so the same inputs always give
        // the same id; removing dashes leaves 32 hex characters.
        String uuid = UUID.nameUUIDFromBytes(res.toString().getBytes("utf-8")).toString();

        return uuid.replace("-", "");
    }

    private static String getImagesDirPath() {
        return String.format("%s/decodeEngine/Images", Environment.getExternalStorageDirectory().getPath());
    }

    static String getDeviceInfoString(Context context) {
        String macAddress = getMacAddress2(context);
        String IMEI = getImei(context);
        String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Any null value is written as the text "null" by String.format.
        return String.format("%s,%s,%s", macAddress, IMEI, ANDROID_ID);
    }

    /**
     * mac地址|IMEI|版本号
     */
    static String getDeviceInfoWithVersion(Context context) {
        // Reads the MAC directly, so there is no cache fallback or retry; a null MAC becomes the
        // text "null" in the result.
        String macAddress = getWifiMacAddress(context);
        String IMEI = getImei(context);

        StringBuffer deviceInfo = new StringBuffer();
        // Fields are joined with "|" and end with the fixed text "2.0".
        deviceInfo.append(macAddress).append("|").
                append(IMEI).append("|").
                append("2.0");

        return deviceInfo.toString();
    }

    private static String getImei(Context context) {
        TelephonyManager tmDevice;
        tmDevice = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI is requested only when hasPhonePermission reports true; otherwise the cache
        // below is used.
        PhonePermissionChecker permissionChecker = new PhonePermissionChecker(context);
        String imeiAddress = null;
        try {
            //有电话权限时才读取IMEI
            if (permissionChecker.hasPhonePermission()) {
                imeiAddress = tmDevice.getDeviceId();
            }
        } catch (Exception e) {
            Log.e(TAG, "get IMEI failed.", e);
        }
        // An empty or failed read falls back to the last cached IMEI, while a successful read
        // refreshes the cache.
        if (TextUtils.isEmpty(imeiAddress)) {
            //从sharedPreferences 中获取上一次有效的IMEI地址
            return PreferenceStore.getString(context, "imei", "");
        }

        //保存IMEI到sharedPreferences 中
        PreferenceStore.putValue(context, "imei", imeiAddress);

        return imeiAddress;
    }

    /**
     * 获取Mac地址
     * wifi关闭时可能获取不到mac地址，此时临时打开wifi再读取
     *
     * @param context
     * @return
     */
    private static String getWifiMacAddress(Context context) {
        String macAddress = null;
        boolean isOk = false;
        WifiManager wifiMgr = null;
        try {
            wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // First attempt leaves the Wi-Fi state untouched and returns as soon as it gets a
            // non-empty address.
            macAddress = wifiMgr.getConnectionInfo().getMacAddress();
            isOk = !TextUtils.isEmpty(macAddress);
            if (isOk) return macAddress;
            // Turns Wi-Fi on only if needed, reads again without waiting, then switches it off
            // only when this call turned it on.
            boolean isWifiDisabled = enableWifiIfNeeded(wifiMgr);
            macAddress = wifiMgr.getConnectionInfo().getMacAddress();
            if (isWifiDisabled) {
                disableWifi(wifiMgr);
            }
        } catch (Exception e) {
            // Any exception, such as from a null service, is logged and the last value read is
            // returned, which can be null.
            Log.e(TAG, "get wifi mac address failed.", e);
        }
        return macAddress;
    }

}
