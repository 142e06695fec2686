package com.sdk.common.messages.terminal;

// Marker interface; declares no members.
public interface FlowCommandMarker {
}
