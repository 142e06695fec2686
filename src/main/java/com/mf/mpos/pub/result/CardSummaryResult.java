/*
 * Holds a card summary as a card type plus name, display and extra strings. Each field is set and
 * read through plain accessors, with no checks.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.CardType;

/**
 * 卡片摘要信息
 */
public class CardSummaryResult extends BaseResult {

    /**
     * 卡类型
     */
    private CardType cardType;

    /**
     * 名称
     */
    private String name;

    /**
     * Display text, null until setDisplay is called, as every other field here is.
     */
    private String display;

    /**
     * 附加信息
     */
    private String extra;

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
