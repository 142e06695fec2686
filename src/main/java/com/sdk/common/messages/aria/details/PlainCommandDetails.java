/*
 * Carries only the base fields. The no-arg constructor leaves them null, and copy() duplicates
 * them.
 */
package com.sdk.common.messages.aria.details;

public class PlainCommandDetails extends BaseCommandDetails {

    public PlainCommandDetails() {
    }

    public PlainCommandDetails(PlainCommandDetails baseCommandDetails) {
        super(baseCommandDetails);
    }

    @Override
    public BaseCommandDetails copy() {
        return new PlainCommandDetails(this);
    }
}
