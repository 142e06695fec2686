/*
 * Card input choices: magnetic, IC, or both combined in MAGNETIC_IC_CARD.
 */
package com.mf.mpos.lefu;

public enum SwipeType
{
    MAGNETIC_CARD, IC_CARD, MAGNETIC_IC_CARD;

    private SwipeType()
    {
    }
}
