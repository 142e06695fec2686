/*
 * Holds the reply to a void, with operation code 4; it mirrors the sale reply but drops the read
 * type, PAN, host time and authorisation code, and adds origTrxNumber under field code 29.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.VoidRequest;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class VoidResponse extends Response {
    /**
     * Amount is a long, wider than the int currency code.
     */
    @ASAPField(fieldCode = 0, format = Format.INT) private long amount;
    @ASAPField(fieldCode = 4, format = Format.INT) private int currency;
    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false) private String uniqTrxNumber;
    @ASAPField(fieldCode = 27, format = Format.STR) private String extDeviceId;
    @ASAPField(fieldCode = 28, format = Format.STR) private String merchantId;
    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false) private String token;
    @ASAPField(fieldCode = 14, format = Format.STR, isMandatory = false) private String refNumber;
    @ASAPField(fieldCode = 21, format = Format.STR, isMandatory = false) private String extDeviceDateTime;
    @ASAPField(fieldCode = 90, format = Format.B64, isMandatory = false) private String printData;
    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false) private String debugData1;
    @ASAPField(fieldCode = 23, format = Format.STR, isMandatory = false) private String serverTrxId;
    /**
     * Not set by either constructor; stays null unless assigned through its setter.
     */
    @ASAPField(fieldCode = 29, format = Format.STR, isMandatory = false) private String origTrxNumber;
    @ASAPField(fieldCode = 31, format = Format.STR, isMandatory = false) private String acquiringBank;
    @ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false) private String invoiceNumber;

    public VoidResponse() {
        super(4);
    }

    /**
     * Copies amount, currency, token and the request's transaction number into uniqTrxNumber; a
     * null request returns early, leaving amount and currency 0 and strings null, while merchant,
     * device and reference fields are always left for the caller.
     */
    public VoidResponse(VoidRequest request) {
        super(4);

        if (request == null) {
            return;
        }

        this.amount = request.getAmount();
        this.currency = request.getCurrency();
        this.token = request.getToken();
        this.uniqTrxNumber = request.getTrxNumber();
    }
}
