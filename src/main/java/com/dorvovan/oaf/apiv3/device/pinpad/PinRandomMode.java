package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * <p><strong>Description:</strong></p>
 * <p>PinPad random mode enumeration</p>
 * */
public enum PinRandomMode
{
    /**
     * Random PIN pad
     * */
    RANDOM,
    /**
     * Fixed PIN pad
     * */
    FIXED
}
