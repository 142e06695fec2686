package com.sdk.common.logics.common.terminalfragmentlogic;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.Translator;
import com.sdk.common.entities.Option;
import com.sdk.common.keystore.RklException;
import com.sdk.common.logics.common.activitymanager.ActivityManager;
import com.sdk.common.logics.common.staterouter.ActionResult;
import com.sdk.common.logics.common.staterouter.ActiveLogicState;
import com.sdk.common.logics.common.staterouter.StateRouterException;
import com.sdk.common.processing.events.TerminalFragmentLogicHandleExceptionEvent;
import com.sdk.common.processing.events.EmptyProcessingEvent;
import com.sdk.common.processing.exceptions.FlowMessageException;
import com.sdk.common.ui.FormResult;
import com.sdk.common.ui.fragment.LayoutFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import error.codes.NetworkErrorCode;
import terminal.errors.InitializationException;
import app.cashbox.exception.SettingsException;
import app.cashbox.exception.TransportException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Form display logic driven by direct calls and EventBus events. showFormWithResult blocks its
 * calling thread until a result is set or the timeout passes.
 */
public class TerminalFragmentLogicImpl implements TerminalFragmentLogic {
    private final String tag = TerminalFragmentLogicImpl.class.getCanonicalName();

    /**
     * Guards formResult and currentFragment. resultLatch is counted down outside this lock.
     */
    protected final Object lock = new Object();

    protected FormResult formResult = null;

    /**
     * Volatile so a thread calling setFormResult sees the latch most recently created by the
     * showing thread.
     */
    protected volatile CountDownLatch resultLatch;

    /**
     * Id -1 with null options marks that no form has been tracked yet.
     */
    private CurrentFragment currentFragment = new CurrentFragment(-1, null);

    protected static volatile TerminalFragmentLogicImpl instance;
    protected static final Object instanceLock = new Object();

    public static void clearInstance() {
        synchronized (instanceLock) {
            if (instance != null && EventBus.getDefault().isRegistered(instance)) {
                EventBus.getDefault().unregister(instance);
            }
            instance = null;
        }
    }

    protected final ActivityManager activityManager;
    protected final ActiveLogicState activeLogicState;
    protected final ActionResult actionResult;

    /**
     * Returns the singleton instance of this logic
     *
     * @param activityManager Activity manager, which manages the activities
     * @param activeLogicState State router currently active logic state
     * @param actionResult Action result of the state router
     */
    public static TerminalFragmentLogicImpl getInstance(ActionResult actionResult, ActiveLogicState activeLogicState, ActivityManager activityManager) {
        // Double-checked creation. Once the instance exists, the arguments of later calls are
        // ignored.
        if (null == instance) {
            synchronized (instanceLock) {
                if (null == instance) {
                    instance = new TerminalFragmentLogicImpl(actionResult, activeLogicState, activityManager);
                }
            }
        }
        return instance;
    }

    public TerminalFragmentLogicImpl(ActionResult actionResult, ActiveLogicState activeLogicState, ActivityManager activityManager) {
        this.actionResult = actionResult;
        this.activeLogicState = activeLogicState;
        this.activityManager = activityManager;
        // Registration lets handleExceptionEvent and showPleaseWait receive posted events. The
        // guard avoids EventBus's already-registered error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Shows the fragment with given data. Waits for result of the fragment.
     * On timeout, returns a timed-out result.
     *
     * @param fragmentId ID of the fragment
     * @param data List of options
     * @param timeout Timeout in milliseconds
     */
    private FormResult showFormAndWait(int fragmentId, List<Option> data, long timeout) {
        LayoutFragment fragment = LayoutFragment.newInstance(String.valueOf(fragmentId), data);
        boolean popBackStack;
        synchronized (lock) {
            // Taken before currentFragment is overwritten. It is true only when the same form id is
            // shown again.
            popBackStack = currentFragment.getId() == fragmentId;
            // Options are stored as null, so afterwards this id counts as current only for a null data
            // list.
            currentFragment = new CurrentFragment(fragmentId, null);
            // Cleared before showing, so a result left by the previous form is never returned for
            // this one.
            formResult = null;
            resultLatch = new CountDownLatch(1);
        }
        activityManager.showFragment(fragment, popBackStack);
        // wait until a result is set or the timeout expires
        try {
            // An interrupt ends the wait early and is then treated like a timeout below.
            resultLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        synchronized (lock) {
            // A null result with the count still 1 means setFormResult was never called, so a
            // timed-out result is made. If setFormResult(null) released the latch, null is
            // returned.
            if (formResult == null && resultLatch.getCount() > 0) {
                formResult = new FormResult(true); // timed out
            }
            return formResult;
        }
    }

    /**
     * Shows the currently occurred error on the terminal as a form.
     *
     * @param exception Exception that contains error code and message
     */
    private void showNetworkError(CommonException exception) {
        // All four error forms use form 302 and block for up to 10000 ms (10 s). The returned
        // result is not used.
        showFormWithResult(302, buildNetworkErrorOptions(exception), 10000);
    }

    /**
     * Shows the currently occurred error on the terminal as a form.
     *
     * @param exception Exception that contains error code and message
     */
    private void showFlowError(FlowMessageException exception) {
        showFormWithResult(302, buildFlowErrorOptions(exception), 10000);
    }

    /**
     * Shows the currently occurred error on the terminal as a form.
     *
     * @param exception Exception that contains error code and message
     */
    private void showOnboardingError(RklException exception) {
        showFormWithResult(302, buildOnboardingErrorOptions(exception), 10000);
    }

    /**
     * Shows the currently occurred error on the terminal as a form.
     *
     * @param exception Exception that contains error code and message
     */
    private void showStateRouterError(StateRouterException exception) {
        showFormWithResult(302, buildStateRouterErrorOptions(exception), 10000);
    }

    /**
     * Builds options for error form, depending on network exception.
     * @param exception Network exception
     */
    private ArrayList<Option> buildNetworkErrorOptions(CommonException exception) {
        // For HTTP_ERROR the message is the status text. For example, message "404" becomes "HTTP
        // 404". With a translated "ERROR" of "Error %1", the text shown is "Error HTTP 404".
        String errorCode = exception.getErrorCode() == NetworkErrorCode.HTTP_ERROR
                ? "HTTP " + exception.getMessage()
                : exception.getErrorCode().code();
        return buildErrorOptions("NETWORK_NETWORK_ERROR_TITLE", Translator.getInstance().get("ERROR").replace("%1", errorCode));
    }

    /**
     * Builds options for error form, with the translated exception message.
     * @param exception Flow exception
     */
    private ArrayList<Option> buildFlowErrorOptions(CommonException exception) {
        // The exception message serves as a translation key, and its translation replaces every
        // %1.
        return buildErrorOptions("FLOW_ERROR_TITLE", Translator.getInstance().get("ERROR")
                .replace("%1", Translator.getInstance().get(exception.getMessage())));
    }

    /**
     * Builds options for error form, depending on onboarding exception.
     * @param exception Onboarding exception
     */
    private ArrayList<Option> buildOnboardingErrorOptions(RklException exception) {
        return buildErrorOptions("ONBOARDING_ERROR_TITLE", Translator.getInstance().get("ERROR").replace("%1", exception.getErrorCode().code()));
    }

    /**
     * Builds options for error form, depending on state router exception.
     * @param exception State router exception
     */
    private List<Option> buildStateRouterErrorOptions(StateRouterException exception) {
        return buildErrorOptions("STATE_ROUTER_ERROR_TITLE", Translator.getInstance().get("ERROR").replace("%1", exception.getErrorCode().code()));
    }

    private ArrayList<Option> buildErrorOptions(String title, String message) {
        TitleOption titleOption = new TitleOption(this, title);
        MessageOption messageOption = new MessageOption(this, message);
        // Double-brace initialization creates an anonymous ArrayList subclass that holds a
        // reference to this instance. Title is added first, then message.
        return new ArrayList<Option>() {
            {
                add(titleOption);
                add(messageOption);
            }
        };
    }

    private boolean isCurrentFragment(int fragmentId, List<Option> data) {
        return currentFragment.getId() == fragmentId && matchesCurrentOptions(data);
    }

    /**
     * Every stored option must equal some entry in data, so data may hold extras, and order and
     * duplicates are ignored. Null stored options match only null data. An empty stored list
     * matches anything, including null.
     */
    private boolean matchesCurrentOptions(List<Option> data) {
        List<Option> options;
        if ((options = currentFragment.getOptions()) != null) {
            for (Option option : options) {
                if (data != null) {
                    boolean found = false;
                    for (Option localOption : data) {
                        if (option.equals(localOption)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) return false;
                }
                else return false;
            }
            return true;
        }
        else {
            return data == null;
        }
    }

    /**
     * Returns true if sandwich button was clicked.
     *
     * @return Returns true if sandwich button was clicked
     */
    @Override
    public boolean getSandwichWasClicked() {
        return SANDWICH_WAS_CLICKED.get();
    }

    /**
     * Setter for sandwichWasClicked flag.
     *
     * @param sandwichWasClicked New value for sandwichWasClicked flag
     */
    @Override
    public void setSandwichWasClicked(boolean sandwichWasClicked) {
        SANDWICH_WAS_CLICKED.set(sandwichWasClicked);
    }

    /**
     * Event for click on sandwich button of payment form.
     * Sets the form result to "user cancelled" state.
     */
    @Override
    public void onClickSandwich() {
        // The flag is set before the result, because the countdown in setFormResult releases
        // waiters, who must already see it true.
        Logger.instance().d(tag, "Sandwich button clicked");
        setSandwichWasClicked(true);
        setFormResult(new FormResult("", "", ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code()));
        // Called only after the cancel result is stored.
        actionResult.onSuccess();
    }

    /**
     * Handles an exception event by showing the matching error form.
     *
     * @param event Container with an exception to handle
     */
    @Subscribe
    @Override
    public void handleExceptionEvent(TerminalFragmentLogicHandleExceptionEvent event) {
        // With no threadMode, a handler runs on the posting thread, which stays blocked while an
        // error form waits (up to 10 s). Each check below is separate, so an exception of several
        // listed types shows each matching form in turn. Exceptions of other types are only
        // logged.
        CommonException exception = event.getException();
        Logger.instance().e(tag, "Handle exception: " + Log.getStackTraceString(exception));
        if (exception instanceof InitializationException
                || exception instanceof TransportException
                || exception instanceof CryptoDeviceException
                || exception instanceof SettingsException) {
            showNetworkError(exception);
        }
        if (exception instanceof FlowMessageException) {
            showFlowError((FlowMessageException) exception);
        }
        if (exception instanceof RklException) {
            showOnboardingError((RklException) exception);
        }
        if (exception instanceof StateRouterException) {
            showStateRouterError((StateRouterException) exception);
        }
    }

    /**
     * Event for longer operations which shows "please wait" form.
     *
     * @param event Container with an empty processing event
     */
    @Subscribe
    @Override
    public void showPleaseWait(EmptyProcessingEvent event) {
        // Posted to the main looper because the event may arrive on any thread.
        new Handler(Looper.getMainLooper()).post(() -> showForm(104));
    }

    /**
     * Setter for form result.
     *
     * @param formResult Result of current executed fragment/form
     */
    @Override
    public void setFormResult(FormResult formResult) {
        synchronized (lock) {
            // The result is stored before the countdown so a released waiter reads it. The
            // countdown is skipped while no form has created a latch.
            this.formResult = formResult;
        }
        if (resultLatch != null) resultLatch.countDown();
    }

    /**
     * Returns current fragment/form result.
     *
     * @return Result of current executed fragment/form
     */
    @Override
    public FormResult getFormResult() {
        synchronized (lock) {
            return formResult;
        }
    }

    /**
     * Returns previous fragment/form result and sets a new one.
     *
     * @param newFormResult New result of current executed fragment/form (to be set)
     * @return Result of the previously executed fragment/form
     */
    @Override
    public FormResult getFormResult(FormResult newFormResult) {
        // Read and replace happen under one lock, so no setFormResult can slip between them.
        synchronized (lock) {
            FormResult result = formResult != null ? formResult.copy() : null;
            formResult = newFormResult;
            return result;
        }
    }

    /**
     * Shows/refreshes the terminal form with given form (fragment) id and given form params.
     *
     * @param formId     ID of the processing form type (fragment id)
     * @param formParams Options with form's params and data
     */
    @Override
    public void refreshForm(int formId, List<Option> formParams) {
        // Always pops the back stack and never updates currentFragment, so later duplicate checks
        // still see the earlier form. Nothing happens while no activity exists.
        LayoutFragment fragment = LayoutFragment.newInstance(String.valueOf(formId), formParams);
        if (activityManager.getActivity() != null) {
            new Handler(Looper.getMainLooper()).post(() -> activityManager.showFragment(fragment, true));
        }
    }

    /**
     * Shows the terminal form with given form (fragment) id and empty form params.
     *
     * @param formId ID of the processing form type (fragment id)
     */
    @Override
    public void showForm(int formId) {
        // Acts only in payment logic, and skips when this id is already current with null options.
        if (activeLogicState.isPaymentLogic()) {
            boolean popBackStack;
            synchronized (lock) {
                if (isCurrentFragment(formId, null)) return;
                popBackStack = currentFragment.getId() == formId;
                currentFragment = new CurrentFragment(formId, null);
            }
            LayoutFragment fragment = LayoutFragment.newInstance(String.valueOf(formId), null);
            activityManager.showFragment(fragment, popBackStack);
        }
    }

    /**
     * Shows the terminal form with given form (fragment) id and given form params.
     * Waits for the fragment result (user input), which should be set from outside.
     * On timeout, returns a timed-out result.
     *
     * @param formId     ID of the processing form type (fragment id)
     * @param formParams Options with form's params and data
     * @return The result of the executed fragment/form
     */
    @Override
    public FormResult showFormWithResult(int formId, List<Option> formParams, long timeout) {
        // Outside payment logic nothing is shown, and a not-supported result returns at once.
        return activeLogicState.isPaymentLogic()
                ? showFormAndWait(formId, formParams, timeout)
                : new FormResult("", "", ErrorCode.CommonErrorCode.ERROR_NO_SUPPORT.code());
    }

    /**
     * Shows the terminal form with given form (fragment) id and given form params.
     * Does not wait for the fragment result, which should be set from outside.
     *
     * @param fragmentId ID of the fragment
     * @param data       List of options
     */
    @Override
    public void showFormAsync(int fragmentId, List<Option> data) {
        // A repeated call for the current form does nothing and leaves the pending result
        // untouched.
        LayoutFragment fragment;
        boolean popBackStack;
        synchronized (lock) {
            if (isCurrentFragment(fragmentId, data)) return;
            fragment = LayoutFragment.newInstance(String.valueOf(fragmentId), data);
            popBackStack = currentFragment.getId() == fragmentId;
            currentFragment = new CurrentFragment(fragmentId, data);
            formResult = null;
        }
        activityManager.showFragment(fragment, popBackStack);
        // Unlike showForm and showFormWithResult, there is no payment-logic check. The fresh latch
        // lets a later setFormResult count down without anyone waiting.
        resultLatch = new CountDownLatch(1);
    }

    /**
     * Last form id and options, used for duplicate checks and the popBackStack decision.
     */
    private static class CurrentFragment {
        private int id;
        private List<Option> options;

        public CurrentFragment(final int id, final List<Option> options) {
            this.id = id;
            this.options = options;
        }

        public int getId() {
            return this.id;
        }

        public List<Option> getOptions() {
            return this.options;
        }

        public void setId(final int id) {
            this.id = id;
        }

        public void setOptions(final List<Option> options) {
            this.options = options;
        }

        @Override
        public String toString() {
            return "TerminalFragmentLogicImpl.CurrentFragment(id=" + this.getId() + ", options=" + this.getOptions() + ")";
        }
    }
}
