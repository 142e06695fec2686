/*
 * Models a currency by code, title and exponent, and builds arrays of them from BER-TLV data:
 * parseAll walks the top-level TLVs, turns each constructed one into a Currency by reading three
 * known child tags, and skips every primitive one.
 */
package com.sdk.common.entities;

import app.util.codec.ByteUtils2;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvs;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Currency {

    private String code;
    private String title;
    private int exponent;

    private final static String SEPARATOR = ";";

    // Code | Title | Exponent
    public static Currency[] parseAll(BerTlvs tlvs) {
        // A null input yields an empty array rather than null, so callers can iterate without a
        // check.
        if (tlvs == null) {
            return new Currency[0];
        }
        ArrayList<Currency> result = new ArrayList<>();
        List<BerTlv> list = tlvs.getList();
        for (int i = 0; i < list.size(); i++) {
            BerTlv berTlv = list.get(i);
            // Primitive top-level TLVs are skipped; only constructed ones carry the child tags
            // read below.
            if (berTlv.isConstructed()) {
                Currency currency = new Currency();
                for (int j = 0; j < berTlv.getValues().size(); j++) {
                    BerTlv entry = berTlv.getValues().get(j);
                    // Tags are compared as hex strings against uppercase cases; an unknown tag is
                    // ignored, and a repeated tag overwrites the earlier value.
                    switch (ByteUtils2.toHex(entry.getTag().bytes)) {
                        case "5F2A":
                            currency.setCode(entry.getHexValue());
                            break;
                        case "DF05":
                            currency.setTitle(entry.getTextValue(Charset.forName("CP866")));
                            break;
                        case "5F36":
                            // The hex text is read as decimal, so a byte 02 gives exponent 2,
                            // while a value such as 0A makes parseInt throw NumberFormatException.
                            currency.setExponent(Integer.parseInt(entry.getHexValue()));
                            break;
                    }
                }
                result.add(currency);
            }
        }
        return result.toArray(new Currency[0]);
    }

    public Currency(final String code, final String title, final int exponent) {
        this.code = code;
        this.title = title;
        this.exponent = exponent;
    }

    /**
     * Text fields start as empty strings and exponent as 0, so a constructed TLV lacking some tags
     * still yields a non-null code and title.
     */
    public Currency() {
        code = "";
        title = "";
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public int getExponent() {
        return exponent;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setExponent(final int exponent) {
        this.exponent = exponent;
    }

    @Override
    public String toString() {
        return "Currency(code=" + this.getCode() + ", title=" + this.getTitle() + ", exponent=" + this.getExponent() + ")";
    }
}
