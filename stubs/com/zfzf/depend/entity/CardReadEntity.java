// Stand-in for the card-read request of the "com.zfzf.depend" payment SDK (not on any registry):
// what the host app asks PosManager.readCard for (trade type 0 sale, 1 card number).
package com.zfzf.depend.entity;

public class CardReadEntity {
    private int tradeType;
    private int timeout;
    private String amount;
    private boolean supportFallback;

    public int getTradeType() {
        return tradeType;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isSupportFallback() {
        return supportFallback;
    }
}
