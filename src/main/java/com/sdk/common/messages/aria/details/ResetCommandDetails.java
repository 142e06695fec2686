/*
 * Carries only the base fields. The no-arg constructor leaves them null, and the copy constructor
 * duplicates them.
 */
package com.sdk.common.messages.aria.details;

public class ResetCommandDetails extends BaseCommandDetails {

    public ResetCommandDetails() {
    }

    public ResetCommandDetails(ResetCommandDetails other) {
        super(other);
    }

    @Override
    public BaseCommandDetails copy() {
        return new ResetCommandDetails(this);
    }
}
