/*
 * Turns terminal messages into commands using the main flow stored in the database. It then writes
 * values from that flow into the returned command: dk, command id, spin or a print template.
 * processMessage first checks the database for a main flow and asks the FlowEngine for a command
 * built from the loaded flow details. It then passes the command through applyFlowDetails, whose
 * getters each call loadFlowDetails again. loadFlowDetails reuses the inherited currentFlow while
 * its id equals currentFlowId and otherwise reads the main flow from the DAO. saveMainFlow
 * replaces currentFlow with the result of FlowSaver.updateFlow.
 */
package com.sdk.common.processing.flow;

import android.content.Context;
import android.util.Log;

import com.sdk.common.messages.aria.commands.BeginEmvTransactionCommand;
import com.sdk.common.messages.aria.commands.ExecFlowCommand;
import com.sdk.common.messages.aria.commands.FinishCommand;
import com.sdk.common.messages.aria.commands.LoadFlowCommand;
import com.sdk.common.messages.aria.commands.PrintCommand;
import com.sdk.common.messages.aria.commands.ReadCardAriaCommand;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.BaseCommandDetails;
import com.sdk.common.messages.aria.details.BaseFlowCommandDetails;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.exceptions.FlowLoadException;
import com.sdk.common.processing.exceptions.FlowStateException;
import com.sdk.common.processing.transactioncontext.MessageHandlerTransactionContext;

public class MainFlowHandler extends FlowHandler {
    private final String tag = MainFlowHandler.class.getCanonicalName();

    public MainFlowHandler(FlowEngine flowEngine, FlowSaver flowSaver) {
        super(flowEngine, flowSaver);
    }

    /**
     * Callers receive currentFlow.copy() rather than the cached object itself. The result is null
     * when fromDb yields nothing. Any exception, from the DAO, fromDb or copy, deletes the stored
     * main flow and is rethrown as ERROR_PARSE_FLOW.
     */
    private BaseFlowCommandDetails loadFlowDetails() throws FlowLoadException {
        try {
            if (currentFlow != null && currentFlow.getFlowId().equals(currentFlowId)) {
                return currentFlow.copy();
            }
            BaseFlowCommandDetails flowDetails = BaseFlowCommandDetails.fromDb(flowDao.findMainFlow());
            if (flowDetails == null) {
                return null;
            }
            setCurrentFlow(flowDetails, true);
            return currentFlow.copy();
        } catch (Exception e) {
            // With the record gone, the next processMessage finds no main flow and throws
            // ERROR_HAS_NOT_FLOW_IN_DB instead of failing to parse the same record again.
            flowDao.deleteMainFlow();
            throw new FlowLoadException(FlowLoadException.FlowLoadErrorCode.ERROR_PARSE_FLOW);
        }
    }

    private boolean hasMainFlow() {
        return flowDao.findMainFlow() != null;
    }

    /**
     * Only a ReadCardCommand is replaced, by a ReadCardAriaCommand that wraps it after dk is set.
     * Every other command is changed in place and returned. ExecFlow, LoadFlow and Finish commands
     * all get the flow's command id. With no stored flow, each field is set to "".
     */
    private AriaCommand applyFlowDetails(AriaCommand aCommand) throws FlowLoadException {
        if (aCommand instanceof ReadCardCommand) {
            ReadCardCommand command = (ReadCardCommand) aCommand;
            command.getDetails().setDk(getFlowName());
            return new ReadCardAriaCommand(command);
        }
        if (aCommand instanceof ExecFlowCommand) {
            aCommand.getDetails().setCommandId(getFlowCommandId());
        }
        if (aCommand instanceof LoadFlowCommand) {
            aCommand.getDetails().setCommandId(getFlowCommandId());
        }
        if (aCommand instanceof FinishCommand) {
            aCommand.getDetails().setCommandId(getFlowCommandId());
        }
        if (aCommand instanceof BeginEmvTransactionCommand) {
            ((BeginEmvTransactionCommand) aCommand).getDetails().setSpin(getFlowSpin());
        }
        if (aCommand instanceof PrintCommand) {
            PrintCommand printCommand = (PrintCommand) aCommand;
            // When no template matches, findFlowItem returns null and that null is stored as the
            // templates.
            printCommand.getDetails().setTemplates(findFlowItem(printCommand.getDetails().getTemplate()));
        }
        return aCommand;
    }

    /**
     * Returns the flow's spin value; "" when no flow is stored.
     */
    private String getFlowSpin() throws FlowLoadException {
        BaseFlowCommandDetails details = loadFlowDetails();
        if (details != null) {
            return details.getSpin();
        }
        return "";
    }

    private String getFlowName() throws FlowLoadException {
        BaseFlowCommandDetails details = loadFlowDetails();
        if (details != null) {
            return details.getDk();
        }
        return "";
    }

    private String getFlowCommandId() throws FlowLoadException {
        BaseCommandDetails details = loadFlowDetails();
        if (details != null) {
            return details.getCommandId();
        }
        return "";
    }

    /**
     * Searches linearly and returns the first template whose id equals the given id. It returns
     * null when there is no flow, the flow has no templates, or nothing matches.
     */
    private BaseFlowCommandDetails.FlowTemplate findFlowItem(String id) throws FlowLoadException {
        BaseFlowCommandDetails details = loadFlowDetails();
        if (details != null && details.getTemplates() != null) {
            for (BaseFlowCommandDetails.FlowTemplate flowTemplate : details.getTemplates()) {
                if (id.equals(flowTemplate.getTemplateId())) {
                    return flowTemplate;
                }
            }
        }
        return null;
    }

    /**
     * The flow returned by updateFlow becomes the cached flow, so later loadFlowDetails calls use
     * it without reading the DAO, as long as its id matches currentFlowId.
     */
    public void saveMainFlow(Context context, BaseFlowCommandDetails flowDetails) throws FlowStateException {
        setCurrentFlow(flowSaver.updateFlow(context, flowDetails), true);
        logger.d(tag, "saveMainFlow currentFlow = " + currentFlow.toString());
    }

    @Override
    public AriaCommand processMessage(Context context, MessageHandlerTransactionContext transactionContext, TerminalMessage message) throws FlowLoadException {
        // Asks the DAO rather than the cache, so a deleted main flow is noticed even while
        // currentFlow is still set.
        if (hasMainFlow()) {
            // The callback clears firstStep on the cached currentFlow, not on the copy passed next
            // to it as flow details.
            return applyFlowDetails(flowEngine.getCommand(
                    () -> currentFlow.setFirstStep(null),
                    loadFlowDetails(),
                    context, transactionContext, message
            ));
        }
        // With no stored flow, the cached flow and the last command are both cleared before
        // throwing, so neither carries over to the next message.
        setCurrentFlow(null, true);
        transactionContext.setLastCommand(null);
        throw new FlowLoadException(FlowLoadException.FlowLoadErrorCode.ERROR_HAS_NOT_FLOW_IN_DB);
    }

    /**
     * Returns true only when a main flow loads and is marked offline. A load failure is logged and
     * reported as false, and that failure has already deleted the stored main flow.
     */
    public boolean shouldSkipFlow() {
        try {
            BaseFlowCommandDetails details = loadFlowDetails();
            if (details == null) {
                return false;
            }
            return details.isOffline();
        } catch (FlowLoadException e) {
            logger.e(tag, Log.getStackTraceString(e));
            return false;
        }
    }
}
