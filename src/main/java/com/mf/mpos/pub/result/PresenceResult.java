/*
 * Holds a presence flag and PresenceInfo details with the result code.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.PresenceInfo;

public class PresenceResult  extends BaseResult {

    public boolean present;

    /**
     * 信息
     */
    public PresenceInfo info;

}
