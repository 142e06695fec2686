/*
 * Holds a running total for one currency: how many transactions there were and their summed
 * amount, both stored as strings. Room keeps one row per CURR primary key, and Gson uses the same
 * names as JSON keys.
 */
package com.sdk.common.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class CurrencyTotals {
    @PrimaryKey
    @NonNull
    @Expose
    @SerializedName("CURR")
    @ColumnInfo(name = "CURR")
    private String currency;

    @Expose
    @SerializedName("COUNT")
    @ColumnInfo(name = "COUNT")
    private String count;

    @Expose
    @SerializedName("AMOUNT")
    @ColumnInfo(name = "AMOUNT")
    private String amount;

    public CurrencyTotals(String currency, String count, String amount){
        this.currency = currency;
        this.count = count;
        this.amount = amount;
    }

    public CurrencyTotals(CurrencyTotals currencyTotals){
        this.currency = currencyTotals.currency;
        this.count = currencyTotals.count;
        this.amount = currencyTotals.amount;
    }

    /**
     * Parses the previous count as an int and the amount as a long, then adds one to the count and
     * the given amount to the total: count "2" and amount "1500" plus "250" gives "3" and "1750".
     * Non-numeric or null strings throw NumberFormatException.
     */
    public CurrencyTotals(String amount, CurrencyTotals currencyTotals){
        int newCount = Integer.parseInt(currencyTotals.getCount()) + 1;
        long newAmount = Long.parseLong(currencyTotals.getAmount()) + Long.parseLong(amount);

        this.currency = currencyTotals.getCurrency();
        this.count = String.valueOf(newCount);
        this.amount = String.valueOf(newAmount);
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
