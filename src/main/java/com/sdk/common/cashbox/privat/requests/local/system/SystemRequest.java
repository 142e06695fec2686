/*
 * Generic base for the local system requests; it adds no members to NoOpRequest.
 */
package com.sdk.common.cashbox.privat.requests.local.system;

import com.sdk.common.cashbox.privat.BaseModel;

import app.cashbox.request.NoOpRequest;

public class SystemRequest<T_PARAMS extends BaseModel> extends NoOpRequest<T_PARAMS> {
}
