/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.sdk.common.dexprotector.protocol;

public class ThreatReport {
}
