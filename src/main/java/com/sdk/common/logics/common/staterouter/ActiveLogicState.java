/*
 * Tells which of the two logics, init or payment, is active.
 */
package com.sdk.common.logics.common.staterouter;

public interface ActiveLogicState {

    boolean isInitLogic();
    boolean isPaymentLogic();

}
