/*
 * Event carrying one running flag, set by the constructor and changeable later through the setter;
 * toString renders it as ContextSwitcherChangeProcessorStateEvent(isRunning=true) or with false.
 */
package com.sdk.common.processing.events;

public class ContextSwitcherChangeProcessorStateEvent {

    public ContextSwitcherChangeProcessorStateEvent(boolean isRunning) {
        this.running = isRunning;
    }

    private boolean running;
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ContextSwitcherChangeProcessorStateEvent");
        sb.append("(isRunning=");
        // Reads through the getter rather than the field, so the printed value always matches what
        // getRunning reports.
        sb.append(this.getRunning());
        sb.append(")");
        return sb.toString();
    }
    public boolean getRunning() {
        return this.running;
    }
    public void setRunning(final boolean isRunning) {
        this.running = isRunning;
    }
}
