/*
 * Declares a member-less marker annotation, itself tagged with PlatformCompatible.
 */
package compat;

@PlatformCompatible
public @interface CompatibleMarker {}
