/*
 * Gson model holding the acquiring bank and the payment system of a payment. Both fields carry
 * Expose, so serializers that drop non-exposed fields still include them.
 */
package com.sdk.common.cashbox.privat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BankPaymentInfo extends BaseModel {

    @Expose
    @SerializedName("bankaquirer")
    private String bankAcquirer = "";

    @Expose
    @SerializedName("paymentSystem")
    protected String paymentSystem = null;

    public String getBankAcquirer() {
        return bankAcquirer;
    }

    public String getPaymentSystem() {
        return paymentSystem;
    }

    public void setBankAcquirer(String bankaquirer) {
        this.bankAcquirer = bankaquirer;
    }

    public void setPaymentSystem(String paymentSystem) {
        this.paymentSystem = paymentSystem;
    }
}
