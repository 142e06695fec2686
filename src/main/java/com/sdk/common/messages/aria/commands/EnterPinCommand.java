/*
 * Runs PIN entry. Before the native EnterPin call it reads the DUKPT KSN when DUKPT is enabled,
 * stores a supplied DK key in the key manager and decrypts an optional encrypted PAN; any
 * exception in that preparation ends the command with an error-only EnterPinMessage. After the
 * call, a non-empty PIN block under DUKPT gets the earlier KSN appended and the KSN is advanced
 * for the next PIN. A failure to advance sets the reply's error code but keeps the PIN block. The
 * static block loads native4 for the native method.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.torrovik.asap.utils.Base64Codec;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneKeyParam;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.GetPinCommandDetails;
import com.sdk.common.messages.terminal.EnterPinMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

public class EnterPinCommand extends AriaCommand<GetPinCommandDetails> {

    public EnterPinCommand(AriaCommand ariaCommand) {
        super(ariaCommand);
    }

    @Override
    public TerminalMessage execute(StateRouter manager, CommandExecutorTransactionContext transactionContext) {

        Context context = manager.getGlobalManager().getActivityManager().getContext();
        BaseCryptoDevice cryptoDevice = AbstractTerminal.getInstance().getCryptoDevice();

        // Stays null when DUKPT is off; it is appended later only under the same DUKPT check.
        String KSN = null;
        ErrorCode errorCode = null;
        String pan = null;

        try {
            if (cryptoDevice.getDUKPTOperator().isEnableDUKPT()) {
                KSN = cryptoDevice.getDUKPTOperator().getKSNStr();
            }

            // The DK key is replaced only when the command carries one; it arrives as Base64 and
            // is decoded with Base64Codec before being saved as KeyType.DK.
            if (details.getDk() != null) {
                cryptoDevice.getKeyManager().saveKey(new KeyParams(KeyType.DK, Base64Codec.decode(details.getDk())));
            }

            if (details.getEncryptedPan() != null) {
                byte[] decryptedPan = decryptPan(cryptoDevice, details.getEncryptedPan());
                // The decrypted bytes are read with the platform default charset and every
                // uppercase 'F' is removed, e.g. "1234567890123F" becomes "1234567890123"; pan
                // stays null when no encrypted PAN was sent.
                pan = new String(decryptedPan).replaceAll("F", "");
            }
        } catch (CryptoDeviceException cde) {
            Logger.instance().e(className, Log.getStackTraceString(cde));
            return buildErrorMessage(cde.getErrorCode());
        } catch (Exception e) {
            Logger.instance().e(className, Log.getStackTraceString(e));
            return buildErrorMessage(ErrorCode.CommonErrorCode.ERROR_INVALID_ARG);
        }

        EnterPinMessage message = EnterPin(context, details.getAmt(), details.getCurr(), details.getLangCode(), details.getMessage(), details.getSpin(), pan);
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        if (cryptoDevice.getDUKPTOperator().isEnableDUKPT()) {
            String pinBlock = message.getPinblock();
            if (pinBlock != null && !pinBlock.isEmpty()) {
                // The KSN captured before PIN entry is appended, e.g. PIN block "ABCD" and KSN
                // "FFFF9876" give "ABCDFFFF9876", and only then is the counter advanced.
                message.setPinblock(message.getPinblock() + KSN);
                try {
                    cryptoDevice.getDUKPTOperator().increaseKSN();
                } catch (CryptoDeviceException cde) {
                    errorCode = cde.getErrorCode();
                }
            }
        }

        // Set only when increaseKSN failed; otherwise the error code from the native result stays
        // as it is.
        if (errorCode != null) {
            message.setErrorCode(errorCode.code());
        }

        return message;
    }

    @Override
    public long getTimeout() {
        // 30000 ms is 30 seconds.
        return 30000;
    }

    @Override
    public AriaCommand copy() {
        return new EnterPinCommand(this);
    }
    
    private native EnterPinMessage EnterPin(Context context, String amt, String currCode, String lang, String message, String securedPin, String pan);

    /**
     * Both branches decode the PAN as NO_WRAP Base64 and decrypt with the DEFAULT key type;
     * Tap2Phone mode wraps the data in a Tap2PhoneKeyParam with its extra arguments null or false.
     * A CryptoDeviceException propagates to execute, which turns it into an error reply.
     */
    private byte[] decryptPan(BaseCryptoDevice cryptoDevice, String encryptedPan) throws CryptoDeviceException {
        byte[] decryptedPan;
        if (AppConfig.isTap2Phone()) {
            KeyParams key = new Tap2PhoneKeyParam(KeyType.DEFAULT, Base64.decode(encryptedPan, Base64.NO_WRAP), null, false, false, null);
            decryptedPan = cryptoDevice.getKeyManager().decrypt(key);
        } else {
            KeyParams key = new KeyParams(KeyType.DEFAULT, Base64.decode(encryptedPan, Base64.NO_WRAP));
            decryptedPan = cryptoDevice.getKeyManager().decrypt(key);
        }
        return decryptedPan;
    }

    /**
     * Builds a reply that carries only the ids and the error code, with no PIN data.
     */
    private TerminalMessage buildErrorMessage(ErrorCode errorCode) {
        EnterPinMessage message = new EnterPinMessage();
        message.setCommandId(getDetails().getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        message.setErrorCode(errorCode.code());

        return message;
    }

    static {
        System.loadLibrary("native4");
    }


}
