package commands;

/**
 * Enum representing the MDC command codes.
 */
public enum MdcCode {
    MDC_NULL(0x00),
    MDC_PRINTER(0x03),
    MDC_RTCLOCK(0x05),
    MDC_LAN(0x19),
    MDC_PINGINFO(0x27),
    MDC_NOTIFY_REBOOT(0x29),
    MDC_TIMER(0x2D);

    /**
     * The codes are sparse, so use getValue rather than ordinal() for the numeric code.
     */
    private final int value;

    MdcCode(int value) {
        this.value = value;
    }

    /** @return numeric value of the MDC code */
    public final int getValue() { return value; }
}
