package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import lombok.Getter;
import lombok.ToString;

/**
 * This class defines status request (operation code 31) fields and behavior.
 */
@Getter
@ToString
public class StatusRequest extends Request
{
    /**
     * Without Setter this stays 31 for every instance. StatusRequest has no other fields.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 31;
}
