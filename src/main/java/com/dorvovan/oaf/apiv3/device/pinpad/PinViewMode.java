package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * <p><strong>Description:</strong></p>
 * <p>PIN view mode enumeration</p>
 * */
public enum PinViewMode
{
    /**
     * Default view
     * */
    DEFAULT,
    /**
     * View 1
     * */
    VIEW_1,
    /**
     * View 2
     * */
    VIEW_2,
    /**
     * View 3
     * */
    VIEW_3,
    /**
     * View 4
     * */
    VIEW_4;
}
