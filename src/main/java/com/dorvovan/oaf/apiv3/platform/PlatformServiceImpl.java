/*
 * Implements the platform service by forwarding each request to the shared SystemServiceClient
 * instance and turning the outcome into int codes where 0 means success. Requests go through the
 * client's app, system, card or device interfaces, or its raw transmit call. Install and uninstall
 * return as soon as an observer is registered; the real result reaches the caller's ResultCallback
 * later, after convertInstallResult or convertUninstallResult. Logo updates map the service status
 * through convertUpdateTmsResult. The only instance state is the Context from the constructor,
 * used for the package name, the airplane setting and navigation broadcasts. Most methods catch
 * service exceptions, log them and return -1 or nothing.
 */
package com.dorvovan.oaf.apiv3.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.oaf.apiv3.ResultCallback;
import com.dorvovan.oaf.apiv3.ResultCallback2;
import com.dorvovan.oaf.apiv3.SystemProperties2;
import com.dorvovan.oaf.apiv3.SystemServiceClient;
import com.synerio.smartpos.manager.app.AppDeleteObserver;
import com.synerio.smartpos.manager.app.AppInstallObserver;
import com.synerio.smartpos.manager.system.TeleListener;
import com.obmelio.ddiinterface.Ddi;

import java.io.File;
import java.util.Map;

public class PlatformServiceImpl implements PlatformService {
    /**
     * Status codes the install and uninstall observers report. The converters below shift them
     * into caller codes: CODE_SUCCESS (1) becomes 0, and each failure becomes -20100 or -20200
     * plus the code. For example, CODE_TIMEOUT (-4) gives -20104 for install and -20204 for
     * uninstall.
     */
    private static final int CODE_ERROR = -1;
    private static final int CODE_SUCCESS = 1;
    private static final int CODE_INVALID_ARG = -2;
    private static final int CODE_NOT_FOUND = -3;
    private static final int CODE_TIMEOUT = -4;
    private static final int CODE_IO_FAILURE = -5;
    private static final int CODE_DENIED = -6;
    private static final int CODE_BUSY = -7;
    private static final int CODE_UNSUPPORTED = -8;
    private static final int CODE_NOT_READY = -9;
    private static final int CODE_CANCELLED = -10;
    private static final int CODE_INTERNAL = -11;


    /**
     * Codes returned directly to callers here. ACTION_INVALID (-2) is returned for rejected
     * install or uninstall arguments. ACTION_FAILED (-1) is returned when registering an observer
     * throws, and it is the fallback of every converter.
     */
    private static final int ACTION_OK = 1;
    private static final int ACTION_FAILED = -1;
    private static final int ACTION_INVALID = -2;
    private static final int ACTION_NOT_FOUND = -3;
    private static final int ACTION_DENIED = -4;
    private static final int ACTION_BUSY = -5;

    /**
     * Codes returned by the logo update (getStatus), mapped by convertUpdateTmsResult.
     * ACTION_ERROR is also the -1 failure result of shutDownDevice and setNtpServer.
     */
    private static final int STATUS_OK = 1;
    private static final int ACTION_NONE = 0;
    private static final int ACTION_ERROR = -1;
    /**
     * Besides being mapped, -2 is returned directly for empty or rejected paths and NTP server
     * strings, before any service call.
     */
    private static final int ACTION_INVALID_ARG = -2;
    private static final int ACTION_UNSUPPORTED = -3;
    private static final int ACTION_TIMEOUT = -5;

    /**
     * Model-specific offsets that shutDownDevice adds to 201226 to form the transmit command; the
     * model branches there choose D, E, F, G or H.
     */
    private static final int SHUTDOWN_CMD_BASE_A = 50000000;
    private static final int SHUTDOWN_CMD_BASE_B = 10000000;
    private static final int SHUTDOWN_CMD_BASE_C = 20000000;
    private static final int SHUTDOWN_CMD_BASE_D = 30000000;
    private static final int SHUTDOWN_CMD_BASE_E = 50000000;
    private static final int SHUTDOWN_CMD_BASE_F = 60000000;
    private static final int SHUTDOWN_CMD_BASE_G = 70000000;
    private static final int SHUTDOWN_CMD_BASE_H = 80000000;

    /**
     * The constructor stores this as given, so it may be null. In that case installApp and
     * uninstallApp return -2, isAirplaneModeOn returns false, and the navigation bar methods log
     * and send nothing.
     */
    private Context context;

    /**
     * Package-private, so instances are created only from within this package.
     */
    PlatformServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Reads the ro.xgd.type property and falls back to Build.MODEL when it is empty. Any value
     * containing N5 in any letter case is then reduced to "N5", so "n5s" and "N5" compare equal in
     * shutDownDevice.
     */
    private String getDeviceModel() {
        String model = SystemProperties2.getProperty("ro.xgd.type");
        Logger2.info("getModel model = {}", model);
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
            Logger2.info("getModel ro.xgd.type == null");
        }

        //型号中包含N5的统一视为N5
        if (model.toUpperCase().contains("N5")) {
            model = "N5";
        }
        Logger2.info("getModel model = {}", model);
        return model;
    }

    /**
     * Maps an install observer code by exact match. 1 gives 0, and each of -1 through -11 gives
     * -20100 plus the code, e.g. -7 gives -20107. Any other value, such as 0 or -12, gives -1.
     */
    private int convertInstallResult(int installResult) {
        Logger2.info("installResultConvert installResult = {}", installResult);
        int result;
        switch (installResult) {
            case CODE_SUCCESS:
                result = 0;
                break;
            case CODE_ERROR:
                result = -20101;
                break;
            case CODE_INVALID_ARG:
                result = -20102;
                break;
            case CODE_NOT_FOUND:
                result = -20103;
                break;
            case CODE_TIMEOUT:
                result = -20104;
                break;
            case CODE_IO_FAILURE:
                result = -20105;
                break;
            case CODE_DENIED:
                result = -20106;
                break;
            case CODE_BUSY:
                result = -20107;
                break;
            case CODE_UNSUPPORTED:
                result = -20108;
                break;
            case CODE_NOT_READY:
                result = -20109;
                break;
            case CODE_CANCELLED:
                result = -20110;
                break;
            case CODE_INTERNAL:
                result = -20111;
                break;
            default:
                result = ACTION_FAILED;
                break;
        }
        Logger2.info("installResultConvert result = {}", result);
        return result;
    }

    /**
     * Same scheme for uninstall, but only -1 through -5 are mapped, to -20201 through -20205. 1
     * gives 0, and any other value, including -6, gives -1.
     */
    private int convertUninstallResult(int uninstallResult) {
        Logger2.info("uninstallResultConvert uninstallResult = {}", uninstallResult);
        int result;
        switch (uninstallResult) {
            case CODE_SUCCESS:
                result = 0;
                break;
            case CODE_ERROR:
                result = -20201;
                break;
            case CODE_INVALID_ARG:
                result = -20202;
                break;
            case CODE_NOT_FOUND:
                result = -20203;
                break;
            case CODE_TIMEOUT:
                result = -20204;
                break;
            case CODE_IO_FAILURE:
                result = -20205;
                break;
            default:
                result = ACTION_FAILED;
                break;
        }
        Logger2.info("uninstallResultConvert result = {}", result);
        return result;
    }

    /**
     * Maps a logo update status. 0 gives 0, -1 and -2 both give -2, -3 gives -20301 and -5 gives
     * -20302. Anything else, such as -4, gives -1.
     */
    private int convertUpdateTmsResult(int updateTmsResult) {
        Logger2.info("updateTmsResultConvert updateTmsResult = {}", updateTmsResult);
        int result;
        switch (updateTmsResult) {
            case ACTION_NONE:
                result = 0;
                break;
            case ACTION_ERROR:
                result = ACTION_INVALID_ARG;
                break;
            case ACTION_INVALID_ARG:
                result = ACTION_INVALID_ARG;
                break;
            case ACTION_UNSUPPORTED:
                result = -20301;
                break;
            case ACTION_TIMEOUT:
                result = -20302;
                break;
            default:
                result = ACTION_FAILED;
                break;
        }
        Logger2.info("updateTmsResultConvert result = {}", result);
        return result;
    }

    @Override
    public int installApp(final String appPath, final ResultCallback resultCallback) {
        // Checked before any service call, so on -2 the callback is never invoked. The Context is
        // needed for the package name passed with the observer.
        if (TextUtils.isEmpty(appPath) || null == resultCallback || null == context) {
            return ACTION_INVALID;
        }
        try {
            // Each onInstallFinished call converts the reported code and forwards it to the
            // caller's callback.
            AppInstallObserver.AppInstallObserverStub appInstallObserverStub = new AppInstallObserver.AppInstallObserverStub() {
                @Override
                public void onInstallFinished(String packageName, int returnCode, String msg) {
                    Logger2.info("installApp packageName = {}", packageName);
                    Logger2.info("installApp returnCode = {}", returnCode);
                    Logger2.info("installApp msg = {}", msg);
                    resultCallback.onResult(convertInstallResult(returnCode));
                }
            };
            // The outcome arrives only through the observer. If this call throws, -1 is returned
            // and the callback does not fire.
            SystemServiceClient.getInstance().getAppInterface().registerInstallObserver(appPath, appInstallObserverStub, context.getPackageName());

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("installApp service error");
            return ACTION_FAILED;
        }
        return 0;
    }

    @Override
    public int uninstallApp(final String packageName, final ResultCallback resultCallback) {
        if (TextUtils.isEmpty(packageName) || null == resultCallback || null == context) {
            return ACTION_INVALID;
        }
        try {
            AppDeleteObserver.AppDeleteObserverStub appDeleteObserverStub = new AppDeleteObserver.AppDeleteObserverStub() {
                @Override
                public void onPackageDeleted(String packageName, int returnCode, String msg) {
                    // This packageName is the callback parameter, which hides the method argument,
                    // so the log shows the name the service reports.
                    Logger2.info("uninstallApp packageName = {}", packageName);
                    Logger2.info("uninstallApp returnCode = {}", returnCode);
                    Logger2.info("uninstallApp msg = {}", msg);
                    resultCallback.onResult(convertUninstallResult(returnCode));
                }
            };
            // As with install, -1 is returned if this call throws. Otherwise only the observer
            // reports the real outcome.
            SystemServiceClient.getInstance().getAppInterface().registerDeleteObserver(packageName, appDeleteObserverStub);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("uninstallApp service error");
            return ACTION_FAILED;
        }
        return 0;
    }

    @Override
    public int updateFirmware(final String firmwareFilePath) {
        // Empty paths and paths with no existing file both return -2 without contacting the
        // service; only after both checks is the path handed on.
        if (TextUtils.isEmpty(firmwareFilePath)) {
            return ACTION_INVALID_ARG;
        }
        try {
            File file = new File(firmwareFilePath);
            if (!file.exists()) {
                Logger2.error("firmwareFilePath file not exist!");
                return ACTION_INVALID_ARG;
            }

            // Returns without waiting for the update to finish. A throwing service call
            // yields -1.
            SystemServiceClient.getInstance().getSystemInterface().updateInt(firmwareFilePath, 1);

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("updateFirmware service error");
            return ACTION_ERROR;
        }
        return 0;
    }

    @Override
    public int updateBootLogo(String bootLogoFilePath) {
        // If getStatus throws, this preset -1 goes through convertUpdateTmsResult and the caller
        // gets -2.
        int updateLog = ACTION_FAILED;
        if (TextUtils.isEmpty(bootLogoFilePath)) {
            return ACTION_INVALID_ARG;
        }
        try {
            // When the call returns, its status is converted as is, e.g. 0 maps to 0 and -3 maps
            // to -20301.
            updateLog = SystemServiceClient.getInstance().getSystemInterface().getStatus(bootLogoFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("updateBootLogo service error");
        }
        return convertUpdateTmsResult(updateLog);
    }

    @Override
    public int updateSplashLogo(String splashLogoPath) {
        int updateLog = ACTION_FAILED;
        if (TextUtils.isEmpty(splashLogoPath)) {
            return ACTION_INVALID_ARG;
        }
        try {
            // Uses the same getStatus call and result mapping as updateBootLogo.
            updateLog = SystemServiceClient.getInstance().getSystemInterface().getStatus(splashLogoPath);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("updateBootLogo service error");
        }
        return convertUpdateTmsResult(updateLog);
    }

    /**
     * Picks one of two paths by model. N3, P100, and N5 at API 22 or lower send the command string
     * "reboot -p" through hasPermission and return 0 only when it reports true. Other models send
     * a transmit command of 201226 plus a model offset and return transmit's code unchanged. A
     * thrown exception on either path gives -1.
     */
    @Override
    public int shutDownDevice() {
        String model = getDeviceModel();
        if (TextUtils.isEmpty(model)) {
            return ACTION_ERROR;
        }
        boolean b = false;
        int SDK_INT = Build.VERSION.SDK_INT;
        Logger2.info("Build.VERSION.SDK_INT = {}", SDK_INT);
        try {

            // LOLLIPOP_MR1 is API 22, so this branch and the N5 test below split N5 devices
            // between the two paths by SDK level.
            if (model.equalsIgnoreCase("N3") ||
                    (model.equalsIgnoreCase("N5") && SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) ||
                    model.equalsIgnoreCase("P100")) {
                b = SystemServiceClient.getInstance().getSystemInterface().hasPermission("reboot -p");
                if (b) {
                    return 0;
                } else {
                    return ACTION_ERROR;
                }
            }

            // Stays 0 for models matched by none of the branches below, so those models send
            // 201226 itself.
            int kcmd = 0;

            if (model.equalsIgnoreCase("N5") && SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // N_MR1 is API 25. N5 at API 23 to 25 uses 30000000 and at 26 or above uses
                // 60000000, e.g. API 28 gives 60201226.
                kcmd = SDK_INT <= Build.VERSION_CODES.N_MR1 ? SHUTDOWN_CMD_BASE_D : SHUTDOWN_CMD_BASE_F;
            } else if (model.equalsIgnoreCase("N6")) {
                kcmd = SHUTDOWN_CMD_BASE_D;
            } else if (model.equalsIgnoreCase("P200") || model.equalsIgnoreCase("N86")) {
                kcmd = SHUTDOWN_CMD_BASE_E;
            } else if (model.equalsIgnoreCase("UN20")) {
                kcmd = SHUTDOWN_CMD_BASE_G;
            } else if (model.equalsIgnoreCase("N82")) {
                kcmd = SHUTDOWN_CMD_BASE_H;
            }

            // E.g. a P200 or N86 gives 50000000 + 201226 = 50201226, and UN20 gives 70201226.
            int cmd_shutDown = 201226 + kcmd;
            Logger2.info("cmd_shutDown = {}", cmd_shutDown);

            // Three new zero-filled 128-byte buffers are passed, and nothing is read back from
            // them here.
            return SystemServiceClient.getInstance().transmit(cmd_shutDown, new byte[128], new byte[128], new byte[128]);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("shutDownDevice service error");
        }
        return ACTION_ERROR;
    }

    /**
     * Returns 0 whether or not the reboot call throws; a failure shows only in the log.
     */
    @Override
    public int rebootDevice() {
        try {
            SystemServiceClient.getInstance().getSystemInterface().reboot();
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("rebootDevice service error");
        }
        return 0;
    }

    @Override
    public int setNtpServer(String ntpServer) {
        boolean b = false;
        if (TextUtils.isEmpty(ntpServer)) {
            return ACTION_INVALID_ARG;
        }
        // 服务器地址会拼入命令，只允许主机名或IP地址中的字符
        if (!ntpServer.matches("[A-Za-z0-9.:\\-]+")) {
            // Reached when the value has any character other than letters, digits, dots, colons
            // and hyphens, e.g. a space or semicolon. The result is -2 and no command is built.
            return ACTION_INVALID_ARG;
        }
        try {
            // The server is appended after a space, and the whole string is what hasPermission
            // receives; the earlier pattern check keeps the server to a single token.
            String cmd = "setprop persist.backup.ntpServer " + ntpServer;
            Logger2.error("cmd:" + cmd);
            // Returns 0 only when hasPermission reports true. A throw returns -1 at once.
            b = SystemServiceClient.getInstance().getSystemInterface().hasPermission(cmd);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("setNtpServer service error");
            return ACTION_ERROR;
        }
        if (b) {
            return 0;
        } else {
            return ACTION_ERROR;
        }
    }

    @Override
    public int enableUsbCdc() {
        try {
            // Returns -1 if the service call throws, otherwise 0.
            SystemServiceClient.getInstance().getSystemInterface().setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("enableUsbCdc service error");
            return ACTION_ERROR;
        }
        return 0;
    }

    @Override
    public int disableUsbCdc() {
        try {
            SystemServiceClient.getInstance().getSystemInterface().setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("enableUsbCdc service error");
            return ACTION_ERROR;
        }
        return 0;
    }

    @Override
    public boolean isUsbCdcEnabled() {
        // Reads the sys.usb.config property rather than asking the service, so it reports the
        // configuration string, not the outcome of enableUsbCdc. A missing or empty value counts
        // as disabled.
        String usbCdcStatus = SystemProperties2.getProperty("sys.usb.config");
        if (TextUtils.isEmpty(usbCdcStatus)) {
            return false;
        }
        Logger2.info("getUsbCdcStatus usbCdcStatus {}" + usbCdcStatus);
        // Case-insensitive substring test, so "ONLY_ACM_TTY" alone or a value with other functions
        // around it both give true.
        return usbCdcStatus.toLowerCase().contains("only_acm_tty");
    }

    /**
     * Like the other mobile data, roaming and airplane setters here, this returns 0 unless the
     * service call throws, which is logged and gives -1.
     */
    @Override
    public int enableMobileData() {
        try {
            SystemServiceClient.getInstance().getCardInterface().setMobileDataEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("enableMobileData service error");
            return ACTION_ERROR;
        }
        return 0;
    }

    @Override
    public int disableMobileData() {
        try {
            SystemServiceClient.getInstance().getCardInterface().setMobileDataEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("disableMobileData service error");
            return ACTION_ERROR;
        }
        return 0;
    }

    @Override
    public int enableDataRoaming() {
        try {
            SystemServiceClient.getInstance().getCardInterface().setDataRoamingEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("enableDataRoaming service error");
            return ACTION_ERROR;
        }
        return 0;
    }

    @Override
    public int disableDataRoaming() {
        try {
            SystemServiceClient.getInstance().getCardInterface().setDataRoamingEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("disableDataRoaming service error");
            return ACTION_ERROR;
        }
        return 0;
    }

    @Override
    public int enableAirplaneMode() {
        try {
            SystemServiceClient.getInstance().getSystemInterface().setActive(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("enableAirplaneMode service error");
            return ACTION_ERROR;
        }
        return 0;
    }

    @Override
    public int disableAirplaneMode() {
        try {
            SystemServiceClient.getInstance().getSystemInterface().setActive(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("enableAirplaneMode service error");
            return ACTION_ERROR;
        }
        return 0;
    }

    @Override
    public boolean isAirplaneModeOn() {
        if(context==null){
            return false;
        }
        // A missing setting reads as 0, and any nonzero value counts as on. This reads the system
        // setting directly, not through the service used by enableAirplaneMode.
        boolean airplaneModeOn = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        return airplaneModeOn;
    }

    @Override
    public int disableHomeButton() {
        // The preset -1 becomes 0 once setHomeKeyEnabled returns without throwing; nothing the
        // call returns is read here, unlike the task and power key methods. Exceptions are logged
        // at info level.
        int result = ACTION_ERROR;
        try {
            SystemServiceClient.getInstance().getDeviceInterface().setHomeKeyEnabled(false);
            result = 0;
        } catch (Exception e) {
            Logger2.info("enableHomeButton service error", e);
        }
        return result;
    }

    @Override
    public int enableHomeButton() {
        int result = ACTION_ERROR;
        try {
            SystemServiceClient.getInstance().getDeviceInterface().setHomeKeyEnabled(true);
            result = 0;
        } catch (Exception e) {
            Logger2.info("enableHomeButton service error", e);
        }
        return result;
    }

    @Override
    public int disableTaskButton() {
        // Here the boolean from the service decides the result: true gives 0, false gives -1, and
        // a thrown exception also gives -1. The power key and control bar methods follow the same
        // pattern.
        boolean result = false;
        try {
            result = SystemServiceClient.getInstance().getDeviceInterface().setTaskKeyEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("enableTaskButton service error");
            return -1;
        }
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int enableTaskButton() {
        boolean result = false;
        try {
            result = SystemServiceClient.getInstance().getDeviceInterface().setTaskKeyEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("enableTaskButton service error");
            return -1;
        }
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int disablePowerButton() {
        boolean result = false;
        try {
            result = SystemServiceClient.getInstance().getDeviceInterface().setPowerKeyEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("enablePowerButton service error");
            return -1;
        }
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int enablePowerButton() {
        boolean result = false;
        try {
            result = SystemServiceClient.getInstance().getDeviceInterface().setPowerKeyEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("enablePowerButton service error");
            return -1;
        }
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int enableControlBar() {
        boolean result = false;
        try {
            // The service flag means disabled, so enabling passes false and disableControlBar
            // passes true.
            result = SystemServiceClient.getInstance().getDeviceInterface().setControlBarDisabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("enableControlBar service error");
            return -1;
        }
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int disableControlBar() {
        boolean result = false;
        try {
            result = SystemServiceClient.getInstance().getDeviceInterface().setControlBarDisabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("disableControlBar service error");
            return -1;
        }
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int executeGeneralMethod(int cmd, byte[] inParam, byte[] otherParam, byte[] outParam) {
        // Logs cmd and the two input buffers as hex, but not outParam, then calls transmit
        // directly. There is no try block, so an exception from transmit reaches the caller, and
        // the return code is passed back unconverted.
        Logger2.info("executeGeneralMethod cmd = {}", cmd);
        Logger2.info("executeGeneralMethod inParam = {}", ByteUtils2.toHex(inParam));
        Logger2.info("executeGeneralMethod otherParam = {}", ByteUtils2.toHex(otherParam));
        return SystemServiceClient.getInstance().transmit(cmd, inParam, otherParam, outParam);
    }

    @Override
    public void setBeepMode(BeepMode beepMode, int volume) {
        Logger2.info("BeepMode:{} volume:{}", beepMode, volume);
        try {
            // Mode codes 0, 1 and 2 go in the first argument. Volume is passed only for
            // BEEP_MODE_CUSTOM; the other modes pass 0. Any other value, including null, takes the
            // last branch with code 2.
            if (beepMode == BeepMode.BEEP_MODE_SYSTEM_DEFAULT) {
                Ddi.ddi_write_custom_beep_volum(0, 0);
            } else if (beepMode == BeepMode.BEEP_MODE_CUSTOM) {
                Ddi.ddi_write_custom_beep_volum(1, volume);
            } else {
                Ddi.ddi_write_custom_beep_volum(2, 0);
            }
        } catch (Throwable e) {
            // Throwable is caught, so Errors as well as exceptions end here, and the void method
            // gives the caller no sign of failure.
            e.printStackTrace();
        }
    }

    @Override
    public void showNavigationBar() {
        Logger2.info("---showNavigationBar---");
        // Sends a broadcast with a custom action and no extras; the method neither waits for nor
        // checks any receiver.
        Intent showIntent = new Intent();
        showIntent.setAction("android.intent.action.display_navigationbar");
        if (context != null) {
            context.sendBroadcast(showIntent);
        } else {
            Logger2.error("Context is null");
        }
    }

    @Override
    public void hideNavigationBar() {
        Logger2.info("---hideNavigationBar---");
        Intent hideIntent = new Intent();
        hideIntent.setAction("android.intent.action.hide_navigationbar");
        // Hiding adds this extra with value 1 alongside the hide action.
        hideIntent.putExtra("disable_slide_out_navbar", 1);
        if (context != null) {
            context.sendBroadcast(hideIntent);
        } else {
            Logger2.error("Context is null");
        }
    }

    @Override
    public void setNetworkStatusListener(final ResultCallback2 resultCallback2) {
        // A null listener is ignored silently, with nothing registered.
        if (null == resultCallback2){
            return;
        }
        try {
            // Each call registers a new monitor object, whose three callbacks map to onSuccess,
            // onDone and onError.
            SystemServiceClient.getInstance().getSystemInterface().registerMonitor(new TeleListener.Stub() {
                @Override
                public void onTeleInfoUpdated(Map map) {

                    // Null maps are dropped here and in onTeleRecordUpdated, while onTeleEventCode
                    // always forwards to onError.
                    if (map != null){
                        resultCallback2.onSuccess(map);
                    }
                }

                @Override
                public void onTeleRecordUpdated(Map map) {

                    if (map != null){
                        resultCallback2.onDone(map);
                    }
                }

                @Override
                public void onTeleEventCode(int errCode, String errString) {
                    resultCallback2.onError(errCode,errString);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("setNetworkStatusListener error");
        }
    }

    @Override
    public void switchMobileDataNetwork(int mobileDataSlot) {
        try {
            Logger2.info("mobileDataSlot:{}{}", mobileDataSlot);
            // The slot number is passed to getLevel as given, with no range check. Errors are only
            // logged, and the void method reports nothing back.
            SystemServiceClient.getInstance().getSystemInterface().getLevel(mobileDataSlot);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("switchMobileDataNetwork error");
        }
    }
}
