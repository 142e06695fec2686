/*
 * Two work modes, duplex and master-slave; ordinal values follow declaration order.
 */
package com.mf.mpos.lefu;

public enum WorkMode
{
    MODE_DUPLEX, 
    MODE_MASTERSLAVE;

    private WorkMode() { }
}
