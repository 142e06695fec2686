package com.sdk.common.processing.flow;

import android.content.Context;
import android.util.Log;

import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.messages.aria.details.BaseFlowCommandDetails;
import com.sdk.common.processing.CommandFactory;
import com.sdk.common.processing.exceptions.FlowStateException;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.utils.database.room.flow.FlowDao;

import device.protocol.FlowEntity;

import java.util.Objects;

/**
 * Stores flows in the database and caches the last saved or loaded one, so a following flow
 * without steps and with the same id is merged without a database read.
 */
public class FlowSaver {
    private final String logTag = FlowSaver.class.getCanonicalName();
    private final DatabaseService databaseService;
    private BaseFlowCommandDetails currentFlow = null;

    public FlowSaver() {
        this.databaseService = DatabaseService.getInstance();
    }

    // ==========     Flow Storage Management     ==========

    /**
     * Saves a full flow to the database and makes it the current flow.
     *
     * @param flow the flow with its steps
     * @return the same flow
     */
    private BaseFlowCommandDetails saveFlow(BaseFlowCommandDetails flow) {
        FlowDao flowDao = databaseService.getService().flowDao();
        flowDao.saveFlow(FlowEntity.mapToEntity(flow, true));

        currentFlow = flow;
        return flow;
    }

    /**
     * Merges a flow without steps into the stored flow with the same flow id,
     * saving its commandId first.
     *
     * @param recoveryFlow flow without steps
     * @return the merged flow
     * @throws FlowStateException if loading, saving or merging fails
     */
    private BaseFlowCommandDetails mergeAndSaveFlow(Context context, BaseFlowCommandDetails recoveryFlow) throws FlowStateException {
        try {
            FlowDao flowDao = databaseService.getService().flowDao();
            // Objects.equals also covers null flow ids.
            if (currentFlow == null || !Objects.equals(currentFlow.getFlowId(), recoveryFlow.getFlowId())) {
                currentFlow = BaseFlowCommandDetails.fromDb(flowDao.findFlowById(recoveryFlow.getFlowId()));
            }

            // The commandId is written before the merge, so it stays stored even if merging then
            // fails. The cache keeps the unmerged flow with the new commandId.
            BaseFlowCommandDetails.copyCommandId(currentFlow, recoveryFlow);
            flowDao.updateCommandId(currentFlow.getCommandId(), currentFlow.getFlowId());

            return BaseFlowCommandDetails.merge(context, currentFlow, recoveryFlow);
        } catch (Exception e) {
            // The cause is not passed to FlowStateException, so this log line is the only record
            // of it.
            Logger.instance().e(logTag, Log.getStackTraceString(e));
            throw new FlowStateException(ErrorCode.CommonErrorCode.ERROR_PROCESSING);
        }
    }

    /**
     * Saves a flow that carries its steps, otherwise merges it into the stored one.
     *
     * @param flow the flow to store
     * @return the updated flow ready for FlowEngine
     * @throws FlowStateException if flow update fails
     *
     * @see #saveFlow(BaseFlowCommandDetails)
     * @see #mergeAndSaveFlow(Context, BaseFlowCommandDetails)
     */
    public BaseFlowCommandDetails updateFlow(Context context, BaseFlowCommandDetails flow) throws FlowStateException {
        // Only null steps select merging. An empty step list is saved as a full flow.
        if (flow.getSteps() != null) {
            return saveFlow(flow);
        }
        return mergeAndSaveFlow(context, flow);
    }

    public BaseFlowCommandDetails loadStartFlow() {
        FlowDao flowDao = databaseService.getService().flowDao();
        // The built-in start config is inserted on every call and then read back, so the result is
        // whatever the database holds for the start flow.
        flowDao.insertFlow(FlowEntity.mapToEntity(CommandFactory.createPrivatConfig(), false));
        return BaseFlowCommandDetails.fromDb(flowDao.findFirstLocalFlow());
    }

    public BaseFlowCommandDetails loadFallbackFlow() {
        FlowDao flowDao = databaseService.getService().flowDao();
        // Same pattern as the start flow, for the built-in fallback config.
        flowDao.insertFlow(FlowEntity.mapToEntity(CommandFactory.createRzdConfig(), false));
        return BaseFlowCommandDetails.fromDb(flowDao.findSecondLocalFlow());
    }
}
