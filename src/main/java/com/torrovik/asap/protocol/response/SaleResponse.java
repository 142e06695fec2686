/*
 * Holds the reply to a sale, with operation code 1: amount, currency, card read type and PAN, host
 * and device times, merchant and device ids, and optional authorisation, reference, server and
 * invoice details. The request-based constructor seeds only the values known from the request; the
 * rest are filled through the Lombok setters.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.SaleRequest;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SaleResponse extends Response {
    /**
     * Declaration order does not follow field codes; for example 16, 13 and 14 come after 28.
     */
    @ASAPField(fieldCode = 0, format = Format.INT) private long amount;
    @ASAPField(fieldCode = 4, format = Format.INT) private int currency;
    @ASAPField(fieldCode = 6, format = Format.STR) private String hostDateTime;
    @ASAPField(fieldCode = 8, format = Format.INT) private int readType;
    @ASAPField(fieldCode = 10, format = Format.STR) private String pan;
    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false) private String uniqTrxNumber;
    @ASAPField(fieldCode = 27, format = Format.STR) private String extDeviceId;
    @ASAPField(fieldCode = 28, format = Format.STR) private String merchantId;
    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false) private String token;
    @ASAPField(fieldCode = 13, format = Format.STR, isMandatory = false) private String authCode;
    @ASAPField(fieldCode = 14, format = Format.STR, isMandatory = false) private String refNumber;
    @ASAPField(fieldCode = 21, format = Format.STR, isMandatory = false) private String extDeviceDateTime;
    @ASAPField(fieldCode = 90, format = Format.B64, isMandatory = false) private String printData;
    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false) private String debugData1;
    @ASAPField(fieldCode = 23, format = Format.STR, isMandatory = false) private String serverTrxId;
    @ASAPField(fieldCode = 31, format = Format.STR, isMandatory = false) private String acquiringBank;
    @ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false) private String invoiceNumber;

    public SaleResponse() {
        super(1);
    }

    /**
     * Copies amount, currency, token and the request's transaction number into uniqTrxNumber; with
     * a null request all stay at 0 or null, and hostDateTime, pan, merchantId and the other fields
     * are untouched either way.
     */
    public SaleResponse(SaleRequest request) {
        super(1);

        if (request == null) {
            return;
        }

        this.amount = request.getAmount();
        this.currency = request.getCurrency();
        this.token = request.getToken();
        this.uniqTrxNumber = request.getTrxNumber();
    }
}
