/*
 * Resets the offline transaction log and reports its state. execute() may first store a new log
 * key from the command's hex lock code and return its check value. It then empties the log table,
 * starts a new batch with a random id and restarts receipt numbering at 1. Next it builds a
 * 32-column receipt on the log and the stop lists and either shows it (Emulator flavor) or prints
 * it, with a stop-lists-missing notice when none are stored. The returned message carries the key
 * result, and receipt output does not change it.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.common.ErrorCode;
import com.sdk.common.AppConfig;
import com.sdk.common.Translator;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.LockKeyCommandDetails;
import com.sdk.common.messages.terminal.ResetOfflineLogMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.utils.ErrorForm2;
import com.sdk.common.utils.StringPadUtils;
import com.sdk.common.utils.database.preferences.recept.ReceiptPreferences;
import com.sdk.common.utils.database.room.logtrx.LogSaveDataDao;
import com.sdk.common.utils.database.room.stoplist.StopListDao;
import app.cardterminal.data.LogSaveData;
import app.util.codec.ByteUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

// ------------------------------------------------------------------------------------------------------------------- //
public class ResetOfflineLogCommand
        extends AriaCommand<LockKeyCommandDetails>
        implements ActivityBoundCommand {

    @Override
    public long getTimeout() {
        return 0L;
    }

    public ResetOfflineLogCommand(AriaCommand aCommand) {
        super(aCommand);
    }

    @Override
    public ResetOfflineLogCommand copy() {
        return new ResetOfflineLogCommand(this);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext context) {
        Context applicationContext = stateRouter.getGlobalManager().getActivityManager().getContext();
        ResetOfflineLogMessage message = new ResetOfflineLogMessage();
        // Starts as OK; only a key-store failure below changes the code.
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        // A null details object or a null or empty lock code skips the key store and reports KCV
        // 000000.
        if (getDetails() != null && getDetails().getLockCode() != null && !getDetails().getLockCode().isEmpty()) {
            try {
                BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
                // The lock code is parsed from hex and saved as the LOG key; the KCV is then read
                // back for the same key type, with no key bytes given.
                keyManager.saveKey(new KeyParams(KeyType.LOG, ByteUtils2.fromHex(getDetails().getLockCode())));
                message.setKcv(keyManager.getKeyKcvStr(new KeyParams(KeyType.LOG, null)));

            } catch (CryptoDeviceException e) {
                // On failure the KCV falls back to 000000, the device error code is returned and
                // an error form is shown; the log is still reset below.
                message.setKcv("000000");

                message.setErrorCode(e.getErrorCode().code());
                new ErrorForm2(e, 5000).show();
            }

        } else {
            message.setKcv("000000");
        }

        // The batch id is a random UUID with its dashes removed, which leaves 32 hex characters
        // (36 minus 4); the row is inserted after deleteAll() so that it survives the clear.
        LogSaveData batchInfo = new LogSaveData(null, "BATCH_ID", UUID.randomUUID().toString().replaceAll("-", ""));
        DatabaseService.getInstance().getService().logTrxDao().deleteAll();
        DatabaseService.getInstance().getService().logTrxDao().insert(batchInfo);
        // Receipt numbering restarts at 1 for the new batch.
        ReceiptPreferences.getInstance().setRcptNo(applicationContext, "1");

        try {
            StopListDao stopListsDAO = DatabaseService.getInstance().getService().stopListDao();

            // error is a single 32-column line with the two translated words padded apart;
            // noStopListsMessage frames it between two rule lines for printing.
            String error = StringPadUtils.padBetween(Translator.getInstance().get("STOP_LISTS"), Translator.getInstance().get("IS_MISSING"), 32) + "\r\n";
            String noStopListsMessage = "================================\r\n" + error + "================================\r\n";
            // The receipt is built after the log was cleared and the batch row inserted, so its
            // operation count reflects the log after the reset.
            String checkMessage = buildLogReceipt(stopListsDAO);

            List terminalStopLists = stopListsDAO.getAll();

            // On the Emulator flavor output is only shown, never printed; otherwise a missing stop
            // list is both shown and printed, while the full receipt is only printed.
            if (AppConfig.getFlavor().equals("Emulator")) {
                if (terminalStopLists == null || terminalStopLists.isEmpty()) {
                    showCheck(stateRouter, error);
                } else {
                    showCheck(stateRouter, checkMessage);
                }

            } else {
                if (terminalStopLists == null || terminalStopLists.isEmpty()) {
                    showCheck(stateRouter, error);
                    AbstractTerminal.getInstance().getPrinter().print(applicationContext, noStopListsMessage);
                } else {
                    AbstractTerminal.getInstance().getPrinter().print(applicationContext, checkMessage);
                }
            }
        } catch (PrintException ignore) {
            // printing errors are ignored
        }

        return message;
    }

    /**
     * Shows the text in form 189 as one option for the check control, carrying the text in a
     * CHECK_VALUE parameter.
     */
    private void showCheck(StateRouter stateRouter, String text) {
        final String value = text;
        ArrayList<Option> list = new ArrayList<>();
        // The params are filled in a double-brace initializer, an anonymous subclass that captures
        // value.
        Option option = buildControl("check", new Option.Params() {
            {
                setParamId("CHECK_VALUE");
                setValue(value);
            }
        });
        list.add(option);

        stateRouter.getPaymentLogic().getTerminalFragmentLogic()
                .showFormAsync(189, list);
    }

    private Option buildControl(String controlId, Option.Params params) {
        Option option = new Option();
        // The control id takes the resource-id form, for example the application id followed by
        // ":id/check".
        option.setControlId(AppConfig.getApplicationId() + ":id/" + controlId);
        option.setParams(new ArrayList<Option.Params>() {
            {
                add(params);
            }
        });
        return option;
    }

    /**
     * Builds the receipt line by line, each 32 columns wide and ending in CRLF: a dashed title,
     * the current time, then the operation count, or two log-empty lines when the count is zero or
     * less, then the stop-list update time or a missing notice, and a closing rule.
     */
    private String buildLogReceipt(StopListDao stopListsDAO) {
        LogSaveDataDao logSaveDataDAO = DatabaseService.getInstance().getService().logTrxDao();
        String stopListUpdateDate = stopListsDAO.getMaxServerLastUpdate();
        int trxCount = logSaveDataDAO.countTransactionGroups();

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(StringPadUtils.center("RESET OFFLINE LOG", '-', 32)).append("\r\n");
        strBuilder.append(StringPadUtils.center(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis())), '-', 32)).append("\r\n");

        if (trxCount > 0) {
            strBuilder.append(StringPadUtils.padBetween(Translator.getInstance().get("OPERATION_COUNT"), String.valueOf(trxCount), 32)).append("\r\n");
        } else {
            strBuilder.append(Translator.getInstance().get("ALL_OPERATION_ARE_UPLOADED")).append("\r\n");
            strBuilder.append(Translator.getInstance().get("LOG_IS_EMPTY")).append("\r\n");
        }

        if (stopListUpdateDate == null) {
            strBuilder.append(StringPadUtils.padBetween(Translator.getInstance().get("STOP_LISTS"), Translator.getInstance().get("IS_MISSING"), 32)).append("\r\n");
        } else {
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
            // The stored update value is parsed as epoch milliseconds and formatted with the same
            // pattern as the header time.
            strBuilder.append(StringPadUtils.padBetween(Translator.getInstance().get("STOP_LISTS"), format.format(new Date(Long.parseLong(stopListUpdateDate))), 32)).append("\r\n");
        }

        strBuilder.append("================================\r\n");

        return strBuilder.toString();
    }
}
// ------------------------------------------------------------------------------------------------------------------- //
