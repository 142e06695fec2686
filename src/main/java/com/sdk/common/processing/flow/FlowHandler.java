/*
 * Base for message handlers that drive a flow. Subclasses implement processMessage, using
 * flowSaver to store or merge flows and flowEngine to pick the next command, while this base keeps
 * the current flow and the id of the main flow. The DAO is taken from the database singleton at
 * construction, and getFlows lists the stored flows with their command ids.
 */
package com.sdk.common.processing.flow;

import android.content.Context;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.BaseFlowCommandDetails;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.exceptions.FlowLoadException;
import com.sdk.common.processing.transactioncontext.MessageHandlerTransactionContext;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.utils.database.room.flow.FlowDao;

import device.protocol.FlowEntity;
import app.cardterminal.data.InitExecFlow;

import java.util.ArrayList;
import java.util.List;

public abstract class FlowHandler {
    private final String logTag = FlowHandler.class.getCanonicalName();

    protected BaseFlowCommandDetails currentFlow = null;
    protected String currentFlowId = null;
    protected final FlowSaver flowSaver;
    protected final FlowEngine flowEngine;
    protected final FlowDao flowDao;
    protected final Logger logger;

    /**
     * FlowEngine calls onComplete only after it jumps to a flow's firstStep.
     */
    interface FlowCallback {
        void onComplete();
    }

    public FlowHandler(FlowEngine flowEngine, FlowSaver flowSaver) {
        this.flowSaver = flowSaver;
        this.flowEngine = flowEngine;
        flowDao = DatabaseService.getInstance().getService().flowDao();
        logger = Logger.instance();
    }

    public abstract AriaCommand processMessage(Context context, MessageHandlerTransactionContext transactionContext, TerminalMessage message) throws FlowLoadException;

    public List<InitExecFlow> getFlows() {
        List<FlowEntity> originalFlows = flowDao.getAllFlows();
        List<InitExecFlow> result = new ArrayList<>();

        for (int i = 0; i < originalFlows.size(); i++) {
            result.add(new InitExecFlow(originalFlows.get(i).getFlowId(), originalFlows.get(i).getCommandId()));
        }

        // No stored flows gives null, not an empty list.
        return result.isEmpty() ? null : result;
    }

    protected void setCurrentFlow(BaseFlowCommandDetails flow, boolean isMain) {
        currentFlow = flow;
        if (currentFlow == null) {
            currentFlowId = null;
        }else if (isMain == true) {
            currentFlowId = flow.getFlowId();
        }
    }
}
