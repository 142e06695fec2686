/*
 * Flow exception for state errors; it adds nothing and inherits the FLOW_MSG_ERROR_ message.
 */
package com.sdk.common.processing.exceptions;

import com.torrovik.common.ErrorCode;

public class FlowStateException extends FlowMessageException {

    public FlowStateException(final ErrorCode code){
        super(code);
    }

}
