/*
 * Handles a terminal-reset command and provides the reset itself. execute() only answers with an
 * OK message carrying the command id and the terminal serial. The static reset() does the work: it
 * first overwrites the stored keys with random values and drops the key preferences, then deletes
 * the certificate, key and VSN files. Failures in either step are printed or end the step, and
 * reset() does not report them.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.utils.FilesUtils;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.CopyCommandDetails;
import com.sdk.common.messages.terminal.ResetCommandMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.keystore.HashVerifier;
import com.sdk.common.utils.database.preferences.LocalePreferences;

import java.io.File;
import java.security.SecureRandom;

// ------------------------------------------------------------------------------------------------------------------- //
public class ResetTerminalCommand
        extends AriaCommand<CopyCommandDetails> {

    @Override
    public long getTimeout() {
        return 0L;
    }

    public ResetTerminalCommand(AriaCommand<CopyCommandDetails> aCommand) {
        super(aCommand);
    }

    @Override
    public ResetTerminalCommand copy() {
        return new ResetTerminalCommand(this);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext context) {
        TerminalMessage message = new ResetCommandMessage();
        message.setCommandId(details.getCommandId());
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        // execute() changes no keys or files.
        return message;
    }

    /**
     * Keys are cleared before files are deleted; key-store and delete failures end up neither
     * thrown nor returned to the caller.
     */
    public static void reset(Context context) {
        clearKeys(context);
        deleteCertFiles(context);
    }

    /**
     * Overwrites the encryption keys with random values and clears the stored key preferences
     * @param context Application context
     */
    private static void clearKeys(Context context) {
        // The VSN preference is blanked first, before any key is touched.
        LocalePreferences.putString(context, "VSN", "");

        // One 16-byte buffer is refilled from SecureRandom before each of the three saves, so KLK,
        // MMAC and MPIN each get separately drawn random bytes.
        byte[] keyValue = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(keyValue);
        BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
        try {
            keyManager.saveKey(new KeyParams(KeyType.KLK, keyValue));
        } catch (CryptoDeviceException e) {
            e.printStackTrace();
        }

        random.nextBytes(keyValue);
        try {
            keyManager.saveKey(new KeyParams(KeyType.MMAC, keyValue));
        } catch (CryptoDeviceException e) {
            e.printStackTrace();
        }

        random.nextBytes(keyValue);
        try {
            keyManager.saveKey(new KeyParams(KeyType.MPIN, keyValue));
        } catch (CryptoDeviceException e) {
            e.printStackTrace();
        }
        // Every preference key listed in HashVerifier is removed, whatever the outcome of the key
        // saves.
        for (HashVerifier.PreferenceKey key : HashVerifier.PreferenceKey.values()) {
            HashVerifier.PreferenceStorage.remove(context, key);
        }
    }

    /**
     * Deletes certification, config and key files
     * @param context Application context
     */
    private static void deleteCertFiles(Context context) {
        final String[] filesToDelete = {ConfigFileRegistry.ConfigFile.CERT_FILE_HOST.fileName(),
                ConfigFileRegistry.ConfigFile.CERT_FILE_KDM.fileName(),
                ConfigFileRegistry.ConfigFile.KEY_FILE_PRIVATE.fileName(),
                ConfigFileRegistry.ConfigFile.KEY_FILE_PUBLIC.fileName(),
                ConfigFileRegistry.ConfigFile.CERT_FILE_CAD.fileName(),
                ConfigFileRegistry.ConfigFile.CERT_FILE_ROOT.fileName(),
                ConfigFileRegistry.ConfigFile.CERT_FILE_TERM.fileName()};

        // Files that are absent or not found are skipped; the first file that exists but cannot be
        // deleted ends the method, leaving the later files and the VSN file in place.
        for (String fileName : filesToDelete) {
            File fileToDelete = FilesUtils.getFile(context, "rkl", fileName);
            if (fileToDelete != null && fileToDelete.exists()) {
                if (!fileToDelete.delete()) {
                    return;
                }
            }
        }

        File vsnFile = FilesUtils.getFile(context, "conffiles", ConfigFileRegistry.ConfigFile.CONF_FILE_VSN);
        if (vsnFile != null && vsnFile.exists()) {
            // The VSN preference is removed only when the VSN file was actually deleted; a missing
            // file leaves the preference as it is.
            if (vsnFile.delete()) {
                HashVerifier.PreferenceStorage.remove(context, HashVerifier.PreferenceKey.VSN);
            }
        }
    }
}
//----------------------------------------------------------------------------------------------------------------- //
