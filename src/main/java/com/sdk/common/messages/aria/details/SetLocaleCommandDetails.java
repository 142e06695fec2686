/*
 * Carries one mutable LOCALE string. Instances come from the no-arg constructor, from Gson, or
 * from copying another instance.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetLocaleCommandDetails extends BaseCommandDetails {
    @SerializedName("LOCALE")
    @Expose
    private String locale;

    /**
     * A null source throws when commandDetails.locale is read.
     */
    public SetLocaleCommandDetails(final SetLocaleCommandDetails commandDetails) {
        super(commandDetails);
        this.locale = commandDetails.locale;
    }

    public SetLocaleCommandDetails() {
    }

    /**
     * The covariant return spares callers a cast.
     */
    @Override
    public SetLocaleCommandDetails copy() {
        return new SetLocaleCommandDetails(this);
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(final String locale) {
        this.locale = locale;
    }

    /**
     * Prints only the locale and leaves out the base fields.
     */
    @Override
    public String toString() {
        return "SetLocaleCommandDetails(" +
            "locale=" + this.getLocale() +
            ")";
    }
}
