/*
 * Turns each terminal message into the next command of a configured flow. getCommand is the entry
 * point: it rejects flows without steps, answers an InitMessage for an online flow with a REINIT
 * no-op, and resets the transaction for start-type messages. It then either jumps straight to the
 * flow's firstStep, or walks the actions of the last command in the transaction context and takes
 * the first action whose condition holds. Taking an action merges global, accumulated and new
 * SetVars, stores them in the transaction context, and then either builds a control command
 * (FINISH, REINIT, END_TRX, GO_ONLINE) or returns the target step with its %name% references
 * filled in. Values come from the message's fields, form results, earlier variables and system
 * values such as date, serial number or receipt counter.
 */
package com.sdk.common.processing.flow;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.utils.logger.Logger;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.sdk.common.messages.aria.commands.EndTrxCommand;
import com.sdk.common.messages.aria.commands.FinishCommand;
import com.sdk.common.messages.aria.commands.GoOnlineCommand;
import com.sdk.common.messages.aria.commands.NoOpCommand;
import com.sdk.common.messages.aria.commands.PrintCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.BaseCommandDetails;
import com.sdk.common.messages.aria.details.BaseFlowCommandDetails;
import com.sdk.common.messages.aria.details.DefaultCommandDetails;
import com.sdk.common.messages.aria.details.EndTrxCommandDetails;
import com.sdk.common.messages.aria.details.OfflinePrintCommandDetails;
import com.sdk.common.messages.aria.details.StepCommandDetails;
import com.sdk.common.messages.aria.details.StepRequestCommandDetails;
import com.sdk.common.messages.terminal.ExecFormMessage;
import com.sdk.common.messages.terminal.ExecFormMessage.ExecFormResult;
import com.sdk.common.messages.terminal.FlowMessage;
import com.sdk.common.messages.terminal.InitMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.messages.terminal.CardDataMessage;
import com.sdk.common.messages.terminal.ReadCardBankMessage;
import com.sdk.common.processing.transactioncontext.MessageHandlerTransactionContext;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.utils.database.preferences.recept.ReceiptPreferences;
import com.sdk.common.utils.database.room.flow.DelimiterUtils;
import com.sdk.common.utils.database.room.flow.FlowConditionEvaluator;
import com.sdk.common.utils.json.flow.FlowJsonUtils;

import app.cardterminal.data.CommandAction;
import app.cardterminal.data.CommandAction.SetVar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Holds no per-transaction state of its own. Progress lives in the
 * MessageHandlerTransactionContext passed to each call, while the flow's step objects get their
 * details rewritten as steps are entered.
 */
public class FlowEngine {
    private final String logTag = FlowEngine.class.getCanonicalName();
    /**
     * These singletons back the SYS_STOPLISTS_TS, SYS_SN and SYS_RCPT_NO values in
     * resolveSystemValue.
     */
    private final DatabaseService databaseService = DatabaseService.getInstance();
    private final AbstractTerminal terminal = AbstractTerminal.getInstance();
    private final ReceiptPreferences receiptCounter = ReceiptPreferences.getInstance();
    private final Logger logger = Logger.instance();

    // ========== Constants ==========

    private static final String T_RESTART = "RESTART";
    /**
     * These goTo keywords mean "build a control command" instead of naming a step. REINIT, FINISH,
     * END_TRX and GO_ONLINE are also written as the command name of the command that is built.
     */
    private static final String T_FINISH  = "FINISH";
    private static final String T_REINIT  = "REINIT";

    private static final String T_END_TRX    = "END_TRX";
    private static final String T_GO_ONLINE  = "GO_ONLINE";
    /**
     * Names usable inside %...% references as system values. The first five must match exactly;
     * the last three only need to be contained in the name, so a prefix such as ++ or -- can be
     * attached.
     */
    private static final String SYS_DATE         = "SYS_DATE";
    private static final String SYS_TIME          = "SYS_TIME";
    private static final String SYS_DATETIME      = "SYS_DATETIME";
    private static final String SYS_SN            = "SYS_SN";
    private static final String SYS_UUID          = "SYS_UUID";
    private static final String SYS_TIMESTAMP     = "SYS_TIMESTAMP";
    private static final String SYS_RCPT_NO       = "SYS_RCPT_NO";
    private static final String SYS_STOPLISTS_TS  = "SYS_STOPLISTS_TS";

    // ========== Transaction Management ==========

    private boolean isInitMessage(TerminalMessage message) {
        // Messages that start a transaction over from the first step. An InitMessage only reaches
        // this check when the flow is offline, because getCommand answers the online case earlier.
        return message instanceof InitMessage ||
                message instanceof FlowMessage ||
                message instanceof ReadCardBankMessage ||
                message instanceof CardDataMessage;
    }

    private void initTransaction(BaseFlowCommandDetails flow, MessageHandlerTransactionContext transactionContext) {
        // Clears accumulated state and makes the first step the last command, so
        // findMatchingCommand next evaluates the first step's actions against the current message.
        // This relies on a non-empty step list, which getCommand checks.
        transactionContext.reset();
        transactionContext.setLastCommand(flow.getSteps().get(0));
    }

    // ========== Command Getting Logic ==========

    private AriaCommand getNextCommand(FlowHandler.FlowCallback callback, Context context, BaseFlowCommandDetails flow,
                                       TerminalMessage message,
                                       MessageHandlerTransactionContext transactionContext) {
        if (message == null) return null;

        // While a firstStep is configured, every message jumps straight to that step and no action
        // condition is evaluated. Only flows without a firstStep are walked action by action.
        if (flow.getFirstStep() != null) {
            return findGoToCommand(callback, context, flow, message, transactionContext);
        }

        return findMatchingCommand(callback, context, flow, message, transactionContext);
    }

    private AriaCommand findMatchingCommand(FlowHandler.FlowCallback callback, Context context, BaseFlowCommandDetails flow,
                                            TerminalMessage message,
                                            MessageHandlerTransactionContext transactionContext) {
        AriaCommand<?> lastCommand = transactionContext.getLastCommand();
        // Actions are tried in list order and the first whose condition holds wins. If none holds,
        // null is returned and nothing is merged or stored.
        for (CommandAction action : lastCommand.getActions()) {
            if (FlowConditionEvaluator.evaluateCondition(action.getCondition(), message, transactionContext.getSetVarList())) {
                // Variables are merged before deciding where to go, so control commands and
                // ordinary steps both receive the same merged list.
                List<SetVar> setVars = mergeSetVars(action.getSetVars(), transactionContext.getSetVarList(), flow.getSetVars(), message, context);
                if (isTerminalAction(action.getGoTo())) {
                    return dispatchGoTo(action.getGoTo(), callback, flow, message, setVars, context, lastCommand.getStepId(), transactionContext);
                }
                return goToStep(action.getGoTo(), flow, setVars, context, transactionContext);
            }
        }
        return null;
    }

    private AriaCommand findGoToCommand(FlowHandler.FlowCallback callback, Context context, BaseFlowCommandDetails flow,
                                        TerminalMessage message,
                                        MessageHandlerTransactionContext transactionContext) {
        AriaCommand command;
        for (AriaCommand cmd : flow.getSteps()) {
            // Confirms that firstStep names an existing step; if none matches, null is returned
            // and the callback is not called.
            if (cmd.getStepId().equals(flow.getFirstStep())) {
                // No new SetVars on this jump, so only the accumulated and global ones are merged.
                List<SetVar> setVars = mergeSetVars(null, transactionContext.getSetVarList(), flow.getSetVars(), message, context);
                command = goToStep(flow.getFirstStep(), flow, setVars, context, transactionContext);
                // The callback fires only on this firstStep path, after the target step has been
                // prepared.
                callback.onComplete();
                return command;
            }
        }
        return null;
    }

    private AriaCommand goToStep(String stepId, BaseFlowCommandDetails flow, List<SetVar> setVars, Context context,
                                 MessageHandlerTransactionContext transactionContext) {
        for (AriaCommand command : flow.getSteps()) {
            if (command.getStepId().equals(stepId)) {
                // The merged list becomes the transaction's accumulated variables, which the next
                // merge reads as oldSetVars.
                transactionContext.putSetVarList(setVars);
                // setDetails is called on the flow's own step object from getSteps, not on a copy,
                // so the step is changed in place.
                command.setDetails(applySetVarsToDetails(command.getDetails(), setVars, context));
                applySetVars(command, setVars);
                return command;
            }
        }
        // An unknown stepId gives null.
        return null;
    }

    private void applySetVars(AriaCommand command, List<SetVar> setVars) {
        // Only print steps get extra fields, and this assumes their details are
        // OfflinePrintCommandDetails. Values already in the fields map win: fields {AMOUNT=5} with
        // SetVars AMOUNT=7 and RRN=12 give {AMOUNT=5, RRN=12}.
        if (command instanceof PrintCommand) {
            OfflinePrintCommandDetails details = (OfflinePrintCommandDetails) command.getDetails();
            Map<String, String> fields = details.getFields();
            for (SetVar setVar : setVars) {
                if (!fields.containsKey(setVar.getVar())) {
                    fields.put(setVar.getVar(), setVar.getValue());
                }
            }

            ((OfflinePrintCommandDetails) command.getDetails()).setFields(fields);
        }
    }

    // ========== Action Dispatching ==========

    private boolean isTerminalAction(String action) {
        // Matching is exact and case-sensitive; any other goTo value is treated as a step id by
        // findMatchingCommand.
        return action.equals(T_RESTART)  ||
                action.equals(T_FINISH) ||
                action.equals(T_REINIT) ||
                action.equals(T_END_TRX) || action.equals(T_GO_ONLINE);
    }

    /**
     * Merges three layers of SetVar into a single deduplicated list.
     * Later layers overwrite earlier ones: globalSetVars, then oldSetVars, then newSetVars.
     *
     * @param newSetVars    setVars from the transition being taken
     * @param oldSetVars    accumulated setVars from previous transitions in the transaction
     * @param globalSetVars globally available setVars from flow configuration
     * @param message       terminal message used to resolve references in newSetVars
     * @param context       application context used to resolve system values
     * @return deduplicated merged list of SetVars
     */
    private List<SetVar> mergeSetVars(List<SetVar> newSetVars, List<SetVar> oldSetVars, List<SetVar> globalSetVars, TerminalMessage message, Context context) {
        // Globals are the defaults under the accumulated values, so a value set by an earlier
        // transition stays until a new transition sets it again: old X=2, global X=0 and no new X
        // give X=2. The result order follows HashMap iteration, not input order.
        Map<String, String> setVarMap = new HashMap<>();
        List<SetVar> mergedSetVars = new ArrayList<>();

        // Resolve references in newSetVars before merging
        List<SetVar> resolvedNewSetVars = resolveSetVars(newSetVars, oldSetVars, globalSetVars, message, context);
        // resolveSetVars puts the globals first, then the new SetVars
        int globalCount = globalSetVars == null ? 0 : globalSetVars.size();
        for (int i = 0; i < globalCount; i++) {
            setVarMap.put(resolvedNewSetVars.get(i).getVar(), resolvedNewSetVars.get(i).getValue());
        }

        if (oldSetVars != null) {
            for (int i = 0; i < oldSetVars.size(); i++) {
                setVarMap.put(oldSetVars.get(i).getVar(), oldSetVars.get(i).getValue());
            }
        }
        // New SetVars are put last, so they override both earlier layers. Example: global X=0, old
        // X=2 and new X=%AMOUNT%, with AMOUNT=500 in the message, give X=500.
        for (int i = globalCount; i < resolvedNewSetVars.size(); i++) {
            setVarMap.put(resolvedNewSetVars.get(i).getVar(), resolvedNewSetVars.get(i).getValue());
        }
        for (Map.Entry<String, String> entry: setVarMap.entrySet()) {
            mergedSetVars.add(new SetVar(entry.getKey(), entry.getValue()));
        }
        return mergedSetVars;
    }

    private AriaCommand dispatchGoTo(String goTo, FlowHandler.FlowCallback callback, BaseFlowCommandDetails flow,
                                     TerminalMessage message,
                                     List<SetVar> setVars, Context context, String stepId,
                                     MessageHandlerTransactionContext transactionContext) {
        String action = goTo;

        // RESTART resets the context and re-enters getNextCommand with the same message. The first
        // step's actions (or firstStep) are therefore evaluated against that message straight
        // away.
        if (action.equals(T_RESTART)) {
            initTransaction(flow, transactionContext);
            return getNextCommand(callback, context, flow, message, transactionContext);
        } else if (action.equals(T_FINISH)) {
            // An offline flow does not finish locally: FINISH becomes a GO_ONLINE command instead.
            if (flow.isOffline()){
                return createGoOnlineCommand(stepId, flow.getFlowId(), setVars, transactionContext);
            } else {
                return createFinishCommand(stepId, flow.getFlowId(), setVars, transactionContext);
            }
        } else if (action.equals(T_REINIT)) {
            return createReinitCommand(stepId, flow.getFlowId(), setVars, transactionContext);
        } else if (action.equals(T_END_TRX)) {
            // END_TRX builds its command from the SetVars but, unlike the other branches, stores
            // nothing in the transaction context.
            return createEndTrxCommand(setVars);
        } else if (action.equals(T_GO_ONLINE)) {
            return createGoOnlineCommand(stepId, flow.getFlowId(), setVars, transactionContext);
        }
        // Only reached for a goTo that isTerminalAction rejects, and findMatchingCommand never
        // passes one here.
        return null;
    }

    // ========== Command Creation ==========

    private AriaCommand createReinitCommand(String stepId, String flowId, List<SetVar> setVars,
                                            MessageHandlerTransactionContext transactionContext) {
        // REINIT is sent as a no-op command with empty default details. getCommand calls this with
        // empty step and flow ids and an empty list, and those values are then stored in the
        // context.
        NoOpCommand command = new NoOpCommand();
        DefaultCommandDetails details = new DefaultCommandDetails();

        command.setCommand(T_REINIT);
        command.setStepId(stepId);
        command.setDetails(details);

        transactionContext.setStepId(stepId);
        transactionContext.setFlowId(flowId);
        transactionContext.putSetVarList(setVars);

        return command;
    }

    private GoOnlineCommand createGoOnlineCommand(String stepId, String flowId, List<SetVar> setVars,
                                                  MessageHandlerTransactionContext transactionContext) {
        // GO_ONLINE carries the step and flow id both on the command and in its details, and
        // records them with the variables in the context.
        GoOnlineCommand command = new GoOnlineCommand();
        StepCommandDetails details = new StepCommandDetails();

        command.setCommand(T_GO_ONLINE);
        command.setStepId(stepId);
        details.setStepId(stepId);
        details.setFlowId(flowId);
        command.setDetails(details);

        transactionContext.setStepId(stepId);
        transactionContext.setFlowId(flowId);
        transactionContext.putSetVarList(setVars);

        return command;
    }

    private FinishCommand createFinishCommand(String stepId, String flowId, List<SetVar> setVars,
                                              MessageHandlerTransactionContext transactionContext) {
        // Same bookkeeping as GO_ONLINE, but with step-request details and the FINISH name.
        FinishCommand command = new FinishCommand();
        StepRequestCommandDetails details = new StepRequestCommandDetails();

        command.setCommand(T_FINISH);
        command.setStepId(stepId);
        details.setStepId(stepId);
        details.setFlowId(flowId);
        command.setDetails(details);

        transactionContext.setStepId(stepId);
        transactionContext.setFlowId(flowId);
        transactionContext.putSetVarList(setVars);
        return command;
    }

    private EndTrxCommand createEndTrxCommand(List<SetVar> setVars) {
        EndTrxCommand command = new EndTrxCommand();
        EndTrxCommandDetails details = new EndTrxCommandDetails();

        command.setCommand(T_END_TRX);

        String errCode = null;
        String errMsg = null;
        // Only ERROR_CODE and ERROR_MESSAGE are read, and a missing one leaves that detail unset.
        // The list comes from mergeSetVars, so each name occurs at most once and neither value is
        // overwritten.
        for (SetVar var: setVars) {
            if (var.getVar().equals("ERROR_CODE")) {
                errCode = var.getValue();
            }
            if (var.getVar().equals("ERROR_MESSAGE")) {
                errMsg = var.getValue();
            }
        }

        if (errCode != null) {
            details.setErrCode(errCode);
        }
        if (errMsg != null) {
            details.setErrMessage(errMsg);
        }
        command.setDetails(details);

        return command;
    }

    // ========== Variable Resolution ==========

    /**
     * Resolves %...% and #...# references in a list of SetVars against available data sources.
     * Each entry is processed independently — success or failure of one does not
     * affect the others.
     *
     * @param newSetVars    list to resolve
     * @param oldSetVars    accumulated setVars (used as fallback source)
     * @param globalSetVars global setVars (used as fallback source)
     * @param message       terminal message (source for message fields and ExecForm results)
     * @param context       application context used to resolve system values
     * @return globalSetVars followed by newSetVars, whose resolved values are set in place
     */
    private List<SetVar> resolveSetVars(List<SetVar> newSetVars, List<SetVar> oldSetVars, List<SetVar> globalSetVars, TerminalMessage message, Context context) {
        List<SetVar> result = new ArrayList<>();

        // Serialises the message and parses it back as a generic map, so %name% references can be
        // looked up by field name at any depth.
        LinkedTreeMap<String, Object> cardData = FlowJsonUtils.fromJson(
                FlowJsonUtils.toJson(message, message.getClass()),
                new TypeToken<LinkedTreeMap<String, Object>>() {}.getType());

        // Globals are copied unresolved at the front; mergeSetVars relies on this position to tell
        // them apart from the new entries.
        if (globalSetVars != null) {
            result.addAll(globalSetVars);
        }

        // With no new SetVars, the result is just the globals.
        if (newSetVars == null) return result;

        for (SetVar entry: newSetVars) {
            String value = entry.getValue();
            // Values that are not wrapped are added unchanged.
            if (DelimiterUtils.isPercentWrapped(value) || DelimiterUtils.isHashWrapped(value)) {
                String resolved = null;
                // A % reference tries, in order: a string field of the message, a system value,
                // the accumulated SetVars, then the globals. Because findInJson ends with
                // resolveSystemValue, a system name wins over any SetVar with the same name.
                if (DelimiterUtils.isPercentWrapped(value)) {
                    resolved = findInJson(context, DelimiterUtils.extractDelimited(value), cardData);
                    if (resolved == null) resolved = findOldValue(DelimiterUtils.extractDelimited(value), oldSetVars);
                    if (resolved == null) resolved = findOldValue(DelimiterUtils.extractDelimited(value), globalSetVars);
                }
                // A # reference is read only from ExecForm results, matched by result id.
                if (DelimiterUtils.isHashWrapped(value)) {
                    resolved = findInMessage(DelimiterUtils.extractDelimited(value), message);
                }
                // An unresolved reference keeps its wrapped text, which lookupVarValue later
                // treats as having no value.
                if (resolved != null) {
                    entry.setValue(resolved);
                }
            }
            result.add(entry);
        }

        return result;
    }

    /**
     * The first entry with the given name is returned.
     */
    private String findOldValue(String varName, List<SetVar> oldSetVars) {
        if (oldSetVars == null) {
            return null;
        }
        for (int i = 0; i < oldSetVars.size(); i++) {
            if (oldSetVars.get(i).getVar().equals(varName)) {
                return oldSetVars.get(i).getValue();
            }
        }
        return null;
    }

    private String findInMessage(String varName, TerminalMessage message) {
        // Any other message type has no form results, so # references stay unresolved.
        if (!(message instanceof ExecFormMessage)) return null;

        List<ExecFormResult> results = ((ExecFormMessage) message).getResults();
        if (results == null) return null;

        for (ExecFormResult formResult : results) {
            if (varName.equals(formResult.getResultId())) {
                return formResult.getResultValue();
            }
        }
        return null;
    }

    private String findInJson(Context context, String varName, LinkedTreeMap<String, Object> jsonMap) {
        for (Map.Entry<String, Object> entry : jsonMap.entrySet()) {
            // Only String values can match a key, so a number or boolean field with the same name
            // is skipped. Lists are searched only through their map elements.
            if (entry.getValue() instanceof String) {
                if (entry.getKey().equals(varName)) {
                    return entry.getValue().toString();
                }
            } else if (entry.getValue() instanceof ArrayList) {
                ArrayList<Object> arrVal = (ArrayList<Object>) entry.getValue();
                for (int i = 0; i < arrVal.size(); i++) {
                    if (arrVal.get(i) instanceof LinkedTreeMap) {
                        String result = findInJson(context, varName, (LinkedTreeMap<String, Object>) arrVal.get(i));
                        if (result != null) return result;
                    }
                }
            }
            // A nested map is searched before the later fields of this map. Since every nested
            // call ends with the system-value fallback, a system name returns from the first
            // nested map reached.
            if (entry.getValue() instanceof LinkedTreeMap) {
                String result = findInJson(context, varName, (LinkedTreeMap<String, Object>) entry.getValue());
                if (result != null) return result;
            }
        }

        // Reached only when no string field matched, so system names act as the fallback.
        return resolveSystemValue(context, varName);
    }

    /**
     * Unknown names give null.
     */
    private String resolveSystemValue(Context context, String varName) {
        if (varName.equals(SYS_DATE)) {
            return formatCurrentDate("yyyy-MM-dd");
        } else if (varName.equals(SYS_TIME)) {
            return formatCurrentDate("HH:mm:ss");
        } else if (varName.equals(SYS_DATETIME)) {
            return formatCurrentDate("yyyy-MM-dd HH:mm:ss");
        } else if (varName.equals(SYS_SN)) {
            return terminal.getSN();
        } else if (varName.equals(SYS_UUID)) {
            return UUID.randomUUID().toString();
        } else if (varName.contains(SYS_TIMESTAMP)) {
            return String.valueOf(System.currentTimeMillis());
        } else if (varName.contains(SYS_RCPT_NO)) {
            // The number is read before incrementRcptNo or decrementRcptNo is called, so the
            // caller gets the value as it was before the change. A name without ++ or -- leaves
            // the counter alone.
            String result = receiptCounter.getRcptNo(context);
            if (varName.startsWith("++")) {
                receiptCounter.incrementRcptNo(context);
            } else if (varName.startsWith("--")) {
                receiptCounter.decrementRcptNo(context);
            }

            return result;
        } else if (varName.contains(SYS_STOPLISTS_TS)) {
            String result = databaseService.getService().stopListDao().getMaxServerLastUpdate();
            // When the DAO returns no value, "0" is used instead of null.
            if (result == null) {
                result = "0";
            }

            return result;
        }
        return null;
    }

    private BaseCommandDetails applySetVarsToDetails(BaseCommandDetails details, List<SetVar> setVars, Context context) {
        // A step without details passes through as null.
        if (details == null) return null;

        // Round trip through a generic map, so every string field however deep can be rewritten
        // and then parsed back into the same details class.
        LinkedTreeMap<String, Object> jsonMap = FlowJsonUtils.fromJson(FlowJsonUtils.toJson(details, details.getClass()),
                new TypeToken<LinkedTreeMap<String, Object>>() {}.getType());

        applySetVarsToMap(jsonMap, setVars, context);

        return FlowJsonUtils.parseAs(FlowJsonUtils.mapToJson(jsonMap), details.getClass());
    }

    private void applySetVarsToMap(LinkedTreeMap<String, Object> jsonMap, List<SetVar> setVars, Context context) {
        for (Map.Entry<String, Object> entry : jsonMap.entrySet()) {
            // Only String values and maps are rewritten, whether the maps are nested directly or
            // inside lists. Strings inside lists and non-string scalars are left as they are.
            if (entry.getValue() instanceof String) {
                String strVal = entry.getValue().toString();
                entry.setValue(substituteVars(strVal, setVars, context));
            } else if (entry.getValue() instanceof ArrayList) {
                ArrayList<Object> arrVal = (ArrayList<Object>) entry.getValue();
                for (int i = 0; i < arrVal.size(); i++) {
                    if (arrVal.get(i) instanceof LinkedTreeMap) {
                        applySetVarsToMap((LinkedTreeMap<String, Object>) arrVal.get(i), setVars, context);
                    }
                }
            }
            if (entry.getValue() instanceof LinkedTreeMap) {
                LinkedTreeMap<String, Object> innerMap = (LinkedTreeMap<String, Object>) entry.getValue();
                applySetVarsToMap(innerMap, setVars, context);
            }
        }
    }

    // Replaces %name% references one by one until none is left or one cannot be resolved
    private String substituteVars(String original, List<SetVar> setVars, Context context) {
        String result = original;
        boolean finish = false;
        // Each pass replaces every occurrence of the first reference, and a value that itself
        // contains a reference is expanded on a later pass. Example: "Total %AMOUNT%" with
        // AMOUNT=500 becomes "Total 500", and the loop then stops.
        while (!finish) {
            if (DelimiterUtils.isPercentWrapped(result)) {
                String varName = extractVarName(result);
                String clearVarName = DelimiterUtils.extractDelimited(varName);
                String value = lookupVarValue(clearVarName, setVars, context);
                if (value != null) {
                    result = result.replace(varName, value);
                } else {
                    // An unresolved reference stops the loop, so any references after it are left
                    // unreplaced too.
                    finish = true;
                }
            } else {
                finish = true;
            }
        }

        return result;
    }

    private String lookupVarValue(String varName, List<SetVar> setVars, Context context) {
        // Here SetVars are checked before system values, the reverse of the order in
        // resolveSetVars.
        for (SetVar v : setVars) {
            if (v.getVar().equals(varName)) {
                String val = v.getValue();
                // A value still wrapped in % counts as unresolved. Returning it would let X=%X%
                // replace %X% with itself, and the loop would never end.
                return DelimiterUtils.isPercentWrapped(val) ? null : val;
            }
        }
        return resolveSystemValue(context, varName);
    }

    private String extractVarName(String input) {
        // Returns the first %...% token including both signs; for example, "Total %AMOUNT% due"
        // gives "%AMOUNT%".
        int firstIndex = input.indexOf("%");
        String fromFirstPercent = input.substring(firstIndex);

        int secondIndex = fromFirstPercent.indexOf("%", 1);
        return fromFirstPercent.substring(0, secondIndex + 1);
    }

    private String formatCurrentDate(String pattern) {
        long milliseconds = System.currentTimeMillis();
        Date date = new Date(milliseconds);
        // Uses the default locale and the default time zone. A new formatter per call means no
        // SimpleDateFormat instance, which is not thread-safe, is shared.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return dateFormat.format(date);
    }

    // ========== Public Methods ==========

    public AriaCommand getCommand(FlowHandler.FlowCallback callback, BaseFlowCommandDetails flow, Context context,
                                  MessageHandlerTransactionContext transactionContext, TerminalMessage message) {
        // A flow without steps yields null before the message is inspected.
        if (flow == null || flow.getSteps() == null || flow.getSteps().isEmpty()) {
            logger.d(logTag, "getCommand flow is null or empty");
            return null;
        }

        // An InitMessage for an online flow never enters the flow: it gets a REINIT and stores
        // empty ids and an empty variable list in the context.
        if ((message instanceof InitMessage) && (!flow.isOffline())) {
            logger.d(logTag, "On InitMessage and offline=false do ReinitCommand");
            return createReinitCommand("", "", new ArrayList<>(), transactionContext);
        } else {
            logger.v(logTag, "getCommand flow = " + flow.toString());
            logger.d(logTag, "getCommand transactionContext = " + transactionContext.toString());
            logger.d(logTag, "getCommand message = " + message.toString());
        }

        // Start-type messages reset the transaction; any other message continues from the last
        // command stored in the context.
        if (isInitMessage(message)) {
            initTransaction(flow, transactionContext);
        }

        return getNextCommand(callback, context, flow, message, transactionContext);
    }
}
