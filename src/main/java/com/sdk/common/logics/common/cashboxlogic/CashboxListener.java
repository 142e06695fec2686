/*
 * Receives a cashbox stop request and the print-cheque-on-terminal flag.
 */
package com.sdk.common.logics.common.cashboxlogic;

public interface CashboxListener {

    void onStopRequested();

    void setPrintChequeOnTerminal(boolean enable);

}
