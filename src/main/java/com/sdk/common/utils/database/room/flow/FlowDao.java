/*
 * Room data-access interface for stored flows, where the main column marks the flow in use.
 * saveFlow and activateFlow clear every main flag before inserting or marking a row, so afterwards
 * only that row can be main. The remaining queries read, update or delete rows by id or by flag.
 */
package com.sdk.common.utils.database.room.flow;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import device.protocol.FlowEntity;

import java.util.List;

@Dao
public interface FlowDao {
    default void saveFlow(FlowEntity flow) {
        clearMainFlags();
        insertFlow(flow);
    }

    /**
     * Returns null when no row has flowId, and then no flow stays marked main.
     */
    default FlowEntity activateFlow(String flowId) {
        clearMainFlags();
        setMainFlow(flowId);
        return findFlowById(flowId);
    }

    /**
     * A flow whose id already exists replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFlow(FlowEntity flow);

    /**
     * Returns null when no flow is marked main.
     */
    @Query("SELECT * FROM flow WHERE main = 1")
    FlowEntity findMainFlow();

    @Query("SELECT * FROM flow WHERE id = :id")
    FlowEntity findFlowById(String id);

    @Query("SELECT * FROM flow")
    List<FlowEntity> getAllFlows();

    @Query("DELETE FROM flow")
    void deleteAllFlows();

    @Query("SELECT * FROM flow WHERE id = 'PRIVAT_LOCAL'")
    FlowEntity findFirstLocalFlow();

    @Query("SELECT * FROM flow WHERE id = 'RZD_LOCAL'")
    FlowEntity findSecondLocalFlow();

    @Query("DELETE FROM flow WHERE id = :id")
    void deleteFlowById(String id);

    /**
     * Deletes the flow marked main; does nothing when none is.
     */
    default void deleteMainFlow() {
        FlowEntity mainFlow = findMainFlow();
        if (mainFlow != null) {
            deleteFlowById(mainFlow.getFlowId());
        }
    }

    /**
     * Changes only cmd_id of the matching row; an unknown flowId updates nothing.
     */
    @Query("UPDATE flow SET cmd_id = :commandId WHERE id = :flowId")
    void updateCommandId(String commandId, String flowId);

    @Query("UPDATE flow SET main = 0")
    void clearMainFlags();

    @Query("UPDATE flow SET main = 1 WHERE id = :id")
    void setMainFlow(String id);
}
