package commands;

/**
 * Enum for memory card commands.
 */
public enum MemoryCardCommand {
    MMCMD_OPEN(0x01),
    MMCMD_READ(0x02),
    MMCMD_WRITE(0x03),
    MMCMD_CLOSE(0x04);

    /**
     * The codes start at 1, so getValue is always ordinal() plus one.
     */
    private final int value;

    MemoryCardCommand(int value) { this.value = value; }

    /** @return numeric value of the memory card command */
    public final int getValue() { return value; }
}
