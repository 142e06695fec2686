/*
 * Mutable parameters for one Swiper.startSwipe call, with defaults kept when a setter is not
 * called. timeout holds the trace number, not a duration; timeoutSec is the wait passed to
 * startTransaction. A null or empty tagList makes CardSwiper read Controller.getFuncData instead
 * of chosen tags.
 */
package com.mf.mpos.pub.swiper;

import com.mf.mpos.pub.PosConstants.CardFunction;

import java.util.List;

public class SwipeRequest {
    /**
     * Default trace number 1.
     */
    long timeout = 1;
    CardFunction funcType = CardFunction.FUNC_SALE;
    int timeoutSec = 60;
    boolean rfid = false;
    List<byte[]> tagList = null;
    boolean forceIc = false;

    public boolean isForceIc() {
        return forceIc;
    }

    public void setForceIc(boolean forceIc) {
        this.forceIc = forceIc;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public CardFunction getFuncType() {
        return funcType;
    }

    public void setFuncType(CardFunction funcType) {
        this.funcType = funcType;
    }

    public int getTimeoutSec() {
        return timeoutSec;
    }

    public void setTimeoutSec(int timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    public boolean isRfid() {
        return rfid;
    }

    public void setRfid(boolean rfid) {
        this.rfid = rfid;
    }

    public List<byte[]> getTagList() {
        return tagList;
    }

    public void setTagList(List<byte[]> tagList) {
        this.tagList = tagList;
    }
}
