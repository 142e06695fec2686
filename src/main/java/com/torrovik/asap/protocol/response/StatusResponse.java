/*
 * Reply to a status request, with operation code 31, carrying only optional Base64 print and debug
 * data beside the shared fields from Response.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class StatusResponse extends Response {
    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false) private String debugData1;
    @ASAPField(fieldCode = 90, format = Format.B64, isMandatory = false) private String printData;

    public StatusResponse() {
        super(31);
    }
}
