/*
 * Generic subclass of PrivateResponse, bound to BaseModel payloads, that only forwards a response
 * to its parent; AgreementResponse and DeviceInfoResponse build on it.
 */
package com.sdk.common.cashbox.privat.responses;

import com.sdk.common.cashbox.privat.BaseModel;

public class TypedResponse<T_PARAMS extends BaseModel> extends PrivateResponse<T_PARAMS> {

    // Constructors
    // --------------------------------------------------------------------------------------------------------------
    public TypedResponse() {}

    public TypedResponse(PrivateResponse<BaseModel> response) {
        super(response);
    }
}
