/*
 * Base for all commands parsed from the JSON wire form, whose exposed fields carry the name, MAC,
 * details, form, step, options and actions. Callers use run rather than execute directly. run
 * records the current command and phase, waits for an activity for ActivityBoundCommand types, and
 * cleans up after a ReadCardCommand. It then times and calls the subclass's execute and stores
 * this command as the context's last command. Static fields keep state shared across every command
 * instance: the activity-busy flag, the current command and phase, and the PIN-fragment flag.
 */
package com.sdk.common.messages.aria.common;

import android.app.Activity;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.activitymanager.ActivityManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.EndTrxCommand;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.aria.details.BaseCommandDetails;
import com.sdk.common.messages.terminal.ErrorTerminalMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.json.CustomSortSerializer;
import app.cardterminal.data.CommandAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Базовый класс для всех команд.
 *
 * @param <T_DETAILS> Тип дополнительных параметров команды, задает {@link BaseCommandDetails}.
 */
public abstract class AriaCommand<T_DETAILS extends BaseCommandDetails> {

    /**
     * run sets this for activity-bound commands that are not ActivityResettable. An
     * ActivityResettable command that finds it set calls reset() and then clears it.
     */
    private static final AtomicBoolean activityBusy = new AtomicBoolean(false);

    /**
     * Static, so shared by all commands. It holds the name of the command most recently passed to
     * setCurrentCommand.
     */
    private static String currentCommand = null;
    private static String commandPhase = null;

    /**
     * Static flag shared by all commands; only read and written through the accessors below.
     */
    private static boolean enterPinFragment = false;

    /**
     * Устанавливать в значение команды, когда она начинает исполняться.
     * После завершения исполнения команды, значение не обнуляется.
     */
    public static void setCurrentCommand(String command, boolean before) {
        currentCommand = command;
        if (before) {
            commandPhase = "BEFORE";
        } else {
            commandPhase = "AFTER";
        }
    }

    public static String getCurrentCommand() {
        return currentCommand;
    }

    public static String getCommandPhase() {
        return commandPhase;
    }
    public static boolean isEnterPinFragment() {
        return enterPinFragment;
    }

    public static void setEnterPinFragment(final boolean enterPinFragment) {
        AriaCommand.enterPinFragment = enterPinFragment;
    }

    @Expose
    @SerializedName("CMD")
    protected String command;

    @Expose
    @SerializedName("MAC")
    protected String mac;

    @Expose
    @SerializedName("DETAILS")
    protected T_DETAILS details;

    @Expose
    @SerializedName("FORM_ID")
    protected String formId;

    @Expose
    @SerializedName("STEP_ID")
    protected String stepId;

    @Expose
    @SerializedName("OPTIONS")
    protected List<Option> options;

    @Expose
    @SerializedName("ACTIONS")
    protected List<CommandAction> actions;

    /**
     * When run() started this command, for the time left of its timeout.
     */
    private long startedAt = System.currentTimeMillis();

    public AriaCommand() {
    }

    /**
     * A null source leaves every field null. Options, actions and details are copied element by
     * element through their copy() methods, and the other fields are shared.
     */
    public AriaCommand(AriaCommand other) {
        if (other == null) {
            return;
        }
        this.mac = other.mac;
        this.command = other.command;
        this.formId = other.formId;
        this.stepId = other.stepId;
        this.options = copyOptions(other.options);
        this.actions = copyActions(other.actions);
        if (other.details != null) {
            this.details = (T_DETAILS) other.details.copy();
        }
    }

    private List<CommandAction> copyActions(List<CommandAction> otherActions) {
        if (otherActions == null) {
            return null;
        }
        List<CommandAction> actionsCopy = new ArrayList<>();
        for (CommandAction action : otherActions) {
            actionsCopy.add(action.copy());
        }
        return actionsCopy;
    }

    private List<Option> copyOptions(List<Option> otherOptions) {
        if (otherOptions == null) {
            return null;
        }
        List<Option> optionsCopy = new ArrayList<>();
        for (Option option : otherOptions) {
            optionsCopy.add(option.copy());
        }
        return optionsCopy;
    }

    /**
     * Таймаут в мс
     */
    public abstract long getTimeout();

    public abstract AriaCommand copy();

    public abstract TerminalMessage execute(final StateRouter sr, final CommandExecutorTransactionContext executorContext);

    public TerminalMessage run(final StateRouter sr, final CommandExecutorTransactionContext executorContext) {
        setCurrentCommand(getCommand(), true);
        if (this instanceof ActivityBoundCommand) {
            ActivityManager manager = StateRouter.getInstance().getGlobalManager().getActivityManager();
            // An effective timeout of 0 is passed as null rather than as 0 ms.
            final Activity activity = manager.waitForActivity(getEffectiveTimeout() == 0 ? null : getEffectiveTimeout(), TimeUnit.MILLISECONDS);
            if (activity == null || activity.isDestroyed()) {
                // A missing or destroyed activity returns the ERROR_ACTIVITY_IS_NULL response,
                // except for EndTrxCommand, which returns null instead.
                if (!(this instanceof EndTrxCommand)) {
                    return createErrorResponse();
                } else {
                    return null;
                }
            }

            if (this instanceof ActivityResettable) {
                if (activityBusy.get()) {
                    ((ActivityResettable) this).reset();
                    activityBusy.set(false);
                }
            } else {
                activityBusy.set(true);
            }
        }

        // Runs ReadCardCommand cleanup only when the previous command was a ReadCardCommand and
        // this one is not.
        if (executorContext.getLastCommand() instanceof ReadCardCommand && !(this instanceof ReadCardCommand)) {
            ReadCardCommand.cleanUp(sr);
        }

        // Resets the start time so getRemainingTimeout counts from execute, not from construction
        // or the activity wait.
        startedAt = System.currentTimeMillis();
        final TerminalMessage response = execute(sr, executorContext);
        // The phase becomes AFTER only when execute returns. Early returns above, or an exception
        // from execute, leave it at BEFORE and leave the last command unchanged.
        setCurrentCommand(getCommand(), false);

        executorContext.setLastCommand(this);

        return response;
    }

    /**
     * Таймаут из параметров команды (в секундах) переводится в мс;
     * если он не задан или некорректен, используется {@link #getTimeout()}.
     */
    public long getEffectiveTimeout() {
        // DETAILS gives seconds, so "30" gives 30000 ms, while "abc" falls back to getTimeout().
        // DETAILS itself must not be null.
        long timeout = getTimeout();
        if ((details.getTimeout() != null) && !details.getTimeout().isEmpty()) {
            try {
                timeout = Long.parseLong(details.getTimeout());
                timeout = timeout * 1000;
            } catch (Exception ex) {
                timeout = this.getTimeout();
            }
        }
        return timeout;
    }

    /**
     * The part of the effective timeout not yet spent since run() started this command; never
     * below 0.
     */
    public long getRemainingTimeout() {
        // For example, an effective timeout of 45000 ms with 10000 ms elapsed gives 35000. Once
        // elapsed time passes the timeout, the result stays 0.
        return Math.max(0, getEffectiveTimeout() - (System.currentTimeMillis() - startedAt));
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().registerTypeAdapter(LinkedTreeMap.class, new CustomSortSerializer())
                .excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
        // Works on a copy so that nulling actions keeps them out of the output without touching
        // this instance.
        AriaCommand c = copy();
        c.setActions(null);

        // Serializing as the runtime class includes the subclass's exposed fields.
        String json = gson.toJson(c, this.getClass());

        Type sortedMapType = (new TypeToken<TreeMap<String, Object>>() {
        }).getType();


        // Reading the JSON back into a TreeMap sorts the top-level keys alphabetically. Nested
        // objects come back as LinkedTreeMap and go through the registered CustomSortSerializer.
        TreeMap<String, Object> stringObjectMap = gson.fromJson(json, sortedMapType);

        return gson.toJson(stringObjectMap);
    }

    /**
     * Ответ с ошибкой ERROR_ACTIVITY_IS_NULL, когда активити недоступна.
     */
    protected TerminalMessage createErrorResponse() {
        final TerminalMessage response = new ErrorTerminalMessage();
        if (this.getDetails() != null) {
            response.setCommandId(this.getDetails().getCommandId());
        }
        response.setTerminalSN(AbstractTerminal.getInstance().getSN());
        response.setErrorCode(ErrorCode.CommonErrorCode.ERROR_ACTIVITY_IS_NULL.code());

        return response;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Set per instance from the runtime class, so it names the subclass.
     */
    protected final String className = getClass().getCanonicalName();

    public String getCommand() {
        return command;
    }

    public String getMac() {
        return mac;
    }

    public T_DETAILS getDetails() {
        return details;
    }

    public String getFormId() {
        return formId;
    }

    public String getStepId() {
        return stepId;
    }

    public List<Option> getOptions() {
        return options;
    }

    public List<CommandAction> getActions() {
        return actions;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setMac(final String mac) {
        this.mac = mac;
    }

    public void setDetails(T_DETAILS details) {
        this.details = details;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setActions(List<CommandAction> actions) {
        this.actions = actions;
    }
}
