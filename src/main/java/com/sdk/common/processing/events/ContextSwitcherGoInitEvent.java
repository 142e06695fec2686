/*
 * Event with no fields; its type alone carries the meaning, and toString always yields
 * ContextSwitcherGoInitEvent().
 */
package com.sdk.common.processing.events;

public class ContextSwitcherGoInitEvent {
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ContextSwitcherGoInitEvent");
        sb.append("()");
        return sb.toString();
    }
}
