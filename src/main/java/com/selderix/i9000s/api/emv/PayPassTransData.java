/*
 * Holds the inputs for one card transaction: type, currency code and exponent, the amount and the
 * lAountBack amount, account type, two balance values, and the card-check timeout and mode,
 * forced-PIN and bSupportDRL settings. The constructor fills in defaults for most settings, and
 * callers change them through setters.
 */
package com.selderix.i9000s.api.emv;

public class PayPassTransData {
	private int bTranstype;		
	private int TransCurrCode;  
	private long lAmount;  
	private long lAountBack; 					   
	private int accountType;
	/**
	 * Both balance fields start at 100 here, and the constructor does not change them.
	 */
	private	int balanceBeforeGac = 100;
	private	int balanceAferGac = 100;
	private	int transCategoryCode;			
	private int transCurrExp;
	private int iCheckCardTimeouts;
	private int bForceInputPin;
	private int bSupportDRL;
	private	int iCheckCardMode;
	
	/**
	 * Defaults are card-check timeout 30, category code 0x01, currency exponent 2, check mode 7,
	 * account type 0, and bForceInputPin and bSupportDRL at 0. bTranstype, TransCurrCode and both
	 * amounts keep Java's default of 0 until set.
	 */
	public PayPassTransData(){
		iCheckCardTimeouts = 30;
		transCategoryCode = 0x01;
		transCurrExp = 2;
		bForceInputPin = 0;
		bSupportDRL = 0;
		accountType = 0x00;
		iCheckCardMode= 7;
	}
							
	public int getbTranstype() {
		return bTranstype;
	}
	public int getTransCurrCode() {
		return TransCurrCode;
	}
	public long getlAmount() {
		return lAmount;
	}
	public long getlAountBack() {
		return lAountBack;
	}
	public int getAccountType() {
		return accountType;
	}
	public int getBalanceBeforeGac() {
		return balanceBeforeGac;
	}
	public int getBalanceAferGac() {
		return balanceAferGac;
	}
	public int getTransCategoryCode() {
		return transCategoryCode;
	}
	public int getTransCurrExp() {
		return transCurrExp;
	}
	public void setbTranstype(int bTranstype) {
		this.bTranstype = bTranstype;
	}
	public void setTransCurrCode(int transCurrCode) {
		TransCurrCode = transCurrCode;
	}
	/**
	 * A null string sets the amount to 0. Any other string is converted by Funs.StrAmtToLong, so
	 * the accepted format and any failure depend on that method.
	 */
	public void setlAmount(String sAmount) {		
		if(sAmount == null){
			this.lAmount=0;
		} else {		
			this.lAmount = Funs.StrAmtToLong(sAmount);
		}						
	}
	/**
	 * Long overload of the amount setter: null gives 0, and any other value is unboxed and stored
	 * unchanged.
	 */
	public void setLongAmount(Long sAmount) {		
		if(sAmount == null){
			this.lAmount=0;
		} else {		
			this.lAmount = sAmount;
		}						
	}  
	/**
	 * Same null-to-0 rule as setlAmount, with the conversion again done by Funs.StrAmtToLong.
	 */
	public void setlAountBack(String sAmount) {		
		if(sAmount == null){
			this.lAountBack=0;
		} else {		
			this.lAountBack = Funs.StrAmtToLong(sAmount);
		}			
	}
	/**
	 * Long overload for lAountBack: null gives 0, and any other value is stored unchanged.
	 */
	public void setLongAountBack(Long sAmount) {		
		if(sAmount == null){
			this.lAountBack=0;
		} else {		
			this.lAountBack = sAmount;
		}			
	}
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
	public void setBalanceBeforeGac(int balanceBeforeGac) {
		this.balanceBeforeGac = balanceBeforeGac;
	}
	public void setBalanceAferGac(int balanceAferGac) {
		this.balanceAferGac = balanceAferGac;
	}
	public void setTransCategoryCode(int transCategoryCode) {
		this.transCategoryCode = transCategoryCode;
	}
	public void setTransCurrExp(int transCurrExp) {
		this.transCurrExp = transCurrExp;
	}
	public int getbForceInputPin() {
		return bForceInputPin;
	}
	public void setbForceInputPin(int bForceInputPin) {
		this.bForceInputPin = bForceInputPin;
	}
	public int getiCheckCardTimeouts() {
		return iCheckCardTimeouts;
	}
	public void setiCheckCardTimeouts(int iCheckCardTimeouts) {
		this.iCheckCardTimeouts = iCheckCardTimeouts;
	}	
	public int getbSupportDRL() {
		return bSupportDRL;
	}
	public void setbSupportDRL(int bSupportDRL) {
		this.bSupportDRL = bSupportDRL;
	}
	public int getiCheckCardMode() {
		return iCheckCardMode;
	}
	public void setiCheckCardMode(int iCheckCardMode) {
		this.iCheckCardMode = iCheckCardMode;
	}
}
