/*
 * Empty base class extended by the command-executor and message-handler contexts; it adds no state
 * or behavior of its own.
 */
package com.sdk.common.processing.transactioncontext;

public class TransactionContext {
}
