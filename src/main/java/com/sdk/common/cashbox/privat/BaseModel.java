/*
 * Empty common supertype for the package's Gson models, such as BankPaymentInfo.
 */
package com.sdk.common.cashbox.privat;

public class BaseModel {
}
