/*
 * Holds the parameters for starting an EMV transaction and carries them through a Parcel: amount,
 * force-online and skip-PIN flags, card type, extra bytes, extra tags and a Bundle. Instances are
 * made by the nested Builder, whose setAmount checks the amount, or by CREATOR from a parcel.
 * writeToParcel and the Parcel constructor handle the fields in the same order, card type first,
 * which differs from declaration order, so both must change together. Getters return the stored
 * list, array and Bundle themselves.
 */
package com.pos.sdk.emv;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EmvTransParam implements Parcelable {

    private static final String TAG = "EmvTransParam";

    public static final Creator<EmvTransParam> CREATOR = new Creator<EmvTransParam>() {
        @Override
        public EmvTransParam createFromParcel(Parcel in) {
            return new EmvTransParam(in);
        }

        @Override
        public EmvTransParam[] newArray(int size) {
            return new EmvTransParam[size];
        }
    };

    /**
     * Transaction amount, 12 digits, or empty.
     */
    private String amount;
    /**
     * Whether the transaction is forced online.
     */
    private boolean forceOnline;
    /**
     * Card type, reference {@see CardType}.
     */
    private CardType cardType;

    /**
     * Whether PIN entry is skipped.
     */
    private boolean skipPin;

    /**
     * Extended data, empty by default.
     */
    private byte[] extraBytes;

    /**
     * Additional tags passed to the kernel.
     */
    private List<EmvTagData> tagList;

    /**
     * Extra parameters.
     */
    private Bundle extras;

    protected EmvTransParam(String amount, boolean forceOnline, CardType cardType, boolean skipPin, byte[] extraBytes, List<EmvTagData> tagList, Bundle extras) {
        this.amount = amount;
        this.forceOnline = forceOnline;
        this.cardType = cardType;
        this.skipPin = skipPin;
        this.extraBytes = extraBytes;
        this.tagList = tagList;
        this.extras = extras;
    }

    protected EmvTransParam(Parcel in) {
        // Must mirror writeToParcel: card type, amount, the two flags, extra bytes, tag list,
        // extras.
        cardType = (CardType) in.readValue(CardType.class.getClassLoader());
        amount = in.readString();
        // Each flag travels as one byte, 1 for true and 0 for false.
        forceOnline = in.readByte() != 0;
        skipPin = in.readByte() != 0;
        extraBytes = in.createByteArray();
        // Pairs with writeTypedList, rebuilding each tag through EmvTagData.CREATOR.
        tagList = in.createTypedArrayList(EmvTagData.CREATOR);
        extras = in.readBundle();
    }

    /**
     * The defaults are an empty amount, an IC card, both flags false, an empty byte array, an
     * empty tag list and an empty Bundle, so build() works with no setter called.
     */
    public static class Builder {
        private String amount = "";
        private boolean forceOnline = false;
        private CardType cardType = CardType.IC;
        private boolean skipPin = false;
        private byte[] extraBytes = new byte[0];
        private List<EmvTagData> tagList = new ArrayList<>();
        private Bundle extras = new Bundle();

        public Builder setAmount(String amount) {
            // Null and empty amounts are accepted and only logged; a null is then stored as is.
            if (TextUtils.isEmpty(amount)) {
                Log.i(TAG, "setAmount is empty.");
            } else {
                // Accepts digits only, so "10.00" throws.
                String regExp = "^([0-9]*)?$";
                if (!amount.matches(regExp)) {
                    throw new IllegalArgumentException("wrong amount:" + amount);
                }
                // Exactly 12 digits are required: "000000001000" passes, "1000" throws.
                if (amount.length() != 12) {
                    throw new IllegalArgumentException("wrong length of amount:" + amount);
                }
            }
            this.amount = amount;
            return this;
        }

        public Builder setForceOnline(boolean forceOnline) {
            this.forceOnline = forceOnline;
            return this;
        }

        public Builder setCardType(CardType cardType) {
            this.cardType = cardType;
            return this;
        }

        public Builder setSkipPin(boolean skipPin) {
            this.skipPin = skipPin;
            return this;
        }

        public Builder setExtraBytes(byte[] extraBytes) {
            this.extraBytes = extraBytes;
            return this;
        }

        public Builder addTag(EmvTagData emvTagData) {
            // The list is created once per Builder and handed to build() by reference, so tags
            // added after build() also appear in objects already built, and a second build()
            // shares the same list.
            this.tagList.add(emvTagData);
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * The extra byte array and the Bundle are shared the same way as the tag list.
         */
        public EmvTransParam build() {
            return new EmvTransParam(amount, forceOnline, cardType, skipPin, extraBytes, tagList, extras);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(cardType);
        dest.writeString(amount);
        dest.writeByte((byte) (forceOnline ? 1 : 0));
        dest.writeByte((byte) (skipPin ? 1 : 0));
        dest.writeByteArray(extraBytes);
        dest.writeTypedList(tagList);
        dest.writeBundle(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum CardType {
        IC, RF
    }

    /**
     * Unlike Builder.setAmount, this stores any string without checking digits or length.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }


    public boolean isForceOnline() {
        return forceOnline;
    }

    public CardType getCardType() {
        return cardType;
    }

    public boolean isSkipPin() {
        return skipPin;
    }

    public byte[] getExtraBytes() {
        return extraBytes;
    }

    public List<EmvTagData> getTagList() {
        return tagList;
    }

    public Bundle getExtras() {
        return extras;
    }

}
