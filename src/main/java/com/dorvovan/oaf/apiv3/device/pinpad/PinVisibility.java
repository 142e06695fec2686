package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * <p><strong>Description:</strong></p>
 * <p>PIN visibility enumeration</p>
 * */
public enum PinVisibility
{
    /**
     * PIN is invisible
     * */
    INVISIBLE,
    /**
     * PIN is visible
     * */
    VISIBLE;
}
