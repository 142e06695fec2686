/*
 * Carries a request as Gson-mapped strings: operation, amount, currency, receipt number,
 * identifiers and tokens, each under an ECR_ key, plus I_ECR_ counterparts for four of them.
 * toVariables() turns the request into SetVar entries and, as a side effect, mirrors the four ECR_
 * values into their I_ECR_ fields. The copy constructor copies every field but shares the
 * commandsOfLocalLogic list. copy() preserves the IdleMessage type.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.cardterminal.data.CommandAction;

import java.util.ArrayList;
import java.util.List;

public class IdleMessage extends TerminalMessage {

    @Expose
    @SerializedName("ECR_OP")
    private String operation;

    /**
     * toVariables() overwrites this from operation, replacing any earlier value; it does the same
     * for the other three I_ECR_ fields below.
     */
    @Expose
    @SerializedName("I_ECR_OP")
    private String offlineOperation;

    @Expose
    @SerializedName("ECR_AMT")
    private String amount;

    @Expose
    @SerializedName("I_ECR_AMT")
    private String offlineAmount;

    @Expose
    @SerializedName("ECR_CUR")
    private String currency;

    @Expose
    @SerializedName("I_ECR_CUR")
    private String offlineCurrency;

    @Expose
    @SerializedName("ECR_RNUM")
    private String receiptNum;

    @Expose
    @SerializedName("I_ECR_RNUM")
    private String offlineReceiptNum;

    @Expose
    @SerializedName("ECR_RRN")
    private String rrn;

    /**
     * The field named merchantId maps to ECR_HOSTID, while mid maps to ECR_MID.
     */
    @Expose
    @SerializedName("ECR_HOSTID")
    private String merchantId;

    @Expose
    @SerializedName("ECR_MID")
    private String mid;

    @Expose
    @SerializedName("ECR_PARAM")
    private String ecrParam;

    @Expose
    @SerializedName("ECR_TRN")
    private String trn;

    /**
     * The field name and JSON key differ: this field maps to ECR_TOKEN, while trn maps to ECR_TRN.
     */
    @Expose
    @SerializedName("ECR_TOKEN")
    private String ecrTrn;

    /**
     * The field token maps to ECR_REF_TOKEN, not ECR_TOKEN.
     */
    @Expose
    @SerializedName("ECR_REF_TOKEN")
    private String token;

    @Expose
    @SerializedName("ECR_ORIG_TRN")
    private String origTrn;

    private List<String> commandsOfLocalLogic;

    public IdleMessage(final IdleMessage d) {
        super(d);
        // A null source leaves every field null after super(d).
        if (d == null) {
            return;
        }
        this.operation = d.operation;
        this.offlineOperation = d.offlineOperation;
        this.amount = d.amount;
        this.offlineAmount = d.offlineAmount;
        this.currency = d.currency;
        this.offlineCurrency = d.offlineCurrency;
        this.receiptNum = d.receiptNum;
        this.offlineReceiptNum = d.offlineReceiptNum;
        this.rrn = d.rrn;
        this.merchantId = d.merchantId;
        this.mid = d.mid;
        this.origTrn = d.origTrn;
        // This is a reference copy: both messages share one list, so changes made through either
        // one show in both.
        this.commandsOfLocalLogic = d.commandsOfLocalLogic;
        this.ecrParam = d.ecrParam;
        this.trn = d.trn;
        this.ecrTrn = d.ecrTrn;
        this.token = d.token;
    }

    public IdleMessage() {
    }

    @Override
    public TerminalMessage copy() {
        return new IdleMessage(this);
    }

    /**
     * Builds a new list on each call, in the fixed order I_ECR_OP, I_ECR_AMT, I_ECR_CUR,
     * I_ECR_RNUM, I_ECR_TRN, skipping any entry whose source is null. Example: operation SALE,
     * amount 1000, trn 42, with currency and receiptNum null, gives [I_ECR_OP=SALE,
     * I_ECR_AMT=1000, I_ECR_TRN=42]. It also sets offlineOperation to SALE and offlineAmount to
     * 1000, and sets offlineCurrency and offlineReceiptNum to null.
     */
    public List<CommandAction.SetVar> toVariables() {
        List<CommandAction.SetVar> result = new ArrayList<>();

        // Runs before the list is built and regardless of nulls, so a null amount clears
        // offlineAmount; calling toVariables() changes this message even when the returned list is
        // discarded.
        this.offlineAmount = this.amount;
        this.offlineCurrency = this.currency;
        this.offlineOperation = this.operation;
        this.offlineReceiptNum = this.receiptNum;

        // The names reuse the I_ECR_ keys of the offline fields, but the values come from the ECR_
        // getters; the two agree because of the mirroring just done.
        if (getOperation() != null) {
            result.add(new CommandAction.SetVar("I_ECR_OP", getOperation()));
        }
        if (getAmount() != null) {
            result.add(new CommandAction.SetVar("I_ECR_AMT", getAmount()));
        }
        if (getCurrency() != null) {
            result.add(new CommandAction.SetVar("I_ECR_CUR", getCurrency()));
        }
        if (getReceiptNum() != null) {
            result.add(new CommandAction.SetVar("I_ECR_RNUM", getReceiptNum()));
        }
        // I_ECR_TRN has no offline field of its own, so trn is emitted but not mirrored. The
        // values of origTrn, rrn, merchantId, mid, ecrParam, ecrTrn and token never enter the
        // list.
        if (getTrn() != null) {
            result.add(new CommandAction.SetVar("I_ECR_TRN", getTrn()));
        }
        return result;
    }

    public String getOperation() {
        return this.operation;
    }

    public String getOfflineOperation() {
        return this.offlineOperation;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getOfflineAmount() {
        return this.offlineAmount;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getOfflineCurrency() {
        return this.offlineCurrency;
    }

    public String getReceiptNum() {
        return this.receiptNum;
    }

    public String getOfflineReceiptNum() {
        return this.offlineReceiptNum;
    }

    public String getRrn() {
        return this.rrn;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public String getMid() {
        return this.mid;
    }

    public String getEcrParam() {
        return this.ecrParam;
    }

    public String getTrn() {
        return this.trn;
    }

    public String getEcrTrn() {
        return this.ecrTrn;
    }

    public String getToken() {
        return this.token;
    }

    public String getOrigTrn() {
        return this.origTrn;
    }

    /**
     * Returns the live list, which is also shared with any copies made from this message.
     */
    public List<String> getCommandsOfLocalLogic() {
        return this.commandsOfLocalLogic;
    }

    /**
     * Setting operation, amount, currency or receiptNum changes what the next toVariables() call
     * copies into the offline fields.
     */
    public void setOperation(final String operation) {
        this.operation = operation;
    }

    public void setOfflineOperation(final String offlineOperation) {
        this.offlineOperation = offlineOperation;
    }

    public void setAmount(final String amount) {
        this.amount = amount;
    }

    public void setOfflineAmount(final String offlineAmount) {
        this.offlineAmount = offlineAmount;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    public void setOfflineCurrency(final String offlineCurrency) {
        this.offlineCurrency = offlineCurrency;
    }

    public void setReceiptNum(final String receiptNum) {
        this.receiptNum = receiptNum;
    }

    public void setOfflineReceiptNum(final String offlineReceiptNum) {
        this.offlineReceiptNum = offlineReceiptNum;
    }

    public void setRrn(final String rrn) {
        this.rrn = rrn;
    }

    public void setMerchantId(final String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMid(final String mid) {
        this.mid = mid;
    }

    public void setEcrParam(final String ecrParam) {
        this.ecrParam = ecrParam;
    }

    public void setTrn(final String trn) {
        this.trn = trn;
    }

    public void setEcrTrn(final String ecrTrn) {
        this.ecrTrn = ecrTrn;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public void setOrigTrn(final String origTrn) {
        this.origTrn = origTrn;
    }

    /**
     * Stores the reference; copies made afterwards share this list, while earlier copies keep the
     * old one.
     */
    public void setCommandsOfLocalLogic(final List<String> commandsOfLocalLogic) {
        this.commandsOfLocalLogic = commandsOfLocalLogic;
    }

    @Override
    public String toString() {
        // Prints every field, including the offline ones and commandsOfLocalLogic, with null
        // values shown as the text null.
        return "IdleMessage(operation="
                + this.getOperation()
                + ", offlineOperation="
                + this.getOfflineOperation()
                + ", amount="
                + this.getAmount()
                + ", offlineAmount="
                + this.getOfflineAmount()
                + ", currency="
                + this.getCurrency()
                + ", offlineCurrency="
                + this.getOfflineCurrency()
                + ", receiptNum="
                + this.getReceiptNum()
                + ", offlineReceiptNum="
                + this.getOfflineReceiptNum()
                + ", rrn="
                + this.getRrn()
                + ", merchantId="
                + this.getMerchantId()
                + ", mid="
                + this.getMid()
                + ", ecrParam="
                + this.getEcrParam()
                + ", trn="
                + this.getTrn()
                + ", ecrTrn="
                + this.getEcrTrn()
                + ", token="
                + this.getToken()
                + ", origTrn="
                + this.getOrigTrn()
                + ", commandsOfLocalLogic="
                + this.getCommandsOfLocalLogic()
                + ")";
    }

}
