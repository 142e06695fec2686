package device.protocol;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.sdk.common.messages.aria.details.BaseFlowCommandDetails;
import com.sdk.common.utils.json.flow.FlowJsonUtils;

/**
 * One stored flow: its details as JSON, keyed by the flow id. At most one row is main.
 */
@Entity(tableName = "flow")
public class FlowEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    private String flowId = "";

    @ColumnInfo(name = "hash")
    private String hash;

    @ColumnInfo(name = "main")
    private boolean main;

    @ColumnInfo(name = "cmd_id")
    private String commandId;

    @ColumnInfo(name = "flow_json")
    private String details;

    public FlowEntity() {
    }

    public static FlowEntity mapToEntity(BaseFlowCommandDetails flow, boolean main) {
        FlowEntity entity = new FlowEntity();
        entity.setFlowId(flow.getFlowId());
        entity.setHash(flow.getFlowHash());
        entity.setMain(main);
        entity.setCommandId(flow.getCommandId());
        entity.setDetails(FlowJsonUtils.toJson(flow, flow.getClass()));
        return entity;
    }

    @NonNull
    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(@NonNull String flowId) {
        this.flowId = flowId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
