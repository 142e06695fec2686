package com.sdk.common.cashbox.privat.requests.remote.payment.refund;

/**
 * A refund under its service method name; served as a Refund.
 */
public class ServiceRefPbIPrivateRequest extends RefundPrivateRequest {
}
