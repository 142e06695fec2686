/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.torrovik.asap.protocol;

public class SetDataExchangeResponse {
}
