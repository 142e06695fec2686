/*
 * Rewrites identifier fields of request objects to suit older server protocol versions. serialize
 * may first give transaction requests a random trxNumber, then moves values between trxNumber,
 * token, serverTrxId and the orig fields, depending on how the server version compares with 0.2.5.
 * deserialize moves them back. Both change the given request in place and return the same object.
 * A null serverVersion skips every version-dependent step, and versions are compared on the part
 * returned by VersionUtils.beforeColon.
 */
package com.torrovik.asap.protocol;

import com.torrovik.asap.protocol.request.BalanceRequest;
import com.torrovik.asap.protocol.request.CardDataRequest;
import com.torrovik.asap.protocol.request.LogRequest;
import com.torrovik.asap.protocol.request.PaymentRequest;
import com.torrovik.asap.protocol.request.ReconciliationRequest;
import com.torrovik.asap.protocol.request.RefundRequest;
import com.torrovik.asap.protocol.request.ReportRequest;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.utils.StringUtils;
import com.torrovik.asap.utils.VersionUtils;

import java.util.UUID;

public class ReformatRequestFields {

    /**
     * Threshold for both checks: servers at or below it get the first group of moves, and servers
     * strictly below it also get the second.
     */
    public static String VERSION_0_2_5 = "0.2.5";

    /**
     * Steps run in a fixed order: trxNumber generation, the <= 0.2.5 moves, the < 0.2.5 moves,
     * then the LogRequest fallback. Later steps read values set by earlier ones, so reordering
     * them changes the result. Request types not named in a branch pass through unchanged.
     */
    public static Request serialize(Request request, String serverVersion, boolean appendTrxNumber) {

        //append TrxNumber
        if (appendTrxNumber) {
            if (request instanceof SaleRequest) {
                // Sale
                SaleRequest saleRequest = (SaleRequest) request;
                if (StringUtils.isNullOrEmpty(saleRequest.getTrxNumber())) {
                    // A random UUID with its four dashes removed gives a 32-character hex
                    // trxNumber. An existing non-empty trxNumber is kept, so this step never
                    // replaces one.
                    saleRequest.setTrxNumber(UUID.randomUUID().toString().replace("-", ""));
                }
            } else if (request instanceof VoidRequest) {
                // Void
                VoidRequest voidRequest = (VoidRequest) request;
                if (StringUtils.isNullOrEmpty(voidRequest.getTrxNumber())) {
                    voidRequest.setTrxNumber(UUID.randomUUID().toString().replace("-", ""));
                }
            } else if (request instanceof RefundRequest) {
                // Refund
                RefundRequest refundRequest = (RefundRequest) request;
                if (StringUtils.isNullOrEmpty(refundRequest.getTrxNumber())) {
                    refundRequest.setTrxNumber(UUID.randomUUID().toString().replace("-", ""));
                }
            } else if (request instanceof BalanceRequest) {
                // Balance
                BalanceRequest balanceRequest = (BalanceRequest) request;
                if (StringUtils.isNullOrEmpty(balanceRequest.getTrxNumber())) {
                    balanceRequest.setTrxNumber(UUID.randomUUID().toString().replace("-", ""));
                }
            } else if (request instanceof CardDataRequest) {
                // Card data
                CardDataRequest cardDataRequest = (CardDataRequest) request;
                if (StringUtils.isNullOrEmpty(cardDataRequest.getTrxNumber())) {
                    cardDataRequest.setTrxNumber(UUID.randomUUID().toString().replace("-", ""));
                }
            } else if (request instanceof ReconciliationRequest) {
                // Reconciliation
                ReconciliationRequest reconciliationRequest = (ReconciliationRequest) request;
                if (StringUtils.isNullOrEmpty(reconciliationRequest.getTrxNumber())) {
                    reconciliationRequest.setTrxNumber(UUID.randomUUID().toString().replace("-", ""));
                }
            } else if (request instanceof PaymentRequest) {
                // PaymentRequest
                PaymentRequest paymentRequest = (PaymentRequest) request;
                if (StringUtils.isNullOrEmpty(paymentRequest.getTrxNumber())) {
                    paymentRequest.setTrxNumber(UUID.randomUUID().toString().replace("-", ""));
                }
            } else if (request instanceof ReportRequest) {
                // ReportRequest
                ReportRequest reportRequest = (ReportRequest) request;
                if (StringUtils.isNullOrEmpty(reportRequest.getTrxNumber())) {
                    reportRequest.setTrxNumber(UUID.randomUUID().toString().replace("-", ""));
                }
            }
        }

        //serverVersion <= 0.2.5
        if (serverVersion != null
            && VersionUtils.compareVersions(VersionUtils.beforeColon(serverVersion), VERSION_0_2_5) <= 0) {
            // Example: serverVersion "0.2.4" and "0.2.5" enter this block and "0.3.0" does not;
            // only "0.2.4" also enters the next block.
            if (request instanceof VoidRequest) {
                // If OrigInvoiceNumber is specified, then use it as ServerTrxId
                VoidRequest voidRequest = (VoidRequest) request;
                if (!StringUtils.isNullOrEmpty(voidRequest.getOrigInvoiceNumber())) {
                    // This runs before the < 0.2.5 block, so on those servers the serverTrxId set
                    // here is the value that block then copies into trxNumber.
                    voidRequest.setServerTrxId(voidRequest.getOrigInvoiceNumber());
                }
            } else if (request instanceof LogRequest) {
                // If OrigTrxNumber is specified, then use it as TrxNumber
                LogRequest logRequest = (LogRequest) request;
                if (!StringUtils.isNullOrEmpty(logRequest.getOrigTrxNumber())) {
                    logRequest.setTrxNumber(logRequest.getOrigTrxNumber());
                }
            }
        }
        //serverVersion < 0.2.5
        if (serverVersion != null
            && VersionUtils.compareVersions(VersionUtils.beforeColon(serverVersion), VERSION_0_2_5) < 0) {
            if (request instanceof SaleRequest) {
                // If Token is null, then use TrxNumber
                SaleRequest saleRequest = (SaleRequest) request;
                if (StringUtils.isNullOrEmpty(saleRequest.getToken())) {
                    // Token is filled from trxNumber, which the first step may have just
                    // generated. If trxNumber is also empty, the token receives that empty or null
                    // value.
                    saleRequest.setToken(saleRequest.getTrxNumber());
                }
            } else if (request instanceof RefundRequest) {
                // If Token is null, then use TrxNumber
                RefundRequest refundRequest = (RefundRequest) request;
                // The token copy must come before the unconditional trxNumber = serverTrxId below,
                // which overwrites trxNumber even when serverTrxId is null or empty. Trace:
                // trxNumber "A", serverTrxId "S" and an empty token give token "A" and trxNumber
                // "S".
                if (StringUtils.isNullOrEmpty(refundRequest.getToken())) {
                    refundRequest.setToken(refundRequest.getTrxNumber());
                }
                // Refund: use ServerTrxId instead of TrxNumber
                refundRequest.setTrxNumber(refundRequest.getServerTrxId());
            } else if (request instanceof VoidRequest) {
                // If Token is null, then use TrxNumber
                VoidRequest voidRequest = (VoidRequest) request;
                // Same order rule as for Refund: the token copy comes before trxNumber is replaced
                // by serverTrxId, which may hold the origInvoiceNumber copied in the block above.
                if (StringUtils.isNullOrEmpty(voidRequest.getToken())) {
                    voidRequest.setToken(voidRequest.getTrxNumber());
                }
                // Void: use ServerTrxId instead of TrxNumber
                voidRequest.setTrxNumber(voidRequest.getServerTrxId());
            } else if (request instanceof BalanceRequest) {
                // If Token is null, then use TrxNumber
                BalanceRequest balanceRequest = (BalanceRequest) request;
                if (StringUtils.isNullOrEmpty(balanceRequest.getToken())) {
                    balanceRequest.setToken(balanceRequest.getTrxNumber());
                }
            } else if (request instanceof ReconciliationRequest) {
                // If Token is null, then use TrxNumber
                ReconciliationRequest reconciliationRequest = (ReconciliationRequest) request;
                if (StringUtils.isNullOrEmpty(reconciliationRequest.getToken())) {
                    reconciliationRequest.setToken(reconciliationRequest.getTrxNumber());
                }
            } else if (request instanceof PaymentRequest) {
                // If Token is null, then use TrxNumber
                PaymentRequest paymentRequest = (PaymentRequest) request;
                if (StringUtils.isNullOrEmpty(paymentRequest.getToken())) {
                    paymentRequest.setToken(paymentRequest.getTrxNumber());
                }
            }
        }

        // Runs for every server version, including null. It matters only for newer or null
        // versions, because the <= 0.2.5 block has already copied any non-empty origTrxNumber.
        if (request instanceof LogRequest) {
            //If TrxNumber is null then use orig_trx_number
            LogRequest logRequest = (LogRequest) request;
            if ( StringUtils.isNullOrEmpty(logRequest.getTrxNumber())
                && !StringUtils.isNullOrEmpty(logRequest.getOrigTrxNumber())) {
                logRequest.setTrxNumber(logRequest.getOrigTrxNumber());
            }
        }

        return request;
    }


    /**
     * Reverses the version-dependent moves of serialize on the same thresholds, without checking
     * for emptiness, so values are copied even when null. Round trip for a < 0.2.5 VoidRequest:
     * trxNumber "S" and token "A" become serverTrxId "S" and trxNumber "A".
     */
    public static Request deserialize(Request request, String serverVersion) {

        //serverVersion <= 0.2.5
        if (serverVersion != null
            && VersionUtils.compareVersions(VersionUtils.beforeColon(serverVersion), VERSION_0_2_5) <= 0) {
            if (request instanceof VoidRequest) {
                VoidRequest voidRequest = (VoidRequest) request;
                // For servers below 0.2.5 this reads serverTrxId before the next block overwrites
                // it from trxNumber, so origInvoiceNumber gets the earlier value.
                voidRequest.setOrigInvoiceNumber(voidRequest.getServerTrxId());
            } else if (request instanceof LogRequest) {
                LogRequest logRequest = (LogRequest) request;
                logRequest.setOrigTrxNumber(logRequest.getTrxNumber());
            }
        }
        //serverVersion < 0.2.5
        if (serverVersion != null
            && VersionUtils.compareVersions(VersionUtils.beforeColon(serverVersion), VERSION_0_2_5) < 0) {
            if (request instanceof SaleRequest) {
                SaleRequest saleRequest = (SaleRequest) request;
                // Sale, Balance, Reconciliation and Payment take trxNumber back from token;
                // serialize put the original trxNumber into token when the token was empty.
                saleRequest.setTrxNumber(saleRequest.getToken());

            } else if (request instanceof VoidRequest) {

                VoidRequest voidRequest = (VoidRequest) request;
                // serverTrxId must be saved from trxNumber before trxNumber is replaced by token;
                // swapping these two lines would lose the server id.
                voidRequest.setServerTrxId(voidRequest.getTrxNumber());
                voidRequest.setTrxNumber(voidRequest.getToken());

            } else if (request instanceof BalanceRequest) {
                BalanceRequest balanceRequest = (BalanceRequest) request;
                balanceRequest.setTrxNumber(balanceRequest.getToken());

            } else if (request instanceof RefundRequest) {
                RefundRequest refundRequest = (RefundRequest) request;
                refundRequest.setServerTrxId(refundRequest.getTrxNumber());
                refundRequest.setTrxNumber(refundRequest.getToken());

            } else if (request instanceof ReconciliationRequest) {
                ReconciliationRequest reconciliationRequest = (ReconciliationRequest) request;
                reconciliationRequest.setTrxNumber(reconciliationRequest.getToken());

            } else if (request instanceof PaymentRequest) {
                PaymentRequest paymentRequest = (PaymentRequest) request;
                paymentRequest.setTrxNumber(paymentRequest.getToken());

            }
        }

        return request;
    }
}
