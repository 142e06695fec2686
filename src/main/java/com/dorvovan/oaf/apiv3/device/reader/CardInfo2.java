package com.dorvovan.oaf.apiv3.device.reader;

/**
 * 卡信息
 *
 */
public class CardInfo2 {

    /** 卡序列号 */
    protected String uid;
    /** 卡槽类型 */
    protected SlotType slotType;
    /** 卡类型 */
    protected RfCardType cardType;
    /** 卡状态 */
    protected boolean active;
    /** 复位信息 */
    protected String atr;
    /** ATS信息 */
    protected String ats;
    /** 银行卡卡号 */
    protected String cardNo;
    /** 银行卡有效期 */
    protected String expiry;
    /** 银行卡二磁道 */
    protected String track2;
    /** 银行卡三磁道 */
    protected String track3;
    /** Key A 的状态 **/
    protected TrackError keyA;
    /** Key B 的状态 **/
    protected TrackError keyB;
    /** Key C 的状态 **/
    protected TrackError keyC;
    
    /**
     * 获取卡序列号
     * @return 卡序列号
     */
    public String getUid() {
        // Plain data holder; setters store values without checks, so any field may be null and
        // active stays false until set.
        return uid;
    }

    /**
     * 获取卡槽类型
     * @return the slotType
     */
    public SlotType getSlotType() {
    	return this.slotType;
    }
    
    /**
     * 获取卡类型
     * @return 卡类型
     */
    public RfCardType getCardType() {
        return cardType;
    }

    /**
     * 获取卡状态
     * @return 卡状态
     */
    public boolean isActive() {
        // False by default and whenever no caller has called setActive(true).
        return active;
    }

    /**
     * 获取卡复位信息
     * @return 卡复位信息
     */
    public String getAtr() {
        return atr;
    }
    
    /**
     * 获取ATS信息
     * @return ATS信息
     */
    public String getAts() {
        return ats;
    }

    /**
     * 获取银行卡卡号
     * @return 银行卡卡号
     */
    public String getCardNo() {
        return cardNo;
    }

    /**
     * 获取银行卡有效期
     * @return 银行卡有效期
     */
    public String getExpiry() {
        return expiry;
    }
    
    /**
     * 获取银行卡二磁道
     * @return 银行卡二磁道
     */
    public String getTrack2() {
        return track2;
    }

    /**
     * 获取银行卡三磁道
     * @return 银行卡三磁道
     */
    public String getTrack3() {
        return track3;
    }
    
    /**
     * 获取Key A 的状态
     * @return Key A 的状态
     */
    public TrackError getKeyA() {
    	return this.keyA;
    }
    
    /**
     * 获取Key B 的状态
     * @return Key B 的状态
     */
    public TrackError getKeyB() {
    	return this.keyB;
    }
    
    /**
     * 获取Key C 的状态
     * @return Key C 的状态
     */
    public TrackError getKeyC() {
    	return this.keyC;
    }
    
    /**
     * 设置卡序列号
     * @param uid 卡序列号
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    /**
     * 设置卡槽类型
     * @param slotType 卡槽类型
     */
    public void setSlotType(SlotType slotType) {
    	this.slotType = slotType;
    }

    /**
     * 设置卡类型
     * @param cardType 卡类型
     */
    public void setCardType(RfCardType cardType) {
        this.cardType = cardType;
    }

    /**
     * 设置卡状态
     * @param active 卡状态
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * 设置复位信息
     * @param atr 卡复位信息
     */
    public void setAtr(String atr) {
        this.atr = atr;
    }
    
    /**
     * 设置ATS信息
     * @param ats ATS信息
     */
    public void setAts(String ats) {
        this.ats = ats;
    }

    /**
     * 设置银行卡卡号
     * @param cardNo 银行卡卡号
     */
    public void setCardNo(String cardNo) {
        // No format or length check is made on card number, expiry or track data.
        this.cardNo = cardNo;
    }

    /**
     * 设置银行卡有效期
     * @param expiry 银行卡有效期
     */
    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }


    /**
     * 设置银行卡二磁道
     * @param track2 银行卡二磁道
     */
    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    /**
     * 设置银行卡三磁道
     * @param track3 银行卡三磁道
     */
    public void setTrack3(String track3) {
        this.track3 = track3;
    }
    
    /**
     * 设置 Key A 的状态
     * @param keyA Key A 的状态
     */
    public void setKeyA(TrackError keyA) {
    	this.keyA = keyA;
    }
    
    /**
     * 设置 Key B 的状态
     * @param keyB Key B 的状态
     */
    public void setKeyB(TrackError keyB) {
    	this.keyB = keyB;
    }
    
    /**
     * 设置 Key C 的状态
     * @param keyC Key C 的状态
     */
    public void setKeyC(TrackError keyC) {
    	this.keyC = keyC;
    }
    
    /**
     * Key A 是否缺失
     * @return 是否缺失
     */
    public boolean isKeyAMissing() {
    	// True only when keyA is null, whether never set or set to null; any TrackError value
    	// counts as present.
    	return  this.keyA == null;
    }
    
    /**
     * Key B 是否缺失
     * @return	是否缺失
     */
    public boolean isKeyBMissing() {
    	// Same rule as Key A: only a null keyB counts as missing.
    	return this.keyB == null;
    }
    
    /**
     * Key C 是否缺失
     * @return	是否缺失
     */
    public boolean isKeyCMissing() {
    	// Same rule as Key A: only a null keyC counts as missing.
    	return this.keyC == null;
    }
}
