/*
 * Produces commands from the second local flow, cached under flow id "RZD_LOCAL". When the DAO
 * holds no second local flow, processMessage clears the cached flow and the last command. It then
 * installs the flow from FlowSaver.loadFallbackFlow as currentFlow before asking the FlowEngine
 * for a command. A parse failure becomes ERROR_PARSE_FLOW without deleting the stored record, and
 * the engine's command is returned unchanged.
 */
package com.sdk.common.processing.flow;

import android.content.Context;

import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.BaseFlowCommandDetails;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.exceptions.FlowLoadException;
import com.sdk.common.processing.transactioncontext.MessageHandlerTransactionContext;

public class SecondaryLocalFlowHandler extends FlowHandler {
    private final String tag = SecondaryLocalFlowHandler.class.getCanonicalName();

    public SecondaryLocalFlowHandler(FlowEngine flowEngine, FlowSaver flowSaver) {
        super(flowEngine, flowSaver);
    }

    /**
     * Reuses the cache only when currentFlow's id is exactly "RZD_LOCAL". Otherwise it reads the
     * DAO, and any exception becomes ERROR_PARSE_FLOW.
     */
    private BaseFlowCommandDetails loadSecondaryLocalDetails() throws FlowLoadException {
        try {
            if (currentFlow != null && currentFlow.getFlowId().equals("RZD_LOCAL")) {
                return currentFlow.copy();
            }
            BaseFlowCommandDetails flowDetails = BaseFlowCommandDetails.fromDb(flowDao.findSecondLocalFlow());
            if (flowDetails == null) {
                return null;
            }
            setCurrentFlow(flowDetails, false);
            return currentFlow.copy();
        } catch (Exception e) {
            throw new FlowLoadException(FlowLoadException.FlowLoadErrorCode.ERROR_PARSE_FLOW);
        }
    }

    private void saveSecondaryLocalFlow() {
        setCurrentFlow(flowSaver.loadFallbackFlow(), false);
        logger.d(tag, "saveSecondaryLocalFlow currentFlow = " + currentFlow.toString());
    }

    private boolean hasSecondaryLocalFlow() {
        return flowDao.findSecondLocalFlow() != null;
    }

    @Override
    public AriaCommand processMessage(Context context, MessageHandlerTransactionContext transactionContext, TerminalMessage message) throws FlowLoadException {
        if (!hasSecondaryLocalFlow()) {
            setCurrentFlow(null, false);
            transactionContext.setLastCommand(null);
            // If the fallback flow installed here has another id, loadSecondaryLocalDetails
            // ignores the cache and queries the DAO again.
            saveSecondaryLocalFlow();
        }

        // The callback clears firstStep on the cached currentFlow, not on the copy passed as
        // details.
        return flowEngine.getCommand(
                () -> currentFlow.setFirstStep(null),
                loadSecondaryLocalDetails(),
                context, transactionContext, message
        );
    }
}
