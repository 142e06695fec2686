/*
 * Maps a two-character command code to a TerminalCommand, matching case-insensitively and falling
 * back to CMD_EMPTY.
 */
package app.cashbox.command

/**
 * The receiver is uppercased before matching, so "5b" becomes "5B" and yields CMD_ABORT_OPER,
 * while an unlisted code such as "FF" gives CMD_EMPTY.
 */
fun String.parseCommand(): TerminalCommand = when (this.uppercase()) {
    "EA", "ea" -> TerminalCommand.CMD_EMV_CONFIG
    "EF", "ef" -> TerminalCommand.CMD_CARD_TEST
    "A0", "a0" -> TerminalCommand.CMD_MASTERCALL
    "C0", "c0" -> TerminalCommand.CMD_RUNSCREEN
    "A5", "a5" -> TerminalCommand.CMD_EMV_CONF_GET
    "50" -> TerminalCommand.CMD_GETREADY
    "5B" -> TerminalCommand.CMD_ABORT_OPER
    "6D", "6d" -> TerminalCommand.CMD_PILOT_TRX
    "A8" -> TerminalCommand.CMD_MASTERCALL_COMPL
    "A6" -> TerminalCommand.CMD_PILOT_STATUS
    "15" -> TerminalCommand.CMD_SETCONST
    "00" -> TerminalCommand.CMD_EMPTY
    else -> TerminalCommand.CMD_EMPTY
}
