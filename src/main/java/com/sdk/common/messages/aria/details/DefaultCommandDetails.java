/*
 * Carries only the base fields, so copying from any subtype keeps just its id, timeout and target.
 */
package com.sdk.common.messages.aria.details;

public class DefaultCommandDetails extends BaseCommandDetails {

    public DefaultCommandDetails() {
    }

    public DefaultCommandDetails(BaseCommandDetails baseCommandDetails) {
        super(baseCommandDetails);
    }

    @Override
    public BaseCommandDetails copy() {
        return new DefaultCommandDetails(this);
    }
}
