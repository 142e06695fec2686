/*
 * Selects RfSlot's reader path: INNER uses built-in RF calls, OUTER the serial ComCardReader.
 */
package com.dorvovan.oaf.apiv3.device.reader;

public enum AntennaLocation {
    INNER, OUTER
}
