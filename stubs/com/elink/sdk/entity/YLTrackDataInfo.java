// Stand-in for the card-reader SDK "com.elink.sdk" (not in the tree, not served by a registry):
// only the members the project's adapter uses.
package com.elink.sdk.entity;

public class YLTrackDataInfo {
    private String secondTrack;
    private String thirdTrack;

    public void setSecondTrack(String secondTrack) {
        this.secondTrack = secondTrack;
    }

    public void setThirdTrack(String thirdTrack) {
        this.thirdTrack = thirdTrack;
    }
}
