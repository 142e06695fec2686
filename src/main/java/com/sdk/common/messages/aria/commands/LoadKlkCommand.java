/*
 * Receives an encrypted KLK and verifies a Base64 signature over a salt against the device
 * certificate's public key. It then decrypts the KLK through the terminal's RKL, stores 16 bytes
 * of it as the KLK key and replies with that key's KCV. execute walks a chain of nested checks;
 * each failure picks a LoadKlkError and falls through to the end, where its code is written into
 * the LoadKlkMessage. Only the save-failure path and the success path return early. LoadKlkError
 * turns each failure into a string code that combines the module number with the failure number.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.exception.rkl.DecryptException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.SignatureVerifier;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.KeySignatureCommandDetails;
import com.sdk.common.messages.terminal.LoadKlkMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.keystore.CertificateManager;
import com.sdk.common.utils.ErrorForm2;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.DecoderException;

import exceptions.CertLoadException;

public class LoadKlkCommand extends AriaCommand<KeySignatureCommandDetails> {

    public LoadKlkCommand(LoadKlkCommand command) {
        super(command);
    }


    @Override
    public TerminalMessage execute(StateRouter router, CommandExecutorTransactionContext transactionContext) {
        Context context = router.getGlobalManager().getActivityManager().getContext();
        LoadKlkMessage message = new LoadKlkMessage();
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        message.setCommandId(details.getCommandId());
        LoadKlkError errorCode;
        byte[] rand = null;
        // The salt always comes from the transaction context, overwriting any salt the command
        // details carried.
        details.setSalt(transactionContext.getSalt());
        // A missing or empty salt and a salt that fails Base64 decoding both report
        // RAND_EMPTY_ERROR.
        if (details.getSalt() == null || details.getSalt().isEmpty()){
            errorCode = LoadKlkError.RAND_EMPTY_ERROR;
        } else {
            try {
                rand = Base64.decode(details.getSalt().getBytes());
            } catch (Exception e) {
                // Decoding errors are only logged; rand stays null and is handled by the check
                // below.
                Logger.instance().e(className, "Base64 decode error " + Log.getStackTraceString(e));
            }
            if (rand == null) {
                errorCode = LoadKlkError.RAND_EMPTY_ERROR;
            } else {
                byte[] sign = null;
                // An absent or empty signature is reported the same way as one that fails
                // verification.
                if (details.getSignature() == null || details.getSignature().isEmpty()){
                    errorCode = LoadKlkError.VERIFY_SIGNATURE_ERROR;
                } else {
                    try {
                        sign = Base64.decode(details.getSignature());
                    } catch (Exception e) {
                        Logger.instance().e(className, "Base64 decode error " + Log.getStackTraceString(e));
                    }
                    try {
                        // Loading the device certificate may throw CertLoadException, which is
                        // caught at the end of this block and reported as LOAD_KDM_CRT_ERROR.
                        boolean check = SignatureVerifier.verify(CertificateManager.getDeviceCertificate(context).getSubjectPublicKeyInfo(), sign, rand);
                        // A null sign, left by failed decoding, and a false verify result both
                        // give VERIFY_SIGNATURE_ERROR.
                        if (sign == null || !check) {
                            errorCode = LoadKlkError.VERIFY_SIGNATURE_ERROR;
                        } else if (details.getKlk() == null || details.getKlk().isEmpty()) {
                            errorCode = LoadKlkError.DECODE_KLK_ERROR;
                        } else {
                            byte[] klk;
                            try {
                                // Malformed Base64, a private-key load failure and a decryption
                                // failure are all mapped to DECODE_KLK_ERROR.
                                byte[] encryptedKlk = Base64.decode(details.getKlk());
                                klk = AbstractTerminal.getInstance().getCryptoDevice().getRKL().decrypt(context,encryptedKlk);
                            } catch (LoadPrivateKeyException | DecryptException | DecoderException e) {
                                Logger.instance().e(className, "KLK decription error " + Log.getStackTraceString(e));
                                errorCode = LoadKlkError.DECODE_KLK_ERROR;
                                klk = null;
                            }
                            if (klk == null) {
                                errorCode = LoadKlkError.DECODE_KLK_ERROR;

                            } else if (klk.length < 4 + 16) {
                                errorCode = LoadKlkError.KLK_SIZE_ERROR;

                            } else {
                                BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();

                                KeyType keyType = KeyType.KLK;
                                // the 16-byte key starts at offset 4
                                byte[] key = new byte[16];
                                // Only bytes 4 through 19 are kept; for a 24-byte block the first
                                // 4 and last 4 bytes are ignored.
                                System.arraycopy(klk, 4, key, 0, 16);

                                try {
                                    // If saving fails, the reply returns at once with
                                    // KLK_LOAD_ERROR and the KCV read is skipped.
                                    keyManager.saveKey(new KeyParams(keyType, key));
                                } catch (CryptoDeviceException e) {
                                    Logger.instance().e(className, "Save KLK in RKL error " + Log.getStackTraceString(e));
                                    errorCode = LoadKlkError.KLK_LOAD_ERROR;
                                    message.setErrorCode(errorCode.code());
                                    return message;
                                }
                                try {
                                    // The KCV is read back from the stored KLK, since the params
                                    // pass no key bytes, so the reply reflects what the key
                                    // manager holds.
                                    String keyKcv = keyManager.getKeyKcvStr(new KeyParams(KeyType.KLK, null));
                                    message.setKlkKCV(keyKcv);
                                    // Success is written here as the literal string "0".
                                    message.setErrorCode("0");
                                } catch (CryptoDeviceException e) {
                                    // A KCV read failure reports the device's own error code and
                                    // shows an error form; the KLK saved just before remains
                                    // saved.
                                    message.setErrorCode(e.getErrorCode().code());
                                    new ErrorForm2(e, 5000).show();
                                }

                                return message;
                            }
                        }
                    } catch (CertLoadException e) {
                        Logger.instance().e(className, "KDM Cert loading error " + Log.getStackTraceString(e));
                        errorCode = LoadKlkError.LOAD_KDM_CRT_ERROR;
                    }
                }
            }
        }

        // Reached only by failure paths, and each of them has assigned errorCode before getting
        // here.
        message.setErrorCode(errorCode.code());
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
        return new LoadKlkCommand(this);
    }

    /**
     * Failure codes for this command, numbered 1 to 6 within MODULE_COMMAND_LOAD_KLK.
     */
    enum LoadKlkError implements ErrorCode {
        RAND_EMPTY_ERROR                 (1),
        LOAD_KDM_CRT_ERROR               (2),
        VERIFY_SIGNATURE_ERROR           (3),
        DECODE_KLK_ERROR                 (4),
        KLK_SIZE_ERROR                   (5),
        KLK_LOAD_ERROR                   (6);

        private final int code;

        LoadKlkError(int code) {
            this.code = code;
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_LOAD_KLK;
        }

        @Override
        public int getValue() {
            return code;
        }

        @Override
        public String code() {
            // Combines module and failure numbers in decimal; with a module value of 7,
            // KLK_SIZE_ERROR would give "7005".
            return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
        }
    }
}
