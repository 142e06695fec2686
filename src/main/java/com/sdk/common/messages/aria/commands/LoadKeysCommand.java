/*
 * Stores up to three keys sent as hex strings, then checks that every MAC-stamped command held in
 * CommandRegistry still matches a MAC recomputed from its JSON, and finally empties the registry.
 * execute always runs the key saves first and the registry check second. A key-save failure or a
 * MAC mismatch sets the reply's error code, and a mismatch also writes default keys through
 * KeyInitializer. The registry is cleared whether the check passes or throws.
 */
package com.sdk.common.messages.aria.commands;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.LoadKeysCommandDetails;
import com.sdk.common.messages.terminal.SimpleTerminalMessage2;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.services.CommandMac;
import com.sdk.common.services.CommandRegistry;
import com.sdk.common.services.MacInterceptor;
import com.sdk.common.utils.ErrorForm2;
import com.sdk.common.utils.JsonHashUtils;
import com.sdk.common.utils.KeyInitializer;

import app.util.codec.ByteUtils2;
import error.codes.LoadKeyErrorCode;
import app.cashbox.exception.SettingsException;

import java.util.Map;

public class LoadKeysCommand extends AriaCommand<LoadKeysCommandDetails> {

    public LoadKeysCommand(LoadKeysCommand command) {
        super(command);
    }

    /**
     * Null entries, entries without a MAC and entries carrying MacInterceptor.ZERO_MAC are
     * skipped. Any other entry whose stored MAC differs from JsonHashUtils.calcMac of its JSON
     * throws at the first mismatch, so later entries are not examined. An empty registry passes.
     */
    private void checkKeyMacs() throws CryptoDeviceException, SettingsException {
        Map<String, CommandMac> commands = CommandRegistry.getCommands();
        for(Map.Entry<String, CommandMac> entry : commands.entrySet()) {
            if(entry.getValue() != null
                    && entry.getValue().getMac() != null
                    && !MacInterceptor.ZERO_MAC.equals(entry.getValue().getMac())
                    && !entry.getValue().getMac().equals(JsonHashUtils.calcMac(entry.getValue().getJson()))) {
                throw new SettingsException(LoadKeyErrorCode.ERROR_LOAD_KEY);
            }
        }
    }

    @Override
    public TerminalMessage execute(StateRouter router, CommandExecutorTransactionContext transactionContext) {
        // The activity is fetched up front because KeyInitializer needs it to write default keys
        // if the MAC check fails.
        AppCompatActivity activity = router.getGlobalManager().getActivityManager().getActivity();
        TerminalMessage message = new SimpleTerminalMessage2();
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());

        try {
            // Each key is optional and saved only when present. A CryptoDeviceException from one
            // save skips the saves after it; for example, a failed MMAC save means MPIN and SMAC
            // are not attempted.
            BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
            if (details.getMmac() != null) {
                byte[] mmac = ByteUtils2.fromHex(details.getMmac());
                keyManager.saveKey(new KeyParams(KeyType.MMAC, mmac));
            }
            if (details.getMpin() != null) {
                byte[] mpin = ByteUtils2.fromHex(details.getMpin());
                keyManager.saveKey(new KeyParams(KeyType.MPIN, mpin));
            }
            if (details.getSmac() != null) {
                byte[] smac = ByteUtils2.fromHex(details.getSmac());
                keyManager.saveKey(new KeyParams(KeyType.SMAC, smac));
            }
        } catch (CryptoDeviceException e) {
            // The device error replaces the success code and an error form is shown, but execution
            // still goes on to the MAC check.
            message.setErrorCode(e.getErrorCode().code());
            new ErrorForm2(e, 5000).show();
        }

        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        try {
            checkKeyMacs();
        } catch (CryptoDeviceException | SettingsException e) {
            Logger.instance().e(className, "Retrospective mac calculation is fail");
            // A mismatch overrides any error code already set by the key saves.
            message.setErrorCode(e.getErrorCode().code());
            KeyInitializer.saveDefaultKeys(activity);
        } finally {
            // Clearing happens on success and on failure alike.
            CommandRegistry.clear();
        }

        return message;
    }

    @Override
    public long getTimeout() {
        // Returns 0, where CommandEchoCommand returns 45000; how zero is treated is left to the
        // caller.
        return 0L;
    }

    @Override
    public AriaCommand copy() {
        return new LoadKeysCommand(this);
    }
}
