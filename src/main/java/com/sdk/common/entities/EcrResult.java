/*
 * Gathers the outcome of a card transaction into one flat result, whichever message type reported
 * it, with one constructor per source. Each constructor copies only the fields its source carries,
 * so the rest stay null, success stays false and errorReason stays OTHER_ERROR until a setter
 * changes them. A null source, or one whose getEcr() is null, gives that empty object instead of
 * throwing. Every list of id/value pairs passes through filterValidItems on the way in.
 */
package com.sdk.common.entities;

import com.torrovik.common.CommonException;
import com.sdk.common.cashbox.response.ErrorReason;
import com.sdk.common.messages.aria.details.EcrResultCommandDetails;
import com.sdk.common.messages.aria.details.EndTrxCommandDetails;
import com.sdk.common.messages.aria.details.FlowEcrErrorResultCommandDetails;
import com.sdk.common.messages.aria.details.LocalFlowEcrResultCommandDetails;
import com.sdk.common.utils.database.room.flow.DelimiterUtils;
import app.cardterminal.data.TransactionType;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class EcrResult {
    private String currency;
    private String respCode;
    private String respCodeDesc;
    private String panMasked;
    private String trxCode;
    private String entryMode;
    private String amount;
    private String mid;
    private String hostTime;
    private String invoice;
    private String tid;
    private String rrn;
    /**
     * Constructors fill this only through filterValidItems, so entries that fail the
     * DelimiterUtils checks are left out on that path; setListData skips the filter.
     */
    private List<IdValuePair> listData;
    private String expDate;
    private String approvalCode;
    private String cardHolderName;
    private String signVerify;
    private String paymentSystem;
    private String commandMode;
    private String receipt;
    /**
     * Primitive, so it is false until a constructor or setter sets it; among the message
     * constructors, only the two LocalEcr-based ones read it from the message.
     */
    private boolean success;
    private String ariaErrCode;
    private String ariaErrMessage;
    private String panHash;
    private TransactionType transactionType;
    /**
     * No constructor assigns this, so every new instance reports OTHER_ERROR until setErrorReason
     * is called.
     */
    private ErrorReason errorReason = ErrorReason.OTHER_ERROR;
    private String extDeviceDateTime;
    private String trn;
    private String token;

    private String track1;
    private String track2;
    private String track3;
    private String issuerName;

    private String acquiringBank;
    private String origTrn;

    /**
     * Copies a result field by field, and a null argument leaves the defaults. transactionType and
     * extDeviceDateTime are not copied and errorReason falls back to OTHER_ERROR, so callers must
     * set them again on the copy. listData becomes a new filtered list that still holds the same
     * IdValuePair objects as the source.
     */
    public EcrResult(EcrResult ecrResult){
        if (ecrResult == null) return;

        this.currency = ecrResult.currency;
        this.respCode = ecrResult.respCode;
        this.respCodeDesc = ecrResult.respCodeDesc;
        this.panMasked = ecrResult.panMasked;
        this.trxCode = ecrResult.trxCode;
        this.entryMode = ecrResult.entryMode;
        this.amount = ecrResult.amount;
        this.mid = ecrResult.mid;
        this.hostTime = ecrResult.hostTime;
        this.invoice = ecrResult.invoice;
        this.tid = ecrResult.tid;
        this.rrn = ecrResult.rrn;
        this.expDate = ecrResult.expDate;
        this.listData = filterValidItems(ecrResult.listData);
        this.approvalCode = ecrResult.approvalCode;
        this.cardHolderName = ecrResult.cardHolderName;
        this.signVerify = ecrResult.signVerify;
        this.paymentSystem = ecrResult.paymentSystem;
        this.commandMode = ecrResult.commandMode;
        this.trn = ecrResult.trn;
        this.token = ecrResult.token;

        this.track1 = ecrResult.track1;
        this.track2 = ecrResult.track2;
        this.track3 = ecrResult.track3;
        this.issuerName = ecrResult.issuerName;
        this.receipt = ecrResult.receipt;

        this.success = ecrResult.success;
        this.ariaErrCode = ecrResult.ariaErrCode;
        this.ariaErrMessage = ecrResult.ariaErrMessage;
        this.panHash = ecrResult.panHash;
        this.acquiringBank = ecrResult.acquiringBank;
        this.origTrn = ecrResult.origTrn;
    }

    /**
     * Copies the transaction fields from the details' ECR object. The error code comes from the
     * details themselves through getErrorCode, while ariaErrMessage, success, the track fields,
     * issuer, receipt and pan hash stay unset.
     */
    public EcrResult(EcrResultCommandDetails ecrResultCommandDetails){
        if(ecrResultCommandDetails == null || ecrResultCommandDetails.getEcr() == null) return;

        this.currency = ecrResultCommandDetails.getEcr().getCurrency();
        this.respCode = ecrResultCommandDetails.getEcr().getRespCode();
        this.respCodeDesc = ecrResultCommandDetails.getEcr().getRespCodeDesc();
        this.panMasked = ecrResultCommandDetails.getEcr().getPanMasked();
        this.trxCode = ecrResultCommandDetails.getEcr().getTrxCode();
        this.entryMode = ecrResultCommandDetails.getEcr().getEntryMode();
        this.amount = ecrResultCommandDetails.getEcr().getAmount();
        this.mid = ecrResultCommandDetails.getEcr().getMid();
        this.hostTime = ecrResultCommandDetails.getEcr().getHostTime();
        this.invoice = ecrResultCommandDetails.getEcr().getInvoice();
        this.tid = ecrResultCommandDetails.getEcr().getTid();
        this.rrn = ecrResultCommandDetails.getEcr().getRrn();
        this.expDate = ecrResultCommandDetails.getEcr().getExpDate();
        this.listData = filterValidItems(ecrResultCommandDetails.getEcr().getListData());
        this.approvalCode = ecrResultCommandDetails.getEcr().getApprovalCode();
        this.cardHolderName = ecrResultCommandDetails.getEcr().getCardHolderName();
        this.signVerify = ecrResultCommandDetails.getEcr().getSignVerify();
        this.paymentSystem = ecrResultCommandDetails.getEcr().getPaymentSystem();
        this.commandMode = ecrResultCommandDetails.getEcr().getCommandMode();
        this.ariaErrCode = ecrResultCommandDetails.getErrorCode();
        this.trn = ecrResultCommandDetails.getEcr().getTrn();
        this.token = ecrResultCommandDetails.getEcr().getToken();
        this.acquiringBank = ecrResultCommandDetails.getEcr().getAcquiringBank();
        this.origTrn = ecrResultCommandDetails.getEcr().getOrigTrn();
    }

    /**
     * Uses the same field mapping as the EcrResultCommandDetails constructor, except that both the
     * error code and the error message come from the end-transaction details through getErrCode
     * and getErrMessage.
     */
    public EcrResult(EndTrxCommandDetails endTrxCommandDetails){
        if(endTrxCommandDetails == null || endTrxCommandDetails.getEcr() == null) return;

        this.currency = endTrxCommandDetails.getEcr().getCurrency();
        this.respCode = endTrxCommandDetails.getEcr().getRespCode();
        this.respCodeDesc = endTrxCommandDetails.getEcr().getRespCodeDesc();
        this.panMasked = endTrxCommandDetails.getEcr().getPanMasked();
        this.trxCode = endTrxCommandDetails.getEcr().getTrxCode();
        this.entryMode = endTrxCommandDetails.getEcr().getEntryMode();
        this.amount = endTrxCommandDetails.getEcr().getAmount();
        this.mid = endTrxCommandDetails.getEcr().getMid();
        this.hostTime = endTrxCommandDetails.getEcr().getHostTime();
        this.invoice = endTrxCommandDetails.getEcr().getInvoice();
        this.tid = endTrxCommandDetails.getEcr().getTid();
        this.rrn = endTrxCommandDetails.getEcr().getRrn();
        this.expDate = endTrxCommandDetails.getEcr().getExpDate();
        this.listData = filterValidItems(endTrxCommandDetails.getEcr().getListData());
        this.approvalCode = endTrxCommandDetails.getEcr().getApprovalCode();
        this.cardHolderName = endTrxCommandDetails.getEcr().getCardHolderName();
        this.signVerify = endTrxCommandDetails.getEcr().getSignVerify();
        this.paymentSystem = endTrxCommandDetails.getEcr().getPaymentSystem();
        this.commandMode = endTrxCommandDetails.getEcr().getCommandMode();
        this.ariaErrCode = endTrxCommandDetails.getErrCode();
        this.ariaErrMessage = endTrxCommandDetails.getErrMessage();
        this.trn = endTrxCommandDetails.getEcr().getTrn();
        this.token = endTrxCommandDetails.getEcr().getToken();
        this.acquiringBank = endTrxCommandDetails.getEcr().getAcquiringBank();
        this.origTrn = endTrxCommandDetails.getEcr().getOrigTrn();
    }

    /**
     * Fills only the reference, track data, issuer, receipt, success flag, error fields and pan
     * hash from the LocalEcr; amount, card, terminal and panMasked fields stay null.
     */
    public EcrResult(FlowEcrErrorResultCommandDetails flowEcrErrorResultCommandDetails) {
        if(flowEcrErrorResultCommandDetails == null || flowEcrErrorResultCommandDetails.getEcr() == null) return;

        // The local ECR's UUID is used as the transaction reference
        this.trn = flowEcrErrorResultCommandDetails.getEcr().getUuid();

        this.track1 = flowEcrErrorResultCommandDetails.getEcr().getTrack1();
        this.track2 = flowEcrErrorResultCommandDetails.getEcr().getTrack2();
        this.track3 = flowEcrErrorResultCommandDetails.getEcr().getTrack3();
        this.issuerName = flowEcrErrorResultCommandDetails.getEcr().getIssuerName();
        this.receipt = flowEcrErrorResultCommandDetails.getEcr().getReceipt();

        // Because equals is called on the literal, a null SUCCESS gives false instead of an
        // exception; any other text, such as "TRUE" or "1", also gives false.
        this.success = "true".equals(flowEcrErrorResultCommandDetails.getEcr().getSuccess());
        this.ariaErrCode = flowEcrErrorResultCommandDetails.getEcr().getAriaErrCode();
        this.ariaErrMessage = flowEcrErrorResultCommandDetails.getEcr().getAriaErrMessage();
        this.panHash = flowEcrErrorResultCommandDetails.getEcr().getPanHash();
    }

    /**
     * Fills the same fields as the error-result constructor, plus panMasked, which takes the
     * LocalEcr's PAN value as delivered.
     */
    public EcrResult(LocalFlowEcrResultCommandDetails localFlowEcrResultCommandDetails) {
        if(localFlowEcrResultCommandDetails == null || localFlowEcrResultCommandDetails.getEcr() == null) return;

        // The local ECR's UUID is used as the transaction reference
        this.trn = localFlowEcrResultCommandDetails.getEcr().getUuid();

        this.track1 = localFlowEcrResultCommandDetails.getEcr().getTrack1();
        this.track2 = localFlowEcrResultCommandDetails.getEcr().getTrack2();
        this.track3 = localFlowEcrResultCommandDetails.getEcr().getTrack3();
        this.issuerName = localFlowEcrResultCommandDetails.getEcr().getIssuerName();
        this.receipt = localFlowEcrResultCommandDetails.getEcr().getReceipt();

        this.success = "true".equals(localFlowEcrResultCommandDetails.getEcr().getSuccess());
        this.ariaErrCode = localFlowEcrResultCommandDetails.getEcr().getAriaErrCode();
        this.ariaErrMessage = localFlowEcrResultCommandDetails.getEcr().getAriaErrMessage();
        this.panHash = localFlowEcrResultCommandDetails.getEcr().getPanHash();
        this.panMasked = localFlowEcrResultCommandDetails.getEcr().getPan();
    }

    /**
     * Turns a failure into a result with success false and the exception's error code and message.
     * It has no null check, so a null exception or a null getErrorCode() throws
     * NullPointerException.
     */
    public EcrResult(CommonException commonException) {
        this.success = false;
        this.ariaErrCode = commonException.getErrorCode().code();
        this.ariaErrMessage = commonException.getMessage();
    }

    // Keeps only the entries whose id and value are not wrapped in % or # delimiters
    private List<IdValuePair> filterValidItems(List<IdValuePair> listData) {
        // A null list stays null rather than becoming empty, so callers must still check
        // getListData for null; an empty list gives a new empty list.
        if(listData == null) return null;

        List<IdValuePair> idValuePairList = new ArrayList<>();
        for (IdValuePair idValuePair : listData) {
            // An entry is dropped if its id or its value meets either DelimiterUtils check, and
            // the entries that remain keep their order. A null element throws NullPointerException
            // at getId.
            if (!DelimiterUtils.isPercentWrapped(idValuePair.getId()) && !DelimiterUtils.isHashWrapped(idValuePair.getId()) &&
                    !DelimiterUtils.isPercentWrapped(idValuePair.getValue()) && !DelimiterUtils.isHashWrapped(idValuePair.getValue())) {
                idValuePairList.add(idValuePair);
            }
        }
        return idValuePairList;
    }
}
