/*
 * Builds commands on the device from queued terminal messages, without sending them anywhere.
 * collectCommands converts a snapshot of the queue in order and clears the queue only after every
 * message has converted. For each message, applyContextSwitch may change the active context and
 * update the transaction context. routeMessage then hands the message to the flow handler for that
 * context, and the three handlers share one FlowEngine and one FlowSaver. Each resulting command
 * is appended to the output and recorded as the last command, and a null command aborts the batch.
 * persistState stores the transaction's flow id, step id and set variables in endpoint
 * preferences.
 */
package com.sdk.common.processing.handlers;

import android.content.Context;
import android.util.Log;

import com.torrovik.common.CommonException;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.NoOpCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.terminal.ReadCardBankMessage;
import com.sdk.common.messages.terminal.CardDataMessage;
import com.sdk.common.messages.terminal.ExecFlowMessage;
import com.sdk.common.messages.terminal.FlowMessage;
import com.sdk.common.messages.terminal.InitMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.exceptions.FlowMessageException;
import com.sdk.common.processing.flow.FlowEngine;
import com.sdk.common.processing.flow.FlowSaver;
import com.sdk.common.processing.flow.MainFlowHandler;
import com.sdk.common.processing.flow.PrimaryLocalFlowHandler;
import com.sdk.common.processing.flow.SecondaryLocalFlowHandler;
import com.sdk.common.utils.database.preferences.endpoint.EndpointPreferences;
import app.cardterminal.data.CommandAction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class OfflineHandler extends MessagesHandler {

    private final String TAG = OfflineHandler.class.getCanonicalName();
    private final MainFlowHandler mainFlowHandler;
    private final PrimaryLocalFlowHandler primaryLocalFlowHandler;
    private final SecondaryLocalFlowHandler secondaryLocalFlowHandler;
    private final EndpointPreferences endpointPreferences;
    /**
     * Null stands for MAIN, as currentContextType shows. The value stays after each message until
     * another message switches it.
     */
    private ContextType contextType = null;
    /**
     * Holds the last non-null isOffline() value taken from a FlowMessage; it stays false until such
     * a message arrives.
     */
    private boolean offline = false;

    public OfflineHandler() {
        FlowEngine flowEngine = new FlowEngine();
        FlowSaver flowSaver = new FlowSaver();
        mainFlowHandler = new MainFlowHandler(flowEngine, flowSaver);
        primaryLocalFlowHandler = new PrimaryLocalFlowHandler(flowEngine, flowSaver);
        secondaryLocalFlowHandler = new SecondaryLocalFlowHandler(flowEngine, flowSaver);
        endpointPreferences = EndpointPreferences.getInstance();
    }

    /**
     * The offline flag is updated before processOne, so a message that later fails still leaves
     * its flag in place.
     */
    private List<AriaCommand> convertMessages(List<TerminalMessage> messages) throws FlowMessageException {
        List<AriaCommand> ariaCommands = new ArrayList<>();
        for (TerminalMessage message : messages) {
            if (message instanceof FlowMessage) {
                // isOffline returns a nullable Boolean, and the null check avoids unboxing a null.
                if (((FlowMessage) message).getDetails().isOffline() != null) {
                    offline = ((FlowMessage) message).getDetails().isOffline();
                }
            }

            processOne(message, ariaCommands);
        }
        return ariaCommands;
    }

    private void processOne(TerminalMessage message, List<AriaCommand> ariaCommands) throws FlowMessageException {
        applyContextSwitch(message);

        AriaCommand command;
        try {
            logger.d(TAG, "message = " + message.messageToJson());
            command = routeMessage(message);
        } catch (Exception e) {
            // Unexpected exceptions are logged and wrapped as UNHANDLED_EXCEPTION. A
            // FlowMessageException is rethrown unchanged so its error code survives.
            if (!(e instanceof FlowMessageException)) {
                logger.e(TAG, Log.getStackTraceString(e));
                throw new FlowMessageException(FlowMessageException.FlowMessageErrorCode.UNHANDLED_EXCEPTION);
            } else {
                throw e;
            }
        }

        // A null command clears the last command and throws ERROR_COMMAND_IS_NULL, which stops
        // conversion of the rest of the batch.
        if (command != null) {
            ariaCommands.add(command);
            // A NoOpCommand is still added to the output but is stored as a null last command.
            transactionContext.setLastCommand(filterCommand(command));
            logger.d(TAG, "command = " + command.toString());
        } else {
            transactionContext.setLastCommand(null);
            logger.d(TAG, "command is null");
            throw new FlowMessageException(FlowMessageException.FlowMessageErrorCode.ERROR_COMMAND_IS_NULL);
        }
    }

    /**
     * Every branch takes its Context from the StateRouter's activity manager, not from the context
     * given to collectCommands.
     */
    private AriaCommand<?> routeMessage(TerminalMessage message) throws FlowMessageException {
        return switch (currentContextType()) {
            case MAIN -> mainFlowHandler.processMessage(
                    StateRouter.getInstance().getGlobalManager().getActivityManager().getContext(),
                    transactionContext,
                    message);
            case PRIVAT_LOCAL -> primaryLocalFlowHandler.processMessage(
                    StateRouter.getInstance().getGlobalManager().getActivityManager().getContext(),
                    transactionContext,
                    message);
            case RZD_LOCAL -> secondaryLocalFlowHandler.processMessage(
                    StateRouter.getInstance().getGlobalManager().getActivityManager().getContext(),
                    transactionContext,
                    message);
            default ->
                    throw new FlowMessageException(FlowMessageException.FlowMessageErrorCode.UNDEFINE_CONTEXT_TYPE);
        };
    }

    /**
     * An InitMessage resets the transaction context and does not merge its set variables, while
     * any other message merges non-empty set variables. Context switches follow the message type.
     * For example, the batch [ExecFlow, A, CardData, B] routes ExecFlow and A through MAIN, then
     * CardData and B through RZD_LOCAL.
     */
    private void applyContextSwitch(TerminalMessage message) throws FlowMessageException {
        if (message instanceof InitMessage) {
            switchContext(ContextType.MAIN);
            transactionContext.reset();
        } else {
            if (!message.getMapSetVars().isEmpty()) {
                transactionContext.putSetVars(message.getMapSetVars());
            }
        }
        if (message instanceof ExecFlowMessage) {
            switchContext(ContextType.MAIN);
            // The ExecFlowMessage's details become the stored main flow before routing, so
            // mainFlowHandler finds it in the same call.
            mainFlowHandler.saveMainFlow(
                    StateRouter.getInstance().getGlobalManager().getActivityManager().getContext(),
                    ((ExecFlowMessage) message).getDetails());
        }
        if (message instanceof ReadCardBankMessage) {
            switchContext(ContextType.PRIVAT_LOCAL);
        }
        if (message instanceof CardDataMessage) {
            switchContext(ContextType.RZD_LOCAL);
        }
    }

    // No-op commands are not kept as the last command of the transaction
    private AriaCommand filterCommand(AriaCommand command) {
        if (command instanceof NoOpCommand) {
            return null;
        }
        return command;
    }

    /**
     * Falls back to MAIN when no switch has happened yet.
     */
    private synchronized ContextType currentContextType() {
        return contextType == null ? ContextType.MAIN : contextType;
    }

    @Override
    public Deque<AriaCommand> collectCommands(Context context) throws CommonException {
        logger.v(TAG, "Offline handler start");

        // The list is a copy taken before conversion. If any message throws, messages.clear() is
        // never reached and the whole queue stays as it was.
        List<TerminalMessage> messageList = new ArrayList<>(messages);
        List<AriaCommand> ariaCommands = convertMessages(messageList);
        messages.clear();
        return new ArrayDeque<>(ariaCommands);
    }

    /**
     * Marks the endpoint as needing to be sent, then stores the transaction's flow id, step id and
     * set variables.
     */
    public void persistState() {
        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();

        endpointPreferences.setNeedSendEndpoint(context, true);
        endpointPreferences.setFlowId(context, transactionContext.getFlowId());
        endpointPreferences.setStepId(context, transactionContext.getStepId());
        endpointPreferences.addSetVariables(context, transactionContext.getSetVarList());
    }

    public void clearState(Context context) {
        endpointPreferences.clear(context);
    }

    public List<CommandAction.SetVar> getTransactionItems() {
        return transactionContext.getFinancialVars();
    }

    public void switchContext(ContextType contextType) {
        logger.d(TAG, "switchContext to " + contextType);
        this.contextType = contextType;
    }

    public MainFlowHandler getMainFlowHandler() {
        return mainFlowHandler;
    }

    public enum ContextType {
        MAIN,
        PRIVAT_LOCAL,
        RZD_LOCAL
    }

    public boolean isOffline() {
        return offline;
    }
}
