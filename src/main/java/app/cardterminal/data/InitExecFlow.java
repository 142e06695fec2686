/*
 * Holds a flow id and a flow hash, which Gson writes under FLOW_ID and FLOW_HASH.
 */
package app.cardterminal.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InitExecFlow {
    @SerializedName("FLOW_ID")
    @Expose
    private String flowId;
    @SerializedName("FLOW_HASH")
    @Expose
    private String flowHash;

    public InitExecFlow(String _flowID, String _flowHash){
        this.flowId = _flowID;
        this.flowHash = _flowHash;
    }
    /**
     * Both fields are strings, so the copy is independent of the original.
     */
    public InitExecFlow(InitExecFlow original) {
        this.flowId = original.flowId;
        this.flowHash = original.flowHash;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getFlowHash() {
        return flowHash;
    }

    public void setFlowHash(String flowHash) {
        this.flowHash = flowHash;
    }

}
