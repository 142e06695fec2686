package com.dorvovan.oaf.apiv3.device.printer;

/**
 *
 * <p>Description : Printer gray level enumerations.</p>
 *
 */
public enum GrayLevel {
    /** Gray level 0. */
    LEVEL_0,
    /** Gray level 1. */
    LEVEL_1,
    /** Gray level 2. */
    LEVEL_2,
    /** Gray level 3. */
    LEVEL_3,
    /** Gray level 4. */
    LEVEL_4
}
