/*
 * Runs a card read for the payment flow. It gathers amounts, currency, enabled entry modes and
 * options from the command details, optionally stores a DK key first, then calls the inherited
 * ReadCard routine with an online or offline flow type. The resulting ReadCardMessage is tagged
 * with the command id and serial number and gets its read-card set-variables attached, and any
 * error is passed to the card reader mediator. A wake lock is acquired at the start, and the
 * terminal fragment's form result is reset after the read.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.terminal.ReadCardMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.ErrorForm2;

import app.util.codec.ByteUtils2;

public class ReadCardAriaCommand extends ReadCardCommand implements ActivityBoundCommand {

    private static final String FLAG_TRUE = "1";

    static {
        // The native library is loaded when the class is first initialised, before any instance
        // can run execute.
        System.loadLibrary("native4");
    }

    public ReadCardAriaCommand(ReadCardCommand command) {
        super(command);
    }

    public ReadCardAriaCommand() {
        super();
    }

    /**
     * A formId that is null or not an integer becomes -1 instead of throwing; for example, "12"
     * gives 12 and "abc" gives -1.
     */
    private int parseIntField() {
        int result;
        try {
            result = Integer.parseInt(getDetails().getFormId());
        } catch (Exception e) {
            result = -1;
        }

        return result;
    }

    @Override
    public TerminalMessage execute(StateRouter router, CommandExecutorTransactionContext transactionContext) {
        Context context = router.getGlobalManager().getActivityManager().getContext();
        router.getPaymentLogic().getWakeLockerMediator().acquire();
        long timeout = getEffectiveTimeout();
        String serialNumber = AbstractTerminal.getInstance().getSN();
        int intField = this.parseIntField();
        String operationCode = getDetails().getEmvTrxType();
        String amount = getDetails().getAmount();
        String amountOther = getDetails().getAmountOther();
        String currencyCode = getDetails().getCurrency();
        String dk = getDetails().getDk();
        // Each entry mode is enabled only by the exact string "1"; null, "0" or "true" all leave
        // it disabled.
        boolean icc = FLAG_TRUE.equals(getDetails().getIcc());
        boolean magstripe = FLAG_TRUE.equals(getDetails().getMagstripe());
        boolean ctls = FLAG_TRUE.equals(getDetails().getCtls());
        boolean manualEntry = FLAG_TRUE.equals(getDetails().getManualEntry());

        Option[] options = null;
        // The options list is copied into an array, and null is passed on when the list is null.
        if (getDetails().getOptions() != null) {
            options = new Option[getDetails().getOptions().size()];
            getDetails().getOptions().toArray(options);
        }

        ReadCardMessage message = new ReadCardMessage();
        // The DK is stored before reading. If saving fails, the reply returns immediately with the
        // device error code, without command id or serial number, and no read is attempted.
        if (dk != null) {
            try {
                AbstractTerminal.getInstance().getCryptoDevice().getKeyManager().saveKey(new KeyParams(KeyType.DK, ByteUtils2.fromHex(dk)));
            } catch (CryptoDeviceException e) {
                message.setErrorCode(e.getErrorCode().code());
                new ErrorForm2(e, 5000).show();
                return message;
            }
        }
        // FLOW_OFFLINE is chosen when the offline handler reports offline; otherwise FLOW_ONLINE
        // is sent.
        ReadCardCommand.FlowType flowType = router.getPaymentLogic().getContextSwitcher().getOfflineHandler().isOffline()
                ? ReadCardCommand.FlowType.FLOW_OFFLINE
                : ReadCardCommand.FlowType.FLOW_ONLINE;

        boolean ignoreMagstripeErrors = getDetails().isIgnorMagstripeError();
        // The message created above is replaced by the one ReadCard returns.
        message = ReadCard(context, intField, timeout, operationCode, amount,
                amountOther, currencyCode, icc, magstripe, ctls, manualEntry, dk,
                flowType.getValue(), ignoreMagstripeErrors, options);

        message.setCommandId(details.getCommandId());
        message.setTerminalSN(serialNumber);
        // The read-card variables held inside the message are added to its general set-variable
        // list.
        message.addSetVars(message.getReadCardMessageSetVars());

        if (message.hasError()) {
            // Errors are reported to the card reader mediator using the message's own error code.
            router.getPaymentLogic().getCardReaderMediator().onCardReaderError(message.getErrorCode());
        }
        // The form result is cleared on the success and error paths alike.
        router.getPaymentLogic().getTerminalFragmentLogic().setFormResult(null);

        return message;
    }

    @Override
    public long getTimeout() {
        // Evaluates to 45000, the same value CommandEchoCommand uses.
        return 45 * 1000;
    }

    @Override
    public AriaCommand copy() {
        return new ReadCardAriaCommand(this);
    }
}
