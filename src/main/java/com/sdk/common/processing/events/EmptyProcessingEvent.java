/*
 * Marker event with no state; toString is Object's default.
 */
package com.sdk.common.processing.events;

public class EmptyProcessingEvent {
}
