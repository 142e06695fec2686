/*
 * Result of a card search, with a code, card info and the listener that should receive them; the
 * fields are private and have no setters. ResultHandler calls callback.onResult(code, info) after
 * closing the other slots.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * 寻卡结果
 */
public class SearchResult {
    private int code;
    private CardInfo2 info;
    private SlotListener callback;
    
    /**
     * 构造函数
     */
    public SearchResult(int code, CardInfo2 info, SlotListener callback) {
        this.code = code;
        this.info = info;
        this.callback = callback;
    }

    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * @return the info
     */
    public CardInfo2 getInfo() {
        return info;
    }

    /**
     * @return the callback
     */
    public SlotListener getCallback() {
        return callback;
    }
}
