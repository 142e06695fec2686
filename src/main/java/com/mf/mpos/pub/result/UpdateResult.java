/*
 * Reports an update's stage, state, verification flag and signature, and turns them into a success
 * test and a short message.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.ErrorCode2;
import com.mf.mpos.pub.PosConstants.UpdateState;
import com.mf.mpos.pub.PosConstants.UpdateStep;

/**
 * 更新结果
 */
public class UpdateResult extends BaseResult{
    /**
     * 更新步骤
     */
    public UpdateStep stage;

    /**
     * 更新状态
     */
    public UpdateState state;

    /**
     * 是否验证通过
     */
    public boolean verified;

    /**
     * 签名信息
     */
    public byte[] signature;


    /**
     * Success needs all four conditions: no communication error, stage SUCC, state END and
     * verification passed.
     */
    public boolean isSuccessful() {
        return resultCode == ErrorCode2.NOERROR && stage == UpdateStep.SUCC && state == UpdateState.END
                && verified;

    }

    public String toMessage() {
        if (resultCode != ErrorCode2.NOERROR) {
            return "Communication failed:" + resultCode.toDisplayName();
        } else if (stage == UpdateStep.SUCC && state == UpdateState.END) {
            return verified ? "Update successed" : "Check error";
        } else {
            // Reached while the update is unfinished, so stage and state must be non-null here or
            // this line throws.
            return stage.toDisplayName() + " " + state.toDisplayName();
        }

    }

    public String describe() {
        return "resultCode=" + resultCode + " stage=" + stage + " state=" + state + " verified=" + verified;
    }
}
