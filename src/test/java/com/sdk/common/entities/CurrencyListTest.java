package com.sdk.common.entities;

import static org.junit.Assert.assertEquals;

import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.HexUtil;

import org.junit.Test;

public class CurrencyListTest {

    /**
     * Each constructed entry of the list is a currency: code (5F2A), CP866 title (DF05) and
     * exponent (5F36), matched by the upper-case hex of their tags.
     */
    @Test
    public void currenciesAreReadFromTheirTags() {
        Currency[] currencies = Currency.parseAll(new BerTlvParser().parse(HexUtil.parseHex(
                "E10F5F2A020980DF05035541485F360102" + "E10B5F2A020840DF0503555344")));

        assertEquals(2, currencies.length);
        assertEquals("0980", currencies[0].getCode());
        assertEquals("UAH", currencies[0].getTitle());
        assertEquals(2, currencies[0].getExponent());
        assertEquals("0840", currencies[1].getCode());
        assertEquals("USD", currencies[1].getTitle());
        assertEquals(0, currencies[1].getExponent());
    }
}
