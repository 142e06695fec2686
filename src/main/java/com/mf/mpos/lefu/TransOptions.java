/*
 * Transaction options filled through setters or public fields; the four boolean flags default to
 * false and the string fields to null.
 */
package com.mf.mpos.lefu;

public class TransOptions
{
    public boolean swipeEnabled;
    public boolean icEnabled;
    public boolean rfEnabled;
    public boolean pinRequired;
    /**
     * Boxed, so null means never set; setCvm autoboxes its primitive byte argument.
     */
    public Byte cvm;
    /**
     * Kept as a string; nothing here parses or checks the amount.
     */
    public String amount;
    public String currency;
    public String reference;
    public String remark;

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCvm(byte cvm) {
        this.cvm = cvm;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setIcEnabled(boolean icEnabled) {
        this.icEnabled = icEnabled;
    }

    public void setRfEnabled(boolean rfEnabled) {
        this.rfEnabled = rfEnabled;
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
