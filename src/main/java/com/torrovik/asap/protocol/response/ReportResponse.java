/*
 * Holds the reply to a report request, with operation code 102, a command mode, an optional
 * transaction number and optional Base64 print and debug data, each tagged with its field code and
 * format.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.ReportRequest;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ReportResponse extends Response {
    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false) private String uniqTrxNumber;
    @ASAPField(fieldCode = 65, format = Format.INT) private int commandMode;
    @ASAPField(fieldCode = 90, format = Format.B64, isMandatory = false) private String printData;
    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false) private String debugData1;

    public ReportResponse() {
        super(102);
    }

    /**
     * Echoes the request's command mode and transaction number; a null request leaves commandMode
     * at 0 and uniqTrxNumber null.
     */
    public ReportResponse(ReportRequest request) {
        super(102);

        if (request == null) {
            return;
        }

        this.commandMode = request.getCommandMode();
        this.uniqTrxNumber = request.getTrxNumber();
    }
}
