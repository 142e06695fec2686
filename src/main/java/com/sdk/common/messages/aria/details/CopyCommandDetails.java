/*
 * Carries only the base fields. The constructor accepts any details subtype and keeps just its id,
 * timeout and target.
 */
package com.sdk.common.messages.aria.details;

public class CopyCommandDetails extends BaseCommandDetails {

    public CopyCommandDetails(BaseCommandDetails other) {
        super(other);
    }

    @Override
    public CopyCommandDetails copy() {
        return new CopyCommandDetails(this);
    }
}
