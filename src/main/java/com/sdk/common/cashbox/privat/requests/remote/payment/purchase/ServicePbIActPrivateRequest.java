package com.sdk.common.cashbox.privat.requests.remote.payment.purchase;

/**
 * A purchase under its service method name; served as a Purchase.
 */
public class ServicePbIActPrivateRequest extends PurchasePrivateRequest {
}
