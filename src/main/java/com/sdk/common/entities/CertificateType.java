/*
 * Lists two certificate categories, PRODUCTION and GENERIC, in declaration order.
 */
package com.sdk.common.entities;

public enum CertificateType {
    PRODUCTION,
    GENERIC
}
