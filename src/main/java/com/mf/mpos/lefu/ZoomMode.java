/*
 * Print zoom levels used by PrintParams.zoom: NORMAL, ZOME2X2 and ZOME3X3.
 */
package com.mf.mpos.lefu;

public enum ZoomMode
{
    NORMAL, ZOME2X2, ZOME3X3;

    private ZoomMode()
    {
    }
}
