// Stand-in for the terminal vendor SDK's TrackData (not served by any registry): the three tracks
// of one magstripe swipe.
package com.topwise.cloudpos.aidl.magcard;

public class TrackData {
    private final String firstTrackData;
    private final String secondTrackData;
    private final String thirdTrackData;

    public TrackData(String firstTrackData, String secondTrackData, String thirdTrackData) {
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
    }

    public String getFirstTrackData() {
        return firstTrackData;
    }

    public String getSecondTrackData() {
        return secondTrackData;
    }

    public String getThirdTrackData() {
        return thirdTrackData;
    }
}
