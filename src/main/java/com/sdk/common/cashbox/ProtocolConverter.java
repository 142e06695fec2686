/*
 * Converts a protocol request into an ECR command, and an ECR result back into that protocol's
 * response.
 */
package com.sdk.common.cashbox;

import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;

public interface ProtocolConverter<T_REQ, T_RES> {
    T_RES toResponse(EcrResult receipt, T_REQ request);

    EcrCommand toCommand(T_REQ request);
}
