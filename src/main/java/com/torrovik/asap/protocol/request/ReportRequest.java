package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * This class defines report request (operation code 102) fields and behavior.
 */
@Getter
@Setter
@ToString
public class ReportRequest extends Request
{
    /**
     * Fixed at 102. No constructor overrides it.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 102;

    @ASAPField(fieldCode = 26, isMandatory=false, format = Format.STR)
    private String trxNumber;

    /**
     * Primitive with no isMandatory=false flag. After the no-argument constructor it is 0 until it
     * is set, and it can never be absent.
     */
    @ASAPField(fieldCode = 65, format = Format.INT)
    private int commandMode;

    @ASAPField(fieldCode = 2000, isMandatory=false, format = Format.B64)
    private String debugData1;

    @ASAPField(fieldCode = 28, isMandatory=false, format = Format.STR)
    private String merchantId;

    /**
     * De-serialization constructor.
     */
    public ReportRequest() {}

    /**
     * Creates a new report request instance for the specified command mode.
     *
     * @param commandMode Report command mode.
     */
    public ReportRequest(int commandMode)
    {
        // Sets only commandMode and does not chain. trxNumber, debugData1 and merchantId keep
        // their null defaults.
        this.commandMode = commandMode;
    }

    /**
     * Creates a new report request instance for the specified command mode and transaction number.
     *
     * @param commandMode Report command mode.
     * @param trxNumber Transaction number.
     */
    public ReportRequest(int commandMode, String trxNumber)
    {
        // Chains to the four-argument constructor with null debug data and merchant id.
        this(commandMode, trxNumber, null, null);
    }

    /**
     * Creates a new report request instance for the specified command mode, transaction number, and debug data.
     *
     * @param commandMode Report command mode.
     * @param trxNumber Transaction number.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     */
    public ReportRequest(int commandMode, String trxNumber, String debugData1)
    {
        // Only merchantId is left null on this path.
        this(commandMode, trxNumber, debugData1, null);
    }

    /**
     * Creates a new report request instance for the specified command mode, transaction number, debug data and merchant id.
     *
     * @param commandMode Report command mode.
     * @param trxNumber Transaction number.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     * @param merchantId Optional merchant key, for multi-merchant environments.
     */
    public ReportRequest(int commandMode, String trxNumber, String debugData1, String merchantId)
    {
        this.commandMode = commandMode;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.merchantId = merchantId;
    }

    /** Returns a new instance of {@link ReportRequest} for the specified command mode. */
    public static ReportRequest getDefault(int commandMode)
    {
        // Equivalent to the single-argument constructor.
        return new ReportRequest(commandMode, null, null, null);
    }
}
