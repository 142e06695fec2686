/*
 * Runs terminal start-up for subclasses. postTerminalInit installs the remote key loader, opens
 * the database and handles an app version change. It then copies the config files (and the cert
 * files when asked) and starts the native, crash-reporting and translation setup. successInit and
 * failureInit set the init flag and notify the InitCallback; failureInit also notifies the
 * ActionResult. On a version change a default connection is stored through saveAriaConnection,
 * which does the database work on a separate thread and blocks until that work ends.
 */
package com.sdk.common.logics.common.init;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.CrashReporterSetup;
import com.sdk.common.Translator;
import com.sdk.common.keystore.RemoteKeyLoader;
import com.sdk.common.logics.common.CommonLogics;
import com.sdk.common.logics.common.TerminalLogic;
import com.sdk.common.logics.common.router.Router;
import com.sdk.common.logics.common.router.UnimplementedRouter;
import com.sdk.common.logics.common.staterouter.ActionResult;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.services.aria.AriaDatabaseService;
import com.sdk.common.services.aria.remoteconfig.DefaultRemoteConfig;
import com.sdk.common.ui.resources.ResourcesManager;
import com.sdk.common.utils.AppVersionChecker;
import com.sdk.common.utils.CertAssetInstaller;
import com.sdk.common.utils.database.room.bankparameters.ConnectionParametersDao;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class BaseInitLogic extends CommonLogics implements TerminalLogic {
    private static final String TAG = BaseInitLogic.class.getSimpleName();
    /**
     * False when the native library is not on the device; init then goes on without InitNative.
     */
    private static final boolean nativeLoaded;
    static {
        boolean loaded;
        try {
            System.loadLibrary("native4");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
        // Assigned through a local so the final field is definitely assigned exactly once on
        // either branch.
        nativeLoaded = loaded;
    }
    /**
     * These are static in the base class, so one instance slot and one lock serve all subclasses
     * together; clearInstance only nulls the slot.
     */
    protected static BaseInitLogic ourInstance = null;
    protected static final Object instanceLock = new Object();

    /**
     * Calling this while the library is not loaded throws UnsatisfiedLinkError, so
     * postTerminalInit checks nativeLoaded first.
     */
    protected static native void InitNative(final Context ctx);

    public static void clearInstance() {
        ourInstance = null;
    }

    protected final ActionResult actionResult;
    protected Router router = new UnimplementedRouter();

    public BaseInitLogic(final ActionResult actionResult) {
        this.actionResult = actionResult;
    }

    private void checkAppVersion(final Context context) {
        // A device counts as freshly installed when the RKL reports no private key.
        final boolean isFirstAppStart = !hasOnboarding(context);
        AppVersionChecker.initVersionOnCleanInstall(context, isFirstAppStart);
        if (AppVersionChecker.isVersionChanged(context)) {
            Logger.instance().d(TAG, "API version has changed! Start update API version");
            // On a version change the new version is saved, the hash file is removed and a default
            // connection is stored; saveAriaConnection skips the insert if a matching entry
            // already exists.
            AppVersionChecker.saveCurrentVersion(context);
            FilesUtils.removeHashFile(context);
            final ConnectionParameters newConnection = new ConnectionParameters(new DefaultRemoteConfig(), context);
            saveAriaConnection(newConnection);
        }
    }

    private boolean hasOnboarding(final Context context) {
        return AbstractTerminal.getInstance().getCryptoDevice().getRKL().hasPrivateKey(context);
    }

    private boolean isInit = false;
    protected InitCallback initCallback = new DefaultInitCallback();

    public void setInit(final boolean init) {
        isInit = init;
    }

    public boolean isInit() {return isInit;}

    @Override
    public void setInitCallback(InitCallback initCallback) {
        // The parameter shadows the field, so a null argument is stored as a fresh
        // DefaultInitCallback.
        if (initCallback == null) {
            initCallback = new DefaultInitCallback();
        }

        this.initCallback = initCallback;
    }

    /**
     * Order matters. The RKL is set before checkAppVersion reads it, and the database is
     * initialised before checkAppVersion may store a connection. Archives cached before the config
     * files were copied are dropped. InitNative runs after the config and cert files are copied,
     * when its library is loaded.
     */
    protected void postTerminalInit(final Context context, final boolean installCertAssets) {
        AbstractTerminal.getInstance().getCryptoDevice().setRKL(new RemoteKeyLoader());

        AriaDatabaseService.getInstance().init(context);

        checkAppVersion(context);

        CertAssetInstaller.copyConfFiles(context);
        ResourcesManager.getInstance(context).clearResources();

        if (installCertAssets) {
            CertAssetInstaller.copyCertAssets(context);
        }

        if (nativeLoaded) {
            InitNative(context);
        } else {
            Logger.instance().e(TAG, "native4 is not loaded");
        }
        final CrashReporterSetup crashReporterSetup = new CrashReporterSetup();
        crashReporterSetup.initCrashReporting(context);

        Translator.getInstance().load(context);
    }

    protected void successInit(final String TAG) {
        // The flag is set before the callback runs, so a callback reading isInit already sees
        // true. The TAG parameter hides the class TAG, so the log line uses the caller's tag.
        setInit(true);
        initCallback.onSuccess();
        Logger.instance().d(TAG, "Initialization successful");
    }

    protected void failureInit(final String TAG, final Throwable e) {
        setInit(false);
        initCallback.onError(e);
        // Unlike successInit, failure is also reported to the ActionResult, after the init
        // callback.
        actionResult.onFail();
        Logger.instance().d(TAG, "Initialization failed: " + e.getMessage());
    }

    protected void saveAriaConnection(final ConnectionParameters newConnection) {
        // The latch lets the calling thread wait for the worker. Every exit path counts it down
        // once, so await returns after an insert, a match or an exception.
        final CountDownLatch done = new CountDownLatch(1);
        new Thread(() -> {
            try {
            final ConnectionParametersDao dao = DatabaseService.getInstance().getService().connectionParametersDao();
            final List<ConnectionParameters> all = dao.getAll();

            // For example, an empty table gets newConnection as its only row; when rows exist, one
            // matching row means nothing is added.
            if (all.isEmpty()) {                       // if no connection
                dao.add(newConnection);
                done.countDown();
                return;
            }

            for (ConnectionParameters connectionParameters : all) {  // if this newConnection is found/stored
                if (connectionParameters.matchesConnection(newConnection)) {
                    done.countDown();
                    return;
                }
            }

            dao.add(newConnection);                             // if not found, new connection
            done.countDown();                                   // let the program continue
            } catch (Throwable t) {
                // Releasing the latch before rethrowing keeps the caller from waiting forever; the
                // rethrown error ends the worker thread and does not reach the caller.
                done.countDown();
                throw t;
            }
        }).start();

        try {
            // If the calling thread is interrupted while waiting, it returns at once and the
            // worker may still be writing.
            done.await();
        } catch (InterruptedException ignored) {

        }
    }

    public Router getRouter() {return this.router;}
}
