/*
 * Produces commands from the first local flow, cached under flow id "PRIVAT_LOCAL". When the DAO
 * holds no first local flow, processMessage clears the cached flow and the last command. It then
 * installs the flow from FlowSaver.loadStartFlow as currentFlow before asking the FlowEngine for a
 * command. Unlike the main flow, a parse failure here deletes nothing, and the engine's command is
 * returned unchanged.
 */
package com.sdk.common.processing.flow;

import android.content.Context;

import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.BaseFlowCommandDetails;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.exceptions.FlowLoadException;
import com.sdk.common.processing.transactioncontext.MessageHandlerTransactionContext;

public class PrimaryLocalFlowHandler extends FlowHandler {
    private final String tag = PrimaryLocalFlowHandler.class.getCanonicalName();

    public PrimaryLocalFlowHandler(FlowEngine flowEngine, FlowSaver flowSaver) {
        super(flowEngine, flowSaver);
    }

    /**
     * Reuses the cache only when currentFlow's id is exactly "PRIVAT_LOCAL". Otherwise it reads
     * the DAO, and any exception becomes ERROR_PARSE_FLOW.
     */
    private BaseFlowCommandDetails loadPrimaryLocalDetails() throws FlowLoadException {
        try {
            if (currentFlow != null && currentFlow.getFlowId().equals("PRIVAT_LOCAL")) {
                return currentFlow.copy();
            }
            BaseFlowCommandDetails flowDetails = BaseFlowCommandDetails.fromDb(flowDao.findFirstLocalFlow());
            if (flowDetails == null) {
                return null;
            }
            setCurrentFlow(flowDetails, false);
            return currentFlow.copy();
        } catch (Exception e) {
            throw new FlowLoadException(FlowLoadException.FlowLoadErrorCode.ERROR_PARSE_FLOW);
        }
    }

    private void savePrimaryLocalFlow() {
        setCurrentFlow(flowSaver.loadStartFlow(), false);
        logger.d(tag, "savePrimaryLocalFlow currentFlow = " + currentFlow.toString());
    }

    private boolean hasPrimaryLocalFlow() {
        return flowDao.findFirstLocalFlow() != null;
    }

    @Override
    public AriaCommand processMessage(Context context, MessageHandlerTransactionContext transactionContext, TerminalMessage message) throws FlowLoadException {
        if (!hasPrimaryLocalFlow()) {
            setCurrentFlow(null, false);
            transactionContext.setLastCommand(null);
            // If the start flow installed here has another id, loadPrimaryLocalDetails ignores the
            // cache and queries the DAO again.
            savePrimaryLocalFlow();
        }

        // The callback clears firstStep on the cached currentFlow, not on the copy passed as
        // details.
        return flowEngine.getCommand(
                () -> currentFlow.setFirstStep(null),
                loadPrimaryLocalDetails(),
                context, transactionContext, message
        );
    }
}
