/*
 * Card number, serial number and amount; the fields are public, so setters and direct assignment
 * both work, and amount defaults to zero.
 */
package com.mf.mpos.lefu;

public class CardInfo2
{
    public String cardNumber;
    public String serialNo;
    public long amount;

    public void setCardNumber(String cardNumber)
    {
        this.cardNumber = cardNumber;
    }

    public void setAmount(long amount)
    {
        this.amount = amount;
    }

    public void setSerialNo(String serialNo)
    {
        this.serialNo = serialNo;
    }
}
