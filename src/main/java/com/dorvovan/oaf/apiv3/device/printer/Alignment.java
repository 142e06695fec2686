package com.dorvovan.oaf.apiv3.device.printer;

/**
 * <p><strong>Description:</strong></p>
 * <p>Align</p>
 * */
public enum Alignment
{
    /**
     * Left Align
     * */
    LEFT,
    /**
     * Right Align
     * */
    RIGHT,
    /**
     *  Center Align
     * */
    CENTER
}
