package com.sdk.common.cashbox.privat.requests.remote.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BaseModel;

/**
 * Params of the payment requests. Every value is a string and stays null when absent.
 */
public class PaymentParams extends BaseModel {
    @Expose
    @SerializedName("amount")
    private String amount = null;

    @Expose
    @SerializedName("discount")
    private String discount = null;

    @Expose
    @SerializedName("merchantId")
    private String merchantId = null;

    @Expose
    @SerializedName("rrn")
    private String rrn = null;

    @Expose
    @SerializedName("invoiceNumber")
    private String invoiceNumber = null;

    public String getAmount() {
        return amount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getRrn() {
        return rrn;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }
}
