/*
 * Event carrying one IdleMode value, given at construction and replaceable through the setter;
 * toString prints it as, for example, ContextSwitcherIdleModeEvent(idleMode=INTENT).
 */
package com.sdk.common.processing.events;

public class ContextSwitcherIdleModeEvent {

    public ContextSwitcherIdleModeEvent(IdleMode idleMode) {
        this.idleMode = idleMode;
    }

    private IdleMode idleMode;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ContextSwitcherIdleModeEvent");
        sb.append("(idleMode=");
        // Enum constants print by their names, and a null mode is written as the text null instead
        // of throwing.
        sb.append(this.getIdleMode());
        sb.append(")");
        return sb.toString();
    }
    public IdleMode getIdleMode() {
        return this.idleMode;
    }
    public void setIdleMode(final IdleMode idleMode) {
        this.idleMode = idleMode;
    }

    /**
     * Only these two constants exist.
     */
    public enum IdleMode{
        INTENT,
        NO_INTENT
    }
}
