// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the key area (application) of the PIN pad.
package com.usdk.apiservice.aidl.pinpad;

public class KAPId {
    private final int regionId;
    private final int kapNum;

    public KAPId(int regionId, int kapNum) {
        this.regionId = regionId;
        this.kapNum = kapNum;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getKapNum() {
        return kapNum;
    }
}
