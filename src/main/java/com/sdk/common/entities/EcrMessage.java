/*
 * Carries the fields of an ECR exchange as strings, plus a list of IdValuePair entries, mapped by
 * Gson to the short uppercase JSON keys in each @SerializedName. Instances are built empty and
 * then filled by Gson or the setters, or copied field by field from another message. Every field
 * starts as null, and no setter validates or converts its argument, so amounts, times and codes
 * stay as the text received.
 */
package com.sdk.common.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EcrMessage {

    @Expose
    @SerializedName("CUR")
    private String currency;
    @Expose
    @SerializedName("RC")
    private String respCode;
    @Expose
    @SerializedName("RC_DESC")
    private String respCodeDesc;
    @Expose
    @SerializedName("PAN_MASKED")
    private String panMasked;
    @Expose
    @SerializedName("TRX_CODE")
    private String trxCode;
    @Expose
    @SerializedName("ENTRY_MODE")
    private String entryMode;
    /**
     * Held as text, not as a number, so no rounding or parsing happens here; any format rules sit
     * with whoever reads it.
     */
    @Expose
    @SerializedName("AMT")
    private String amount;
    @Expose
    @SerializedName("MID")
    private String mid;
    /**
     * Kept as the raw string from the key H_TIME; this class does no date parsing.
     */
    @Expose
    @SerializedName("H_TIME")
    private String hostTime;
    @Expose
    @SerializedName("INVOICE")
    private String invoice;
    @Expose
    @SerializedName("TID")
    private String tid;
    @Expose
    @SerializedName("RRN")
    private String rrn;
    /**
     * The only non-string field; Gson builds the list from a JSON array, and a missing key leaves
     * it null rather than empty.
     */
    @Expose
    @SerializedName("LIST_DATA")
    private List<IdValuePair> listData;
    @Expose
    @SerializedName("EXP_DATE")
    private String expDate;
    @Expose
    @SerializedName("APPROVAL_CODE")
    private String approvalCode;
    @Expose
    @SerializedName("CH_NAME")
    private String cardHolderName;
    @Expose
    @SerializedName("SIGN_VERIF")
    private String signVerify;
    @Expose
    @SerializedName("PAYMENT_SYSTEM")
    private String paymentSystem;
    /**
     * The field name differs from its key ECR_PARAM; Gson goes by the annotation, so the key text,
     * not the name, fixes the wire format.
     */
    @Expose
    @SerializedName("ECR_PARAM")
    private String commandMode;
    @Expose
    @SerializedName("ECR_TRN")
    private String trn;
    @Expose
    @SerializedName("ECR_TOKEN")
    private String token;
    @Expose
    @SerializedName("ACQUIRER_NAME")
    private String acquiringBank;
    /**
     * Kept apart from trn: ECR_TRN and ECR_ORIG_TRN are separate keys, and each fills only its own
     * field.
     */
    @Expose
    @SerializedName("ECR_ORIG_TRN")
    private String origTrn;

    @Override
    public String toString() {
        // Builds text from the getters in declaration order, printing null for unset fields and
        // relying on the list's own toString for listData.
        return "ECR(" +
                "currency=" + this.getCurrency() +
                ", respCode=" + this.getRespCode() +
                ", respCodeDesc=" + this.getRespCodeDesc() +
                ", panMasked=" + this.getPanMasked() +
                ", trxCode=" + this.getTrxCode() +
                ", entryMode=" + this.getEntryMode() +
                ", amount=" + this.getAmount() +
                ", mid=" + this.getMid() +
                ", hostTime=" + this.getHostTime() +
                ", invoice=" + this.getInvoice() +
                ", tid=" + this.getTid() +
                ", rrn=" + this.getRrn() +
                ", listData=" + this.getListData() +
                ", expDate=" + this.getExpDate() +
                ", approvalCode=" + this.getApprovalCode() +
                ", cardHolderName=" + this.getCardHolderName() +
                ", signVerify=" + this.getSignVerify() +
                ", paymentSystem=" + this.getPaymentSystem() +
                ", commandMode=" + this.getCommandMode() +
                ", trn=" + this.getTrn() +
                ", token=" + this.getToken() +
                ", acquiringBank=" + this.getAcquiringBank() +
                ", origTrn=" + this.getOrigTrn() +
                ")";
    }


    /**
     * Copies every field from ecr; a null argument leaves all fields null instead of throwing.
     */
    public EcrMessage(EcrMessage ecr) {
        if (ecr == null) {
            return;
        }
        this.currency = ecr.currency;
        this.respCode = ecr.respCode;
        this.respCodeDesc = ecr.respCodeDesc;
        this.panMasked = ecr.panMasked;
        this.trxCode = ecr.trxCode;
        this.entryMode = ecr.entryMode;
        this.amount = ecr.amount;
        this.mid = ecr.mid;
        this.hostTime = ecr.hostTime;
        this.invoice = ecr.invoice;
        this.tid = ecr.tid;
        this.rrn = ecr.rrn;
        this.expDate = ecr.expDate;
        // Only the list reference is copied, so both messages share one list, and a change made
        // through either shows in the other.
        this.listData = ecr.listData;
        this.approvalCode = ecr.approvalCode;
        this.cardHolderName = ecr.cardHolderName;
        this.signVerify = ecr.signVerify;
        this.paymentSystem = ecr.paymentSystem;
        this.commandMode = ecr.commandMode;
        this.trn = ecr.trn;
        this.token = ecr.token;
        this.acquiringBank = ecr.acquiringBank;
        this.origTrn = ecr.origTrn;
    }

    /**
     * Needed by Gson and by callers that fill fields through setters; all fields stay null until
     * set.
     */
    public EcrMessage() {
    }

    /**
     * Getters return stored references unchanged, including null for keys absent from the JSON.
     */
    public String getCurrency() {
        return currency;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRespCodeDesc() {
        return respCodeDesc;
    }

    public String getPanMasked() {
        return panMasked;
    }

    public String getTrxCode() {
        return trxCode;
    }

    public String getEntryMode() {
        return entryMode;
    }

    public String getAmount() {
        return amount;
    }

    public String getMid() {
        return mid;
    }

    public String getHostTime() {
        return hostTime;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getTid() {
        return tid;
    }

    public String getRrn() {
        return rrn;
    }

    public List<IdValuePair> getListData() {
        return listData;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getSignVerify() {
        return signVerify;
    }

    public String getPaymentSystem() {
        return paymentSystem;
    }

    public String getCommandMode() {
        return commandMode;
    }

    public String getTrn() {
        return trn;
    }

    public String getToken() {
        return token;
    }

    public String getAcquiringBank() {
        return acquiringBank;
    }

    public String getOrigTrn() {
        return origTrn;
    }

    /**
     * Setters store the argument as given, null included, with no trimming or format checks.
     */
    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    public void setRespCode(final String respCode) {
        this.respCode = respCode;
    }

    public void setRespCodeDesc(final String respCodeDesc) {
        this.respCodeDesc = respCodeDesc;
    }

    public void setPanMasked(final String panMasked) {
        this.panMasked = panMasked;
    }

    public void setTrxCode(final String trxCode) {
        this.trxCode = trxCode;
    }

    public void setEntryMode(final String entryMode) {
        this.entryMode = entryMode;
    }

    public void setAmount(final String amount) {
        this.amount = amount;
    }

    public void setMid(final String mid) {
        this.mid = mid;
    }

    public void setHostTime(final String hostTime) {
        this.hostTime = hostTime;
    }

    public void setInvoice(final String invoice) {
        this.invoice = invoice;
    }

    public void setTid(final String tid) {
        this.tid = tid;
    }

    public void setRrn(final String rrn) {
        this.rrn = rrn;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show in this message.
     */
    public void setListData(final List<IdValuePair> listData) {
        this.listData = listData;
    }

    public void setExpDate(final String expDate) {
        this.expDate = expDate;
    }

    public void setApprovalCode(final String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public void setCardHolderName(final String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setSignVerify(final String signVerify) {
        this.signVerify = signVerify;
    }

    public void setPaymentSystem(final String paymentSystem) {
        this.paymentSystem = paymentSystem;
    }

    public void setCommandMode(final String commandMode) {
        this.commandMode = commandMode;
    }

    public void setTrn(final String trn) {
        this.trn = trn;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public void setAcquiringBank(final String acquiringBank) {
        this.acquiringBank = acquiringBank;
    }

    public void setOrigTrn(final String origTrn) {
        this.origTrn = origTrn;
    }
}
