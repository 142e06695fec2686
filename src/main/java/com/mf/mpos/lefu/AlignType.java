/*
 * Alignment choices for printing, used by PrintParams.align: middle, left or right.
 */
package com.mf.mpos.lefu;

public enum AlignType
{
    MID, LEFT, RIGHT;

    private AlignType()
    {
    }
}
