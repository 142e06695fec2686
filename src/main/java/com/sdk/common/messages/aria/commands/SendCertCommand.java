/*
 * Handles certificate exchange: installs the device certificate sent by the host, returns the CAD
 * and terminal certificates, and generates a Base64 salt. The steps run in that fixed order, and
 * each failure returns early with its own SendCertError code, leaving later fields unset. Only
 * when every step succeeds is the success code set and the salt stored in the transaction context.
 * The salt bytes come from NativeBridge in Tap2Phone mode and from 16 random bytes otherwise.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.torrovik.common.NativeBridge;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.keystore.CertificateManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.CertificateCommandDetails;
import com.sdk.common.messages.terminal.SendCertMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.RandomUtils;

import exceptions.CadCertException;
import exceptions.CertLoadException;
import exceptions.KdmCertSaveException;
import exceptions.DeviceSignatureException;
import exceptions.TermCertException;
import exceptions.TermGenericCertException;
import org.bouncycastle.util.encoders.Base64;

public class SendCertCommand extends AriaCommand<CertificateCommandDetails> {


    public SendCertCommand(SendCertCommand certCommand) {
        super(certCommand);
    }

    @Override
    public TerminalMessage execute(StateRouter manager, CommandExecutorTransactionContext transactionContext) {

        Context context = manager.getGlobalManager().getActivityManager().getContext();
        SendCertMessage message = new SendCertMessage();
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        // A null or empty certificate is rejected as VERIFY_CERT_ERROR before CertificateManager
        // is called.
        if (details.getCertificate() == null || details.getCertificate().isEmpty()) {
            message.setErrorCode(SendCertError.VERIFY_CERT_ERROR.code());
            return message;
        }

        try {
            CertificateManager.installDeviceCertificate(context, details.getCertificate());
        } catch (DeviceSignatureException | CertLoadException | TermCertException e) {
            Logger.instance().e(className, "KDM Signature error " + Log.getStackTraceString(e));
            message.setErrorCode(SendCertError.VERIFY_CERT_ERROR.code());
            return message;
        } catch (KdmCertSaveException e) {
            Logger.instance().e(className, "Save KDM Cert error " + Log.getStackTraceString(e));
            message.setErrorCode(SendCertError.SAVE_KDM_CERT_ERROR.code());
            return message;
        }

        // Reached only after a successful install; the CAD certificate is fetched before the
        // terminal one, so a CAD failure reports LOAD_CAD_CERT_ERROR and the terminal certificate
        // is never read.
        try {
            message.setCadCert(CertificateManager.getCadCertificateString(context));
        } catch (CadCertException e) {
            Logger.instance().e(className, "Load CAD Cert error " + Log.getStackTraceString(e));
            message.setErrorCode(SendCertError.LOAD_CAD_CERT_ERROR.code());
            return message;
        }

        try {
            message.setDeviceCert(CertificateManager.getTerminalCertificateString(context));
        } catch (TermGenericCertException e) {
            Logger.instance().e(className, "Load TERM Cert error " + Log.getStackTraceString(e));
            message.setErrorCode(SendCertError.LOAD_TERM_CERT_ERROR.code());
            return message;
        }

        // In the RandomUtils branch, 16 bytes encode to 24 Base64 characters: five full 3-byte
        // groups give 20, and the last byte gives two characters plus two '=' pads.
        byte[] data = (AppConfig.isTap2Phone()) ? new NativeBridge().readBytes() : RandomUtils.randomBytes(16);

        byte[] base64 = null;
        try {
            // BouncyCastle's Base64.encode returns ASCII bytes, which become the salt string; any
            // exception here maps to GEN_RAND_ERROR.
            base64 = Base64.encode(data);
            message.setSalt(new String(base64));
        } catch (Exception e) {
            Logger.instance().e(className, "Base64 encode error " + Log.getStackTraceString(e));
            message.setErrorCode(SendCertError.GEN_RAND_ERROR.code());
            return message;
        }
        message.setErrorCode(ErrorCode.success());
        // The salt is read back from the message, so the context holds exactly the string sent in
        // the reply.
        transactionContext.setSalt(message.getSalt());
        return message;
    }

    @Override
    public AriaCommand copy() {
        return new SendCertCommand(this);
    }

    @Override
    public long getTimeout() {
        return 0;
    }

    /**
     * Codes 1 to 5 are combined with the send-cert module number in code() as module * 1000 +
     * value; for example, module 12 with LOAD_CAD_CERT_ERROR would give "12003".
     */
    enum SendCertError implements ErrorCode {
        //Certificate verification failed
        VERIFY_CERT_ERROR(1),
        //Load terminal cert error
        LOAD_TERM_CERT_ERROR(2),
        //Load CAD cert error
        LOAD_CAD_CERT_ERROR(3),
        //Generate random error
        GEN_RAND_ERROR(4),
        //Save certificate error
        SAVE_KDM_CERT_ERROR(5);

        private final int code;

        SendCertError(int code) {
            this.code = code;
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_SEND_CERT;
        }

        @Override
        public int getValue() {
            return code;
        }

        @Override
        public String code() {
            return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
        }
    }
}
