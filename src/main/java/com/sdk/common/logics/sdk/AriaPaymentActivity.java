/*
 * Hosts one SDK operation on screen. The static init methods forward to AsapExecutor, whose
 * Initable starts this activity for result with the operation bundle. A fresh onCreate resumes the
 * StateRouter and hands the intent to AsapExecutor.execute, which runs on a worker thread and
 * answers through the callback field. Static fields shared by every instance, guarded by
 * RESULT_LOCK, track the starting and the shown instance and hold a result that arrives while none
 * is shown. A recreated instance picks up that held result and finishes with it, so the result
 * outlives activity recreation.
 */
package com.sdk.common.logics.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrovik.utils.logger.Logger;
import com.sdk.R;
import com.sdk.common.AppConfig;
import com.sdk.common.BaseActivity;
import com.sdk.common.logics.common.entities.LogicConfig;
import com.sdk.common.logics.common.router.Router;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.ui.fragment.LayoutFragment;

public class AriaPaymentActivity extends BaseActivity {
    private static final String TAG2 = AriaPaymentActivity.class.getName();
    /**
     * Needed because onResult runs on AsapExecutor's worker thread while attachForResult and
     * onDestroy run on the main thread, and all three read and write the static fields below.
     */
    private static final Object RESULT_LOCK = new Object();
    // The instance that started the running operation, the one that shows it now, and a result
    // that came while none was shown.
    private static AriaPaymentActivity running;
    private static AriaPaymentActivity active;
    private static boolean hasPendingResult;
    /**
     * pendingCode and pendingResponse mean something only while hasPendingResult is true;
     * attachForResult clears the flag before delivering them.
     */
    private static int pendingCode;
    private static Intent pendingResponse;
    @Override protected int getNormalColor() {
        return R.color.sdk_common_color_black;
    }

    @Override protected int getLowBatteryColor() {
        return R.color.sdk_common_color_red;
    }

    @Override protected int getEnterAnimation() {
        return R.anim.alpha_in;
    }

    @Override protected int getExitAnimation() {
        return R.anim.alpha_out;
    }

    @Override protected int getContainerId() {
        return R.id.container_layout;
    }

    @Override protected int getPushEnterAnimation() {
        return R.anim.enter_from_right;
    }

    @Override protected int getPushExitAnimation() {
        return R.anim.exit_to_right;
    }

    @Override
    protected Router getRouter() {
        // Returns no router; screen flow here goes through StateRouter calls in onCreate,
        // onNewIntent and onBackPressed.
        return null;
    }

    /**
     * Each init method only forwards to AsapExecutor, which packs the arguments into a Bundle;
     * calling start on the returned Initable launches this activity for result.
     */
    public static AsapExecutor.Initable initSale(long operationInCents, int currency, String operationUUID) {
        return AsapExecutor.initSale(operationInCents, currency, operationUUID);
    }

    public static AsapExecutor.Initable initPayment(long operationInCents, int currency, String operationUUID) {
        return AsapExecutor.initPayment(operationInCents, currency, operationUUID);
    }

    public static AsapExecutor.Initable initVoid(long operationInCents, int currency, String receiptUUID, String operationUUID) {
        return AsapExecutor.initVoid(operationInCents, currency, receiptUUID, operationUUID);
    }

    public static AsapExecutor.Initable initRefund(long operationInCents, int currency, String receiptUUID, String operationUUID) {
        return AsapExecutor.initRefund(operationInCents, currency, receiptUUID, operationUUID);
    }

    public static AsapExecutor.Initable initBalance(int currency, String operationUUID) {
        return AsapExecutor.initBalance(currency, operationUUID);
    }

    public static AsapExecutor.Initable initReconciliation(String operationUUID) {
        return AsapExecutor.initReconciliation(operationUUID);
    }

    public static AsapExecutor.Initable initLog(String operationUUID) {
        return AsapExecutor.initLog(operationUUID);
    }

    public static AsapExecutor.Initable initReport(String operationUUID, int commandMode) {
        return AsapExecutor.initReport(operationUUID, commandMode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.instance().d(TAG2, "onCreate");
        // When recreated with saved state, the activity sets the layout, resumes the state router
        // that the destroyed instance stopped, does not run the operation again and receives the
        // result of the operation already running.
        if (hasSavedState(savedInstanceState)) {
            setContentView(R.layout.sdk_activity_main);
            // Not fresh, so running stays pointing at the instance that started the operation; if
            // its result already came while no instance was shown, this instance delivers it and
            // finishes at once.
            attachForResult(false);
            // Posted to the main looper so the StateRouter resumes only after onCreate has
            // returned and the layout is set.
            new Handler().post(() -> StateRouter.getInstance().onResume(new LogicConfig(this), null));
            return;
        }
        setContentView(R.layout.sdk_activity_main);
        // Fresh start: this instance becomes both running and active, and any result held from an
        // earlier operation is dropped.
        attachForResult(true);
        replaceFragment(LayoutFragment.newInstance(String.valueOf(104), null), false);
        new Handler().post(() -> {
            StateRouter.getInstance().onResume(new LogicConfig(this), null);
            // Brought to the front by the cashbox service, which runs the cash register's command:
            // there is no operation bundle to execute.
            if (isStartedFromService(getIntent())) {
                return;
            }
            // execute returns at once; the operation runs on a pool thread and reports through
            // this instance's callback, which compares itself with running to choose who receives
            // the result.
            AsapExecutor.getInstance().execute(getIntent(), callback);
        });
    }

    /**
     * Example of recreation: instance A starts fresh (running = A, active = A). A is destroyed
     * (active = null) and the result then arrives, so it is held. Instance B is created with saved
     * state, becomes active, sees the held result, clears running and finishes itself with that
     * result.
     */
    private void attachForResult(boolean fresh) {
        synchronized (RESULT_LOCK) {
            active = this;
            if (fresh) {
                running = this;
                hasPendingResult = false;
                pendingResponse = null;
            } else if (hasPendingResult) {
                hasPendingResult = false;
                running = null;
                deliverResult(pendingCode, pendingResponse);
                pendingResponse = null;
            }
        }
    }

    private void deliverResult(int code, Intent response) {
        // The result is set before finish so that the calling activity receives it in
        // onActivityResult.
        setResult(code, response);
        finish();
    }

    private boolean isStartedFromService(Intent intent) {
        // False when the service flag key is null; otherwise reads the boolean extra under that
        // key, defaulting to false when the extra is absent.
        return AppConfig.getStarFlagService() != null
                && intent.getBooleanExtra(AppConfig.getStarFlagService(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The service brings this activity to the front again while it is on top, for the cash
        // register's next command: the state router resumes with it, as when the activity starts.
        setIntent(intent);
        if (isStartedFromService(intent)) {
            StateRouter.getInstance().onResume(new LogicConfig(this), null);
        }
    }

    private boolean hasSavedState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Logger.instance().d(TAG2, "ON_CREATE!!!!!! savedInstanceState != null");
            return true;
        }
        Logger.instance().d(TAG2, "ON_CREATE!!!!!! savedInstanceState == null");
        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Logger.instance().d(TAG2, "onSaveInstanceState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.instance().d(TAG2, "onResume");
    }

    @Override
    protected void onDestroy() {
        Logger.instance().d(TAG2, "onDestroy");
        StateRouter.getInstance().onDestroy(this);
        synchronized (RESULT_LOCK) {
            // Clears active only when it still points at this instance, so it never detaches an
            // instance that has already attached; running is left as is, so a result arriving
            // afterwards is held for the next instance.
            if (active == this) {
                active = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the StateRouter's listener instead of the default behavior, so the
        // activity is not closed directly by the system back action.
        StateRouter.getInstance().getActivityListener().onActivityBackPressed();
    }

    /**
     * Runs on AsapExecutor's worker thread. If running is no longer this instance, a newer fresh
     * start has replaced it and this instance answers for itself. If no instance is shown, the
     * result is held. Otherwise the shown instance, which may be a recreated one, delivers it and
     * running is cleared.
     */
    private AsapExecutor.ExecutionCallback callback = new AsapExecutor.ExecutionCallback() {
        @Override
        public void onResult(int code, Intent response) {
            synchronized (RESULT_LOCK) {
                if (running != AriaPaymentActivity.this) {
                    // an operation that is no longer shown answers its own instance
                    deliverResult(code, response);
                } else if (active == null) {
                    hasPendingResult = true;
                    pendingCode = code;
                    pendingResponse = response;
                } else {
                    running = null;
                    active.deliverResult(code, response);
                }
            }
        }

        @Override
        public void onError(String message, long timeout) {
            // Called before onResult on every failure, from the same worker thread, with a timeout
            // of 5000 ms from execute.
            showCertExpireAndWait(message, timeout);
        }
    };

    private void showCertExpireAndWait(String message, long timeout) {
        // Shows the "cert_expire" layout with one option whose CERT_EXPIRE parameter carries the
        // error text.
        replaceFragment(LayoutFragment.newInstance("cert_expire", new CertExpireOptionList(this, message)), false);
        // Keeps the message on screen for a while before the result is delivered.
        try {
            // The sleep blocks the worker thread, so execute's onResult, and with it finishing the
            // activity, comes only after the timeout; an interruption ends the wait early.
            Thread.sleep(timeout);
        } catch (InterruptedException ex) {

        }
    }
}
