/*
 * Pairs each terminal command with a two-character uppercase hex code, kept as a String.
 */
package app.cashbox.command;

import org.jetbrains.annotations.NotNull;

public enum TerminalCommand {
    CMD_EMPTY("00"),
    CMD_PILOT_TRX("6D"),
    CMD_MASTERCALL("A0"),
    CMD_GETREADY("50"),
    CMD_CARD_TEST("EF"),
    CMD_EMV_CONF_GET("A5"),
    CMD_EMV_CONFIG("EA"),
    CMD_SETCONST("15"),
    CMD_RUNSCREEN("C0"),
    CMD_MASTERCALL_COMPL("A8"),
    CMD_ABORT_OPER("5B"),
    CMD_PILOT_STATUS("A6");

    @NotNull
    private final String code;

    TerminalCommand(String code) {
        this.code = code;
    }

    /**
     * Returns the code text unparsed, for example "6D" for CMD_PILOT_TRX. A caller needing a byte
     * must convert it itself.
     */
    @NotNull
    public final String getCode() {return this.code;}
}
