/*
 * Runs a begin-EMV-transaction command by passing its details to a native routine and returning
 * the message that routine builds. Before the native call it gives the amount to the online PIN
 * entry handler and, when DUKPT is enabled, reads the key serial number. After the call it appends
 * that serial to a non-empty PIN block and advances it. The command id, the terminal serial and
 * any error from reading the serial are set on the message last.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.ErrorCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.BeginEmvTrxCommandDetails;
import com.sdk.common.messages.terminal.BeginEmvTransactionMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.ErrorForm2;

// ------------------------------------------------------------------------------------------------------------------- //
public class BeginEmvTransactionCommand
        extends AriaCommand<BeginEmvTrxCommandDetails> {

    /**
     * Used by copy() to build a new command from an existing one.
     */
    public BeginEmvTransactionCommand(BeginEmvTransactionCommand copyCommand) {
        super(copyCommand);
    }

    @Override
    public AriaCommand copy() {
        return new BeginEmvTransactionCommand(this);
    }

    @Override
    public long getTimeout() {
        // Fixed timeout for this command; the native call receives getEffectiveTimeout() rather
        // than this value directly.
        return 45000L;
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext context) {
        Context baseContext = stateRouter.getGlobalManager().getActivityManager().getContext();
        BaseDUKPTOperator dukptOperator = AbstractTerminal.getInstance().getCryptoDevice().getDUKPTOperator();

        String emvTrxType = details.getEmvTrxType();
        String amount = details.getAmount();
        String amountOther = details.getAmountOther();
        String cur = details.getCurrency();
        String pinLen = details.getPinLen();
        String pinMode = details.getPinMode();

        // Set before the native call runs, so the PIN entry handler already holds this amount
        // during it.
        AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().setTransactionAmount(details.getAmount());

        ErrorCode errorCode = null;
        String ksn = null;
        // The KSN is read before the native call and appended after it; if the read fails, ksn
        // stays null, the error is kept and an error form is shown, but the transaction still goes
        // ahead.
        if (dukptOperator.isEnableDUKPT()) {
            try {
                ksn = dukptOperator.getKSNStr();
            } catch (CryptoDeviceException e) {
                errorCode = e.getErrorCode();
                new ErrorForm2(e, 5000).show();
            }
        }

        BeginEmvTransactionMessage message = BeginTransaction(baseContext, getEffectiveTimeout(),
            emvTrxType,
            amount,
            amountOther,
            cur,
            pinLen,
            pinMode
        );

        if (dukptOperator.isEnableDUKPT()) {
            String pin = message.getPinBlock();
            // Only a non-empty PIN block, with a KSN that was read, gets the KSN appended and advances the KSN.
            if (pin != null && !pin.isEmpty() && ksn != null) {
                message.setPinBlock(pin + ksn);
                try {
                    // The KSN advances only after it has been appended; if advancing fails, that
                    // error code is set on the message, which is still returned with the PIN
                    // block. A failed KSN read never gets here, because ksn is then null, so the
                    // two error paths never both set a code.
                    dukptOperator.increaseKSN();
                } catch (CryptoDeviceException e) {
                    message.setErrorCode(e.getErrorCode().code());
                }
            }
        }

        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        // Applied after the native result, so it replaces any error code the native message
        // carried.
        if (errorCode != null) {
            message.setErrorCode(errorCode.code());
        }

        return message;
    }

    private native BeginEmvTransactionMessage BeginTransaction(Context context, long timeout, String emvTrxType, String amount, String amountOther, String currency, String pinLen, String pinMode);

    static {
        // The native library is loaded once, when the class is first initialised; if it cannot be
        // found, loading the class fails with UnsatisfiedLinkError.
        System.loadLibrary("native4");
    }
}
// ------------------------------------------------------------------------------------------------------------------- //
