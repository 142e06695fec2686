/*
 * Adapts response objects to a client protocol version and to older server versions. serialize
 * Base64-codes print data when version is "2.1" or empty, then shuffles uniqTrxNumber, token,
 * invoiceNumber and serverTrxId, once for servers at or below 0.2.5 and again for servers below
 * it. deserialize decodes print data and shuffles the ids in the other direction, also reading
 * refNumber. Both change the given response in place and return it. A null version skips the print
 * data step, and a null serverVersion skips the id steps.
 */
package com.torrovik.asap.protocol;

import android.util.Base64;

import com.torrovik.asap.protocol.response.BalanceResponse;
import com.torrovik.asap.protocol.response.LogResponse;
import com.torrovik.asap.protocol.response.PaymentResponse;
import com.torrovik.asap.protocol.response.ReconciliationResponse;
import com.torrovik.asap.protocol.response.RefundResponse;
import com.torrovik.asap.protocol.response.ReportResponse;
import com.torrovik.asap.protocol.response.Response;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.protocol.response.VoidResponse;
import com.torrovik.asap.utils.VersionUtils;

import java.nio.charset.StandardCharsets;

public class ReformatResponseFields {

    public static String VERSION_2_0 = "2.0";
    public static String VERSION_2_1 = "2.1";
    /**
     * Same threshold as in ReformatRequestFields, compared against the part of serverVersion
     * returned by VersionUtils.beforeColon.
     */
    public static String VERSION_0_2_5 = "0.2.5";

    /**
     * PaymentResponse is not in the print data branch, so its print data is left as is. The id
     * steps run in order, and the < 0.2.5 block reads values the <= 0.2.5 block has just written.
     */
    public static Response serialize(Response response, String version, String serverVersion) {

        // An empty version string is treated like "2.1"; "2.0" or any other value leaves print
        // data untouched.
        if (version != null && (version.equals(VERSION_2_1) || version.isEmpty())) {
            if (response instanceof SaleResponse) {
                // Sale
                SaleResponse saleResponse = (SaleResponse) response;
                saleResponse.setPrintData(serializePrintData_2_1(saleResponse.getPrintData()));

            } else if (response instanceof RefundResponse) {
                // Refund
                RefundResponse refundResponse = (RefundResponse) response;
                refundResponse.setPrintData(serializePrintData_2_1(refundResponse.getPrintData()));

            } else if (response instanceof VoidResponse) {
                // Void
                VoidResponse voidResponse = (VoidResponse) response;
                voidResponse.setPrintData(serializePrintData_2_1(voidResponse.getPrintData()));

            } else if (response instanceof ReportResponse) {
                // ReportResponse
                ReportResponse reportResponse = (ReportResponse) response;
                reportResponse.setPrintData(serializePrintData_2_1(reportResponse.getPrintData()));

            } else if (response instanceof ReconciliationResponse) {
                //ReconciliationResponse
                ReconciliationResponse reconciliationResponse = (ReconciliationResponse) response;
                reconciliationResponse.setPrintData(serializePrintData_2_1(reconciliationResponse.getPrintData()));

            } else if (response instanceof LogResponse) {
                LogResponse logResponse = (LogResponse) response;
                logResponse.setPrintData(serializePrintData_2_1(logResponse.getPrintData()));

            } else if (response instanceof BalanceResponse) {
                // Balance
                BalanceResponse balanceResponse = (BalanceResponse) response;
                balanceResponse.setPrintData(serializePrintData_2_1(balanceResponse.getPrintData()));
            }
        }
        //serverVersion <= 0.2.5
        if (serverVersion != null
            && VersionUtils.compareVersions(VersionUtils.beforeColon(serverVersion), VERSION_0_2_5) <= 0) {
            // Example: "0.2.5" runs only this block, "0.2.4" runs this block and the next, and
            // "0.3.0" runs neither.
            if (response instanceof SaleResponse) {
                SaleResponse saleResponse = (SaleResponse) response;
                // Order matters: token takes the old uniqTrxNumber before uniqTrxNumber is
                // overwritten with invoiceNumber.
                saleResponse.setToken(saleResponse.getUniqTrxNumber());
                saleResponse.setUniqTrxNumber(saleResponse.getInvoiceNumber());
                saleResponse.setServerTrxId(saleResponse.getInvoiceNumber());
            } else if (response instanceof VoidResponse) {
                VoidResponse voidResponse = (VoidResponse) response;
                voidResponse.setToken(voidResponse.getUniqTrxNumber());
                voidResponse.setUniqTrxNumber(voidResponse.getInvoiceNumber());
                voidResponse.setServerTrxId(voidResponse.getInvoiceNumber());
            } else if (response instanceof BalanceResponse) {
                BalanceResponse balanceResponse = (BalanceResponse) response;
                // Balance only gets a token and keeps its uniqTrxNumber; ReconciliationResponse
                // has no branch in this block.
                balanceResponse.setToken(balanceResponse.getUniqTrxNumber());
            } else if (response instanceof RefundResponse) {
                RefundResponse refundResponse = (RefundResponse) response;
                refundResponse.setToken(refundResponse.getUniqTrxNumber());
                refundResponse.setUniqTrxNumber(refundResponse.getInvoiceNumber());
                refundResponse.setServerTrxId(refundResponse.getInvoiceNumber());
            } else if (response instanceof PaymentResponse) {
                PaymentResponse paymentResponse = (PaymentResponse) response;
                paymentResponse.setToken(paymentResponse.getUniqTrxNumber());
                paymentResponse.setUniqTrxNumber(paymentResponse.getInvoiceNumber());
                paymentResponse.setServerTrxId(paymentResponse.getInvoiceNumber());
            } else if (response instanceof LogResponse) {
                LogResponse logResponse = (LogResponse) response;
                // Log gets no token here; its uniqTrxNumber and serverTrxId both take
                // invoiceNumber.
                logResponse.setUniqTrxNumber(logResponse.getInvoiceNumber());
                logResponse.setServerTrxId(logResponse.getInvoiceNumber());
            }
        }
        //serverVersion < 0.2.5
        if (serverVersion != null
            && VersionUtils.compareVersions(VersionUtils.beforeColon(serverVersion), VERSION_0_2_5) < 0) {

            // Trace for server "0.2.4" with uniqTrxNumber "U" and invoiceNumber "I": the block
            // above gives token "U", uniqTrxNumber "I" and serverTrxId "I"; here token becomes "I"
            // and uniqTrxNumber stays "I".
            if (response instanceof SaleResponse) {
                SaleResponse saleResponse = (SaleResponse) response;
                saleResponse.setToken(saleResponse.getUniqTrxNumber());
                saleResponse.setUniqTrxNumber(saleResponse.getServerTrxId());
            } else if (response instanceof RefundResponse) {
                RefundResponse refundResponse = (RefundResponse) response;
                refundResponse.setToken(refundResponse.getUniqTrxNumber());
                refundResponse.setUniqTrxNumber(refundResponse.getServerTrxId());
            } else if (response instanceof VoidResponse) {
                VoidResponse voidResponse = (VoidResponse) response;
                // Void matches Sale and Refund; no other response type is changed for < 0.2.5
                // servers in serialize.
                voidResponse.setToken( voidResponse.getUniqTrxNumber() );
                voidResponse.setUniqTrxNumber( voidResponse.getServerTrxId() );
            }
        }

        return response;
    }

    /**
     * Decodes print data for version "2.1" or empty, then maps ids back. Unlike serialize, it also
     * reads refNumber, handles ReconciliationResponse among the ids, and copies values without
     * null checks.
     */
    public static Response deserialize(Response response, String version, String serverVersion) {

        if (version != null && (version.equals(VERSION_2_1) || version.isEmpty())) {
            if (response instanceof SaleResponse) {
                // Sale
                SaleResponse saleResponse = (SaleResponse) response;
                // If the print data cannot be decoded, the exception from Base64.decode ends
                // deserialize before any id step runs.
                saleResponse.setPrintData(deserializePrintData_2_1(saleResponse.getPrintData()));

            } else if (response instanceof RefundResponse) {
                // Refund
                RefundResponse refundResponse = (RefundResponse) response;
                refundResponse.setPrintData(deserializePrintData_2_1(refundResponse.getPrintData()));

            } else if (response instanceof VoidResponse) {
                // Void
                VoidResponse voidResponse = (VoidResponse) response;
                voidResponse.setPrintData(deserializePrintData_2_1(voidResponse.getPrintData()));

            } else if (response instanceof ReportResponse) {
                // ReportResponse
                ReportResponse reportResponse = (ReportResponse) response;
                reportResponse.setPrintData(deserializePrintData_2_1(reportResponse.getPrintData()));

            } else if (response instanceof ReconciliationResponse) {
                //ReconciliationResponse
                ReconciliationResponse reconciliationResponse = (ReconciliationResponse) response;
                reconciliationResponse.setPrintData(deserializePrintData_2_1(reconciliationResponse.getPrintData()));

            } else if (response instanceof LogResponse) {
                LogResponse logResponse = (LogResponse) response;
                logResponse.setPrintData(deserializePrintData_2_1(logResponse.getPrintData()));

            } else if (response instanceof BalanceResponse) {
                // Balance
                BalanceResponse balanceResponse = (BalanceResponse) response;
                balanceResponse.setPrintData(deserializePrintData_2_1(balanceResponse.getPrintData()));
            }
        }
        //serverVersion <= 0.2.5
        if (serverVersion != null
            && VersionUtils.compareVersions(VersionUtils.beforeColon(serverVersion), VERSION_0_2_5) <= 0) {
            if (response instanceof SaleResponse) {
                SaleResponse saleResponse = (SaleResponse) response;
                // invoiceNumber must capture uniqTrxNumber before uniqTrxNumber is replaced by
                // token. serverTrxId comes from refNumber, not from any id set in serialize.
                saleResponse.setInvoiceNumber(saleResponse.getUniqTrxNumber());
                saleResponse.setServerTrxId(saleResponse.getRefNumber());
                saleResponse.setUniqTrxNumber(saleResponse.getToken());

            } else if (response instanceof VoidResponse) {
                VoidResponse voidResponse = (VoidResponse) response;
                voidResponse.setInvoiceNumber(voidResponse.getUniqTrxNumber());
                voidResponse.setServerTrxId(voidResponse.getRefNumber());
                voidResponse.setUniqTrxNumber(voidResponse.getToken());

            } else if (response instanceof BalanceResponse) {
                BalanceResponse balanceResponse = (BalanceResponse) response;
                // Balance and Reconciliation only restore uniqTrxNumber from token.
                balanceResponse.setUniqTrxNumber(balanceResponse.getToken());

            } else if (response instanceof RefundResponse) {
                RefundResponse refundResponse = (RefundResponse) response;
                refundResponse.setInvoiceNumber(refundResponse.getUniqTrxNumber());
                refundResponse.setServerTrxId(refundResponse.getRefNumber());
                refundResponse.setUniqTrxNumber(refundResponse.getToken());

            } else if (response instanceof ReconciliationResponse) {
                ReconciliationResponse reconciliationResponse = (ReconciliationResponse) response;
                reconciliationResponse.setUniqTrxNumber(reconciliationResponse.getToken());

            } else if (response instanceof PaymentResponse) {
                PaymentResponse paymentResponse = (PaymentResponse) response;
                // Payment follows Sale, Void and Refund here, even though the print data step
                // above skips it.
                paymentResponse.setInvoiceNumber(paymentResponse.getUniqTrxNumber());
                paymentResponse.setServerTrxId(paymentResponse.getRefNumber());
                paymentResponse.setUniqTrxNumber(paymentResponse.getToken());

            } else if (response instanceof LogResponse) {
                LogResponse logResponse = (LogResponse) response;
                logResponse.setInvoiceNumber(logResponse.getUniqTrxNumber());
                // Log keeps its uniqTrxNumber; no token is read for it.
                logResponse.setServerTrxId(logResponse.getRefNumber());
            }
        }
        //serverVersion < 0.2.5
        if (serverVersion != null
            && VersionUtils.compareVersions(VersionUtils.beforeColon(serverVersion), VERSION_0_2_5) < 0) {

            if (response instanceof SaleResponse) {
                SaleResponse saleResponse = (SaleResponse) response;
                // This runs after the block above, so serverTrxId ends up as the token. With
                // uniqTrxNumber "U", token "T" and refNumber "R" on server "0.2.4", the result is
                // invoiceNumber "U", uniqTrxNumber "T" and serverTrxId "T".
                saleResponse.setServerTrxId(saleResponse.getUniqTrxNumber());

            } else if (response instanceof RefundResponse) {
                RefundResponse refundResponse = (RefundResponse) response;
                refundResponse.setServerTrxId(refundResponse.getUniqTrxNumber());

            } else if (response instanceof VoidResponse) {
                VoidResponse voidResponse = (VoidResponse) response;
                voidResponse.setServerTrxId( voidResponse.getUniqTrxNumber() );
            }
        }

        return response;
    }

    /**
     * Null or empty input yields null, while deserializePrintData_2_1 yields an empty string, so
     * empty print data goes to null and comes back as "". For wrapper versions other than the two
     * Field-V1 values, the text is UTF-8 encoded and Base64-coded with line wrapping: "AB" becomes
     * "QUI=\n".
     */
    private static String serializePrintData_2_1(String printData) {
        if (printData == null || printData.isEmpty()) {
            return null;
        }

        // Wrapper.getVersion() is global state, so the same print data is coded differently
        // depending on which wrapper version is active when this runs.
        if (Wrapper.getVersion().equals(API.VERSION_SYNC_FIELD_V1) ||
            Wrapper.getVersion().equals(API.VERSION_ASNC_FIELD_V1)) {
            return printData;
        }

        return Base64.encodeToString( printData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT );
    }

    private static String deserializePrintData_2_1(String printData) {
        if (printData == null || printData.isEmpty()) {
            return "";
        }

        // Field-V1 wrapper versions receive the text as is. Others are decoded; Base64.decode throws
        // IllegalArgumentException on input it cannot decode.
        if (Wrapper.getVersion().equals(API.VERSION_SYNC_FIELD_V1) ||
            Wrapper.getVersion().equals(API.VERSION_ASNC_FIELD_V1)) {
            return printData;
        }
        // Decodes with the same DEFAULT flag used in serializePrintData_2_1 and reads the bytes as
        // UTF-8, so "QUI=\n" gives back "AB".
        return new String( Base64.decode( printData, Base64.DEFAULT ), StandardCharsets.UTF_8 );
    }
}
