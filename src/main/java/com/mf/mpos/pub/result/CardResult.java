/*
 * Carries the outcome of a card read through plain getters and setters: card type, level, mode and
 * flow-code bytes, and name, display and extra strings. It repeats the type and text fields of
 * CardSummaryResult and adds level, mode and code. Nothing is validated, so each field holds
 * whatever the caller last set.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.CardLevel;
import com.mf.mpos.pub.PosConstants.CardType;

/**
 * 读卡结果，含摘要信息
 */
public class CardResult extends BaseResult{

    /**
     * 卡类型
     */
    private CardType cardType;

    /**
     * 卡级别
     */
    private CardLevel level = CardLevel.UNKNOW;

    /**
     * 模式
     */
    private byte mode ;
    /**
     *  流程码
     */
    private byte code ;

    /**
     * 名称
     */
    private String name;

    /**
     * Display text for the card, null until setDisplay runs, like name and extra.
     */
    private String display;

    /**
     * 附加信息
     */
    private String extra;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    /**
     * Returns UNKNOW rather than null until setLevel runs, because level is initialised;
     * setLevel(null) would make it null.
     */
    public CardLevel getLevel() {
        return level;
    }

    public void setLevel(CardLevel level) {
        this.level = level;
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
