/*
 * Event with no fields; its type alone carries the meaning, and toString always yields
 * ContextSwitcherGoNextEvent().
 */
package com.sdk.common.processing.events;

public class ContextSwitcherGoNextEvent {
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ContextSwitcherGoNextEvent");
        sb.append("()");
        return sb.toString();
    }
}
