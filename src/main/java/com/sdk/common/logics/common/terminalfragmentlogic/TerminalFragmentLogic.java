package com.sdk.common.logics.common.terminalfragmentlogic;

import com.sdk.common.entities.Option;
import com.sdk.common.processing.events.TerminalFragmentLogicHandleExceptionEvent;
import com.sdk.common.processing.events.EmptyProcessingEvent;
import com.sdk.common.ui.FormResult;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

public interface TerminalFragmentLogic {
    /**
     * Interface fields are implicitly public static final, so this one flag is shared by every
     * implementation and instance in the process. AtomicBoolean makes a write from one thread
     * visible to reads on others.
     */
    AtomicBoolean SANDWICH_WAS_CLICKED = new AtomicBoolean(false);
    /**
     * Implicitly public static final, like every interface field.
     */
    String ROOT_FRAGMENT = "ROOT_FRAGMENT";

    /**
     * Returns true if sandwich button was clicked.
     *
     * @return Returns true if sandwich button was clicked
     */
    boolean getSandwichWasClicked();

    /**
     * Setter for sandwichWasClicked flag.
     *
     * @param sandwichWasClicked New value for sandwichWasClicked flag
     */
    void setSandwichWasClicked(boolean sandwichWasClicked);

    /**
     * Event for click on sandwich button of payment form.
     * Sets the form result to "user cancelled" state.
     */
    void onClickSandwich();

    /**
     * Handles an exception event by showing the matching error form.
     *
     * @param event Container with an exception to handle
     */
    @Subscribe
    void handleExceptionEvent(TerminalFragmentLogicHandleExceptionEvent event);

    /**
     * Event for longer operations which shows "please wait" form.
     *
     * @param event Container with an empty processing event
     */
    @Subscribe
    void showPleaseWait(EmptyProcessingEvent event);

    /**
     * Setter for form result.
     *
     * @param formResult Result of current executed fragment/form
     */
    void setFormResult(FormResult formResult);

    /**
     * Returns current fragment/form result.
     *
     * @return Result of current executed fragment/form
     */
    FormResult getFormResult();

    /**
     * Returns previous fragment/form result and sets a new one.
     *
     * @param newFormResult New result of current executed fragment/form (to be set)
     * @return Result of the previously executed fragment/form
     */
    FormResult getFormResult(FormResult newFormResult);

    /**
     * Shows/refreshes the terminal form with given form (fragment) id and given form params.
     *
     * @param formId     ID of the processing form type (fragment id)
     * @param formParams Options with form's params and data
     */
    void refreshForm(int formId, List<Option> formParams);

    /**
     * Shows the terminal form with given form (fragment) id and empty form params.
     *
     * @param formId ID of the processing form type (fragment id)
     */
    void showForm(int formId);

    /**
     * Shows the terminal form with given form (fragment) id and given form params.
     * Waits for the fragment result (user input), which should be set from outside.
     * On timeout, returns a timed-out result.
     *
     * @param formId     ID of the processing form type (fragment id)
     * @param formParams Options with form's params and data
     * @param timeout    Timeout when the wait should end (in ms)
     * @return The result of the executed fragment/form
     */
    FormResult showFormWithResult(int formId, List<Option> formParams, long timeout);

    /**
     * Shows the terminal form with given form (fragment) id and given form params.
     * Does not wait for the fragment result, which should be set from outside.
     *
     * @param formId     ID of the processing form type (fragment id)
     * @param formParams Options with form's params and data
     */
    void showFormAsync(int formId, List<Option> formParams);
}
