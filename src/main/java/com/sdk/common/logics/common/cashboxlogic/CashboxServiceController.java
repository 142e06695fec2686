/*
 * Runs the cashbox service's logic. init creates a TransportManager, shows a foreground
 * notification with a stop action, and loads stored settings. updateSettings chooses a driver by
 * protocol and connects the driver's command listener and handler to the transport whenever either
 * changes. Each command is published on the EventBus while the calling thread polls
 * EcrTransactionContext for a result, which gets an ErrorReason and a timestamp. In INTENT mode
 * the client app named by start-command extras is brought forward afterwards. startService and
 * stopService each send an explicit intent to the service class from a background thread.
 */
package com.sdk.common.logics.common.cashboxlogic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.torrovik.utils.logger.Logger;

import com.sdk.AppResources;
import com.sdk.common.AppConfig;
import com.sdk.common.CashboxSettings;
import com.sdk.common.CashboxSettingsStore;
import com.sdk.common.cashbox.CashboxDriver;
import com.sdk.common.cashbox.asap.AsapCashboxDriver;
import com.sdk.common.cashbox.privat.PrivatCashbox;

import garmerix.session.PilotSession;
import com.sdk.common.cashbox.response.ErrorReason;
import com.sdk.common.cashbox.transport.TransportManager;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.EcrCommand;
import com.sdk.common.processing.events.ContextSwitcherIdleModeEvent;
import com.sdk.common.processing.events.EcrProcessorEcrCommandEvent;
import com.sdk.common.processing.events.EcrProcessorEcrResultEvent;
import com.sdk.common.processing.transactioncontext.EcrTransactionContext;
import com.sdk.common.utils.DateFormatter;

import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class CashboxServiceController implements CashboxLifecycle {

    private static final String CLIENT_APP_PACKAGE_EXTRA = "CLIENT_APP_PACKAGE";
    private static final String CLIENT_APP_PACKAGE_ACTIVITY_EXTRA = "CLIENT_APP_PACKAGE_ACTIVITY";
    /**
     * When a start intent carries this key, onStartCommand reloads settings; startService puts an
     * empty string under it.
     */
    private static final String CHECK_SETTINGS_EXTRA = "CHECK_SETTINGS";
    protected static final Object instanceLock = new Object();
    private static final String TAG = "com.sdk.common.logics.common.cashboxlogic.a";

    /**
     * These are static, so the client app named by the last start intent survives clearInstance;
     * an intent without the extra keeps the old value.
     */
    private static String clientAppPackage;
    private static String clientAppActivity;
    protected static volatile CashboxServiceController instance;

    /**
     * The next getInstance builds a new controller with the listener passed at that time; the
     * static client app fields are kept.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * The listener is used only by the call that creates the instance; later calls ignore their
     * argument.
     */
    public static CashboxServiceController getInstance(CashboxListener cashboxListener) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new CashboxServiceController(cashboxListener);
                }
            }
        }
        return instance;
    }

    /**
     * May be null; updateSettings and onStartCommand log an error instead of calling it.
     */
    private final CashboxListener listener;
    /**
     * Action of the notification's stop intent; onStartCommand compares incoming actions with it.
     */
    private final String stopCashboxAction = "com.sdk.common.CashboxService.StopCashbox";
    private final String cashboxServiceClass = "com.torrovik.cardterminal.CashboxService";
    /**
     * Replaced only when the configured protocol differs, and set to null when the settings name
     * no protocol.
     */
    private CashboxDriver cashbox;
    /**
     * Set by init; updateSettings uses it without a null check, so init must run before any
     * settings reload.
     */
    private TransportManager transportController;

    public CashboxServiceController(CashboxListener cashboxListener) {
        this.listener = cashboxListener;
    }

    /**
     * Reloads stored settings and applies them in this order: the print flag to the listener, the
     * driver choice, the transport settings, and then the driver listener and handler. Both
     * initProtocol and the transport update run on every call; their change flags decide whether
     * anything is rewired.
     */
    private void updateSettings(Context context) {
        CashboxSettings settings = CashboxSettingsStore.loadSettings(context);
        Logger.instance().d(TAG, "Update cashbox settings to " + settings.toString());

        if (settings.getEcrSettings() != null) {
            CashboxListener listener = this.listener;
            if (listener != null) {
                listener.setPrintChequeOnTerminal(settings.getEcrSettings().isPrintChequeOnTerminal());
            } else {
                Logger.instance().e(TAG, "CashboxListener is null");
            }
        }

        boolean isProtocolChanged = initProtocol(settings);
        boolean isTransportControllerChanged = transportController.updateSettings(settings, context);
        // The driver listener is set when the transport or the driver changed; in INTENT mode the client
        // app is brought back after each command.
        if ((isProtocolChanged || isTransportControllerChanged) && cashbox != null) {
            if (settings.getEcrSettings().getCommunicationType() == CashboxSettings.ECRSettings.CommunicationType.INTENT) {
                EventBus.getDefault().post(new ContextSwitcherIdleModeEvent(ContextSwitcherIdleModeEvent.IdleMode.INTENT));
                cashbox.setListener(ecrCommand -> executeWithIntent(ecrCommand, context));
            } else {
                // Any communication type other than INTENT takes this branch, a null type
                // included.
                cashbox.setListener(ecrCommand -> executeWithoutIntent(ecrCommand, context));
                EventBus.getDefault().post(new ContextSwitcherIdleModeEvent(ContextSwitcherIdleModeEvent.IdleMode.NO_INTENT));
            }
        }
        // Under the same condition the transport gets the current driver's handler, so a new
        // driver or transport is always paired.
        if ((isProtocolChanged || isTransportControllerChanged) && cashbox != null) {
            transportController.setHandler(cashbox.getHandler());
        }
    }

    /**
     * Returns true only when a new driver is built. Example: if a driver for another protocol is
     * held and ASAP is stored, an AsapCashboxDriver is built and true is returned; ASAP stored
     * again returns false and keeps that driver. Null settings or null ECR settings return false
     * and leave the driver alone, while a null protocol clears it.
     */
    private boolean initProtocol(CashboxSettings settings) {
        if (settings == null || settings.getEcrSettings() == null) {
            return false;
        }
        CashboxSettings.ECRSettings.CashRegisterProtocol protocol = settings.getEcrSettings().getCashRegisterProtocol();
        if (protocol == null) {
            Logger.instance().e(TAG, "Failed to init cashbox, protocol == null");
            cashbox = null;
            return false;
        } else if (cashbox != null && cashbox.getProtocol() != protocol || cashbox == null) {
            switch (protocol) {
                case ASAP:
                    Logger.instance().d(TAG, "Init ASAP cashbox");
                    cashbox = new AsapCashboxDriver();
                    break;
                case PRIVAT:
                    Logger.instance().d(TAG, "Init Private cashbox");
                    cashbox = new PrivatCashbox();
                    break;
                case GARMERIX:
                    Logger.instance().d(TAG, "Init Garmerix cashbox");
                    cashbox = new PilotSession();
                    break;
                default:
                    Logger.instance().e(TAG, "Failed to init cashbox, unknown protocol");
            }
            if (cashbox == null) {
                Logger.instance().e(TAG, "Failed to init cashbox");
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same as executeWithoutIntent, except that the client app is brought forward before the
     * result is returned.
     */
    private EcrResult executeWithIntent(EcrCommand ecrCommand, Context context) {
        Logger.instance().d(TAG, "Execute ecrCommand with intent: " + ecrCommand.toString());
        EcrResult result = executeCommand(ecrCommand, context);
        moveClientAppToFront(context);
        return result;
    }

    private EcrResult executeWithoutIntent(EcrCommand ecrCommand, Context context) {
        Logger.instance().d(TAG, "Execute ecrCommand with not intent: " + ecrCommand.toString());

        return executeCommand(ecrCommand, context);
    }

    /**
     * Brings this app's activity forward unless AppConfig.isTap2Phone() is true, then publishes
     * the command with a null result event. It blocks in buildResult, tags the result with the
     * command's transaction type, and finally posts null command and result events.
     */
    private EcrResult executeCommand(EcrCommand ecrCommand, Context context) {
        if (!AppConfig.isTap2Phone()) {
            moveActivityToFront(context);
        }

        EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(ecrCommand));
        EventBus.getDefault().post(new EcrProcessorEcrResultEvent(null));

        EcrResult result = buildResult();
        result.setTransactionType(ecrCommand.getTransactionType());

        EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(null));
        EventBus.getDefault().post(new EcrProcessorEcrResultEvent(null));

        Logger.instance().d(TAG, "Ecr result is ready: " + result.toString());

        return result;
    }

    /**
     * The timestamp is taken before the wait, so ExtDeviceDateTime records when waiting began
     * rather than when the result arrived; it is the formatted date and time joined by a space.
     */
    private EcrResult buildResult() {
        Date date = new Date();
        long dateMillis = date.getTime();
        EcrResult result = awaitTransaction();
        result.setErrorReason(toErrorReason(result.getAriaErrCode()));
        result.setExtDeviceDateTime(DateFormatter.formatDate(dateMillis) + " " + DateFormatter.formatTime(dateMillis));

        return result;
    }

    // Polls the transaction context until it holds a result.
    private EcrResult awaitTransaction() {
        EcrTransactionContext context = EcrTransactionContext.getInstance();

        // Checks every 50 ms with no time limit; an interrupt only restores the thread's flag and
        // does not end the wait.
        while (context.getEcrResult() == null) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return new EcrResult(context.getEcrResult());
    }

    /**
     * Matches exact strings: "0" gives NO_ERROR, "2000" gives cancelled or timeout, and "2000001"
     * gives refused by host; anything else, null included, gives REFUSED_BY_TERMINAL.
     */
    private ErrorReason toErrorReason(String ariaErrCode) {
        if ("2000".equals(ariaErrCode)) {
            return ErrorReason.CANCELLED_BY_USER_OR_USER_TIMEOUT;
        } else if ("2000001".equals(ariaErrCode)) {
            return ErrorReason.REFUSED_BY_HOST;
        } else if ("0".equals(ariaErrCode)) {
            return ErrorReason.NO_ERROR;
        }
        return ErrorReason.REFUSED_BY_TERMINAL;
    }

    /**
     * On Android O and later, a notification needs a channel id, so a silent default-importance
     * channel is created whose id, name and description are all the service name string. The
     * notification's stop action sends stopCashboxAction back to the service.
     */
    private void createForegroundNotification(Context context, CashboxCallback service) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(context.getString(AppResources.string.app_name_service),
                    context.getString(AppResources.string.app_name_service), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(context.getString(AppResources.string.app_name_service));
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(context, context.getString(AppResources.string.app_name_service));
        } else {
            builder = new Notification.Builder(context);
        }

        // Explicit: the system delivers no implicit intent to a service.
        Intent stopCashboxIntent = new Intent(this.stopCashboxAction).setClassName(context, cashboxServiceClass);
        // A random request code keeps this PendingIntent from matching an earlier one; Android S
        // and later require a mutability flag, so FLAG_IMMUTABLE is used there and FLAG_ONE_SHOT
        // on older versions.
        PendingIntent pendingStopCashboxIntent = PendingIntent.getService(context, UUID.randomUUID().hashCode(), stopCashboxIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
        Notification.Action stopCashboxAction = new Notification.Action(AppResources.drawable.transparent, context.getString(AppResources.string.app_name_service_stop), pendingStopCashboxIntent);

        Notification notification = builder
                .setSmallIcon(AppResources.drawable.aria_logo)
                .setContentTitle(context.getString(AppResources.string.app_name_service))
                .setContentText(context.getString(AppResources.string.app_name_service_text))
                .addAction(stopCashboxAction)
                .build();
        if (service != null) {
            service.startForeground(1313, notification);
        }
    }

    /**
     * NEW_TASK is required when starting an activity from a non-activity context; SINGLE_TOP
     * delivers the intent to the activity when it is already on top. AppConfig's start flag key is
     * set to true in the extras.
     */
    private void moveActivityToFront(Context context) {
        Logger.instance().d(TAG, "Move activity to front");

        Intent intent = new Intent(context, AppConfig.getActivityClass());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle bundle = new Bundle();
        bundle.putBoolean(AppConfig.getStarFlagService(), true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Does nothing when no client package is known. With an activity name it starts that
     * component, unless the resolved activity is not exported; otherwise it uses the package's
     * launch intent. Exceptions are printed and swallowed, so a missing client app doesn't fail
     * the command.
     */
    private void moveClientAppToFront(Context context) {
            Logger.instance().d(TAG, "Move client app to front");
            try {
                if (clientAppPackage == null || clientAppPackage.isEmpty()) {
                    return;
                }

                if (clientAppActivity != null && !clientAppActivity.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClassName(clientAppPackage, clientAppActivity);
                    ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(), 0);
                    if (activityInfo != null && !activityInfo.exported) {
                        Logger.instance().e(TAG, "Client activity is not exported: " + clientAppActivity);
                        return;
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                } else {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(clientAppPackage);
                    if (intent != null) {
                        intent.setPackage(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    }
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Runs on a new thread and gets the context from ActivityManager through StateRouter; a null
     * context skips the start silently. On Android O and later startForegroundService requires the
     * service to call startForeground soon, which init's notification does when a callback is
     * given.
     */
    @Override
    public void startService() {
        Logger.instance().d(TAG, "Start CashboxService");

        new Thread(() -> {
            Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
            if (context == null) {
                return;
            }
            ComponentName cn = new ComponentName(context.getPackageName(), cashboxServiceClass);
            Intent intent = new Intent();
            intent.putExtra(CHECK_SETTINGS_EXTRA, "");
            intent.setComponent(cn);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }).start();
    }

    /**
     * Sends the same explicit intent as startService; only the component matters for stopping.
     */
    @Override
    public void stopService() {
        Logger.instance().d(TAG, "Stop CashboxService");

        new Thread(() -> {
            Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
            if (context == null) {
                return;
            }
            ComponentName cn = new ComponentName(context.getPackageName(), cashboxServiceClass);
            Intent intent = new Intent();
            intent.putExtra(CHECK_SETTINGS_EXTRA, "");
            intent.setComponent(cn);

            context.stopService(intent);
        }).start();
    }

    /**
     * Sets up the logger with the context before any logging, and creates the transport before
     * updateSettings, which depends on it.
     */
    @Override
    public void init(CashboxServiceController.CashboxCallback service, Context context) {
        Logger.instance(context);
        Logger.instance().i(TAG, "onCreate");

        setTransportController(new TransportManager());
        createForegroundNotification(context, service);
        updateSettings(context);
    }

    /**
     * Stops the transport if init created one; the driver and the static client fields are left as
     * they are.
     */
    @Override
    public void destroy() {
        Logger.instance().i(TAG, "onDestroy");
        if (transportController != null) {
            transportController.stopTransport();
        }
    }

    /**
     * A notification stop action is forwarded to the listener. Any other intent can set the client
     * package and activity, and triggers a settings reload when it carries CHECK_SETTINGS.
     * START_STICKY asks the system to restart a killed service with a null intent, which this
     * method ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId, Context context) {
        Logger.instance().i(TAG, "onStartCommand");
        if (intent != null) {
            if (stopCashboxAction.equals(intent.getAction())) {
                Logger.instance().i(TAG, "CashboxService has stopped from Notification.");
                if (this.listener != null) {
                    this.listener.onStopRequested();
                } else {
                    Logger.instance().e(TAG, "CashboxListener is null");
                }
            } else {
                if (intent.getStringExtra(CLIENT_APP_PACKAGE_EXTRA) != null) {
                    clientAppPackage = intent.getStringExtra(CLIENT_APP_PACKAGE_EXTRA);
                }
                if (intent.getStringExtra(CLIENT_APP_PACKAGE_ACTIVITY_EXTRA) != null) {
                    clientAppActivity = intent.getStringExtra(CLIENT_APP_PACKAGE_ACTIVITY_EXTRA);
                }
                // String is Serializable, so the empty string put by startService passes this
                // check.
                if (intent.getSerializableExtra(CHECK_SETTINGS_EXTRA) != null) {
                    updateSettings(context);
                }
            }
        }
        return Service.START_STICKY;
    }

    public void setTransportController(TransportManager transportController) {
        this.transportController = transportController;
    }

    public TransportManager getTransportController() {
        return transportController;
    }

    /**
     * Implemented by the host service; it receives the notification id and the notification built
     * by createForegroundNotification.
     */
    public interface CashboxCallback {

        void startForeground(int startId, Notification notification);

    }
}
