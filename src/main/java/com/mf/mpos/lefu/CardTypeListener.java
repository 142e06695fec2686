/*
 * Receives a CardType value, or an error code and message through onError.
 */
package com.mf.mpos.lefu;

public abstract interface CardTypeListener extends ErrorListener
{
    public abstract void onCardType(CardType paramCardType);
}
