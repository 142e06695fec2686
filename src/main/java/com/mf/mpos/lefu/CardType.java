/*
 * Three card kinds, MAGNETIC_CARD, IC_CARD and RF_CARD, passed by CardTypeListener.onCardType.
 */
package com.mf.mpos.lefu;

public enum CardType
{
    MAGNETIC_CARD, IC_CARD, RF_CARD;

    private CardType() { }
}
