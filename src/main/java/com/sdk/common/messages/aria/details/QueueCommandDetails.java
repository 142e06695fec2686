/*
 * Carries only the base fields, which the single constructor copies from another instance; copy()
 * uses that constructor.
 */
package com.sdk.common.messages.aria.details;

public class QueueCommandDetails extends BaseCommandDetails {

    public QueueCommandDetails(final QueueCommandDetails commandDetails) {
        super(commandDetails);
    }

    @Override
    public BaseCommandDetails copy() {
        return new QueueCommandDetails(this);
    }
}
