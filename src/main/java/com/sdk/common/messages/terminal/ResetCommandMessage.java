/*
 * A reset command message with no fields of its own; its copy carries four inherited fields.
 */
package com.sdk.common.messages.terminal;

public class ResetCommandMessage extends TerminalMessage {
    public ResetCommandMessage() { }

    /**
     * Does not call the base copy constructor; it copies commandId, errorCode, MAC and terminalSN
     * itself, and a null source gives an empty message.
     */
    public ResetCommandMessage(ResetCommandMessage resetMessage) {
        if (resetMessage == null) {
            return;
        }
        this.commandId = resetMessage.commandId;
        this.errorCode = resetMessage.errorCode;
        this.MAC = resetMessage.MAC;
        this.terminalSN = resetMessage.terminalSN;
    }

    @Override
    public TerminalMessage copy() {
        return new ResetCommandMessage(this);
    }
}
