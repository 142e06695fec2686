package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * This class defines get log request (operation code 101) fields and behavior.
 */
@Getter
@Setter
@ToString
public class LogRequest extends Request
{
    /**
     * Fixed at 101. No constructor overrides it.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 101;

    @ASAPField(fieldCode = 26, isMandatory=false, format = Format.STR)
    private String trxNumber;

    @ASAPField(fieldCode = 2000, isMandatory=false, format = Format.B64)
    private String debugData1;

    @ASAPField(fieldCode = 28, isMandatory=false, format = Format.STR)
    private String merchantId;

    /**
     * Uses field code 29, the same code RefundRequest uses for its origTrxNumber.
     */
    @ASAPField(fieldCode = 29, isMandatory=false, format = Format.STR)
    private String origTrxNumber;

    /**
     * De-serialization constructor
     */
    public LogRequest()
    {
    }

    /**
     * Creates a new instance for the specified original transaction number.
     *
     * @param origTrxNumber Original transaction number.
     */
    public LogRequest(String origTrxNumber)
    {
        // Chains down to the three-argument constructor with null debug data and merchant id.
        this(origTrxNumber, null, null);
    }

    /**
     * Creates a new instance for the specified original transaction number and debug data.
     *
     * @param origTrxNumber Original transaction number.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     */
    public LogRequest(String origTrxNumber, String debugData1)
    {
        this(origTrxNumber, debugData1, null);
    }

    /**
     * Creates a new instance for the specified original transaction number, debug data, and merchant ID.
     *
     * @param origTrxNumber Original transaction number.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     * @param merchantId Optional merchant key, for multi-merchant environments.
     */
    public LogRequest(String origTrxNumber, String debugData1, String merchantId)
    {
        // No constructor sets trxNumber, so it stays null unless the setter or deserialization
        // fills it.
        this.origTrxNumber = origTrxNumber;
        this.debugData1 = debugData1;
        this.merchantId = merchantId;
    }

    /** Returns a new instance for the specified original transaction number. */
    public static LogRequest getDefault(String origTrxNumber)
    {
        // Equivalent to the one-argument constructor.
        return new LogRequest(origTrxNumber, null, null);
    }
}
