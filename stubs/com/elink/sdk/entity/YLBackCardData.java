// Stand-in for the card-reader SDK "com.elink.sdk" (not in the tree, not served by a registry):
// only the members the project's adapter uses.
package com.elink.sdk.entity;

import com.elink.sdk.enums.YLCardType;

public class YLBackCardData {
    private YLCardType ylCardType;
    private YLEMVProgress emvProgressData;
    private YLTrackDataInfo trackDataInfo;

    public void setYlCardType(YLCardType ylCardType) {
        this.ylCardType = ylCardType;
    }

    public void setEmvProgressData(YLEMVProgress emvProgressData) {
        this.emvProgressData = emvProgressData;
    }

    public void setTrackDataInfo(YLTrackDataInfo trackDataInfo) {
        this.trackDataInfo = trackDataInfo;
    }
}
