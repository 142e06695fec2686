/*
 * Connects the ASAP protocol server to the cashbox request handler. run polls the server every 500
 * ms until it reports ready, runs initServer once, and then installs an observer that passes each
 * typed request to the handler and casts the answer back to the matching response type. initServer
 * loads the certificate chain, picks the server's transport from the ECR communication type (for
 * COM and USB a channel over the terminal serial port), and registers crypto objects whose signing
 * and decryption run on the terminal's crypto device. stop sets the flag that ends the readiness
 * wait and pauses the server.
 */
package com.sdk.common.cashbox.transport;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.torrovik.asap.AsapSettings;
import com.torrovik.asap.Channel;
import com.torrovik.asap.ProtocolVersions;
import com.torrovik.asap.RsaCrypto;
import com.torrovik.asap.Sha1RsaCrypto;
import com.torrovik.asap.protocol.request.AuthCancelRequest;
import com.torrovik.asap.protocol.request.AuthConfirmRequest;
import com.torrovik.asap.protocol.request.AuthorisationRequest;
import com.torrovik.asap.protocol.request.BalanceRequest;
import com.torrovik.asap.protocol.request.CardDataRequest;
import com.torrovik.asap.protocol.request.LogRequest;
import com.torrovik.asap.protocol.request.PaymentRequest;
import com.torrovik.asap.protocol.request.ReconciliationRequest;
import com.torrovik.asap.protocol.request.RefundRequest;
import com.torrovik.asap.protocol.request.ReportRequest;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.StatusRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.protocol.response.AuthCancelResponse;
import com.torrovik.asap.protocol.response.AuthConfirmResponse;
import com.torrovik.asap.protocol.response.AuthorisationResponse;
import com.torrovik.asap.protocol.response.BalanceResponse;
import com.torrovik.asap.protocol.response.CardDataResponse;
import com.torrovik.asap.protocol.response.LogResponse;
import com.torrovik.asap.protocol.response.PaymentResponse;
import com.torrovik.asap.protocol.response.ReconciliationResponse;
import com.torrovik.asap.protocol.response.RefundResponse;
import com.torrovik.asap.protocol.response.ReportResponse;
import com.torrovik.asap.protocol.response.Response;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.protocol.response.StatusResponse;
import com.torrovik.asap.protocol.response.VoidResponse;
import com.torrovik.asap.server.AsapServer;
import com.torrovik.asap.server.ProtocolHandler;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.rkl.DecryptException;
import com.torrovik.cardterminal.hal.exception.rkl.EncryptException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.CashboxSettings;
import com.sdk.common.keystore.CertificateManager;
import app.crypto.errors.CertificateException2;
import app.crypto.errors.DecryptionException;
import app.crypto.errors.EncryptionException;
import app.crypto.errors.KeyException;
import app.crypto.errors.ValidationException;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

public class ServerTransport extends Transport<Request, Response>
{
    private static final String TAG = "com.sdk.common.cashbox.transport.a";

    /**
     * Used for every AsapServer.getInstance call and passed to the crypto device by the two inner
     * crypto classes.
     */
    private Context context;
    private CashboxSettings settings;
    /**
     * Becomes true only when initServer gets through all its steps; a certificate failure leaves
     * it false, so the next run tries init again.
     */
    private boolean initialized = false;

    /**
     * Pause between two checks of a server that is not ready yet; stop() ends the wait.
     */
    private static final long READY_POLL_MS = 500;

    /**
     * Volatile so the value written by stop is seen by the thread polling in run's wait loop.
     */
    private volatile boolean stopped = false;

    /**
     * Constructor
     * @param context context
     * @param ecrSettings ecr settings
     */
    public ServerTransport(Context context, CashboxSettings ecrSettings)
    {
        // Both are only stored here; no server work happens until run.
        this.context = context;
        this.settings = ecrSettings;
    }

    /**
     * Check if server is running
     * @param context context
     */
    private boolean isServerRunning(Context context)
    {
        // run calls this before each 500 ms pause and leaves the wait as soon as it returns true.
        return AsapServer.getInstance(context).isReady();
    }

    /**
     * Init server
     * @param context context
     * @param settings cashbox settings
     */
    private void initServer(Context context, CashboxSettings settings)
    {
        Logger.instance().d(TAG,"initServer");

        // Terminal, CAD and root certificates are concatenated in that order into one string; any
        // exception while reading them aborts init before the server is touched.
        String chain = "";
        try
        {
            chain += CertificateManager.getTerminalCertificateString(context);
            chain += CertificateManager.getCadCertificateString(context);
            chain += CertificateManager.getRootCertificateString(context);
        }
        catch (Exception e)
        {
            Logger.instance().w(TAG,String.format("Failed init server: bad certificates chain. %s",Log.getStackTraceString(e)));
            return;
        }

        try
        {
            // A rejected chain also stops init, so the transport and crypto provider are left as
            // they were and initialized stays false.
            setCertificateChain(context,chain);
        }
        catch (CertificateException2 e)
        {
            Logger.instance().w(TAG,String.format("Failed init server: set certificates chain. %s",Log.getStackTraceString(e)));
            return;
        }

        // Transport first, then crypto provider; initialized is set only after both and the log
        // line.
        configureConnection(context,settings);
        registerSigners(context);
        // Logs "not set" when AsapSettings holds no transport type.
        Logger.instance().i(TAG,String.format("Server transport: %s", AsapSettings.getTransportType() == null ? "not set" :
                AsapSettings.getTransportType().name()));
        initialized = true;
    }

    /**
     * A rejected chain throws CertificateException2 from the server, which initServer logs before
     * returning.
     */
    private void setCertificateChain(Context context, String chain) throws CertificateException2
    {
        AsapServer.getInstance(context).setCertificateChain(chain);
    }

    private void registerSigners(Context context)
    {
        // RSA_VERSION is served by TerminalEncryptor and SHA1_RSA_VERSION by TerminalSigner. Both
        // get a null key because their overridden sign and decrypt call the terminal crypto
        // device instead of using a key object.
        ProtocolVersions versions = new ProtocolVersions()
        .add(ProtocolVersions.RSA_VERSION, new TerminalEncryptor(null))
        .add(ProtocolVersions.SHA1_RSA_VERSION, new TerminalSigner(null));

        // One provider object maps each protocol version to the crypto object that serves it.
        AsapServer.getInstance(context).setCryptoProvider(versions);

    }

    /**
     * Chooses how the server talks to the cashbox; called from initServer once the certificate
     * chain is accepted.
     */
    private void configureConnection(Context context, CashboxSettings settings)
    {
        // With no communication type nothing is configured and updateTransport is not called.
        if (settings.getEcrSettings().getCommunicationType() == null) return;
        switch (settings.getEcrSettings().getCommunicationType())
        {
        // COM and USB share one branch; they differ only in the port type picked when the channel
        // opens.
        case COM:
        case USB:
            AsapSettings.setTransportType(com.torrovik.asap.Transport.TransportType.USB);
            // The channel serves only the server side: getServer returns the channel itself and
            // getClient returns null.
            AsapSettings.setChannel(new Channel()
            {
                // Set after a successful open and cleared after a successful close; isOpen reports
                // it.
                private boolean opened = false;

                @Override
                public Channel getClient()
                {
                    return null;
                }

                @Override
                public Channel getServer()
                {
                    return this;
                }

                @Override
                public void open() throws ValidationException
                {
                    // The settings are read each time the channel opens, not when it is created,
                    // so they reflect the settings object's values at that moment; as in
                    // SerialTransport, _2 gives two stop bits and any other value one.
                    CashboxSettings.ComUsbSettings.StopBits stopBits =
                            settings.getComUsbSettings().getStopBits();
                    int stopBitsInt;
                    switch (stopBits)
                    {
                    case _2:
                        stopBitsInt = 2;
                        break;
                    case _1:
                    default:
                        stopBitsInt = 1;
                        break;
                    }
                    // Parsed in base 16, as in SerialTransport: "2580" becomes 9600.
                    BaseSerial.BaudRate baudRate = BaseSerial.BaudRate.fromIntValue(
                            Integer.parseInt(settings.getComUsbSettings().getBaudrate(), 16));
                    BaseSerial.DataBits dataBits = BaseSerial.DataBits.fromIntValue(
                            settings.getComUsbSettings().getNumberOfBits());
                    BaseSerial.Parity parity = BaseSerial.Parity.fromIntValue(
                            settings.getComUsbSettings().getParity().getCode());
                    BaseSerial.StopBits stopBitsLocal = BaseSerial.StopBits.fromIntValue(stopBitsInt);

                    try
                    {
                        // USB gives a USB port type and COM gives RS232; the port number comes
                        // from the settings.
                        AbstractTerminal.getInstance().getSerial().open(baudRate, dataBits, parity,
                                stopBitsLocal, new BaseSerial.Port(settings.getEcrSettings().getCommunicationType() ==
                                        CashboxSettings.ECRSettings.CommunicationType.USB ? BaseSerial.PortType.USB :
                                        BaseSerial.PortType.RS232,"/dev/ttyUSB",settings.getComUsbSettings().getPortNumber()));
                    }
                    catch (SerialOpenException |
                           SerialInvalidParamsException |
                           SerialHardwareException e)
                    {
                        // Serial errors reach the ASAP stack as ValidationException carrying only
                        // the serial exception's message, and opened stays false.
                        throw new ValidationException(e.getMessage());
                    }
                    opened = true;
                }

                @Override
                public void close() throws ValidationException
                {
                    try
                    {
                        AbstractTerminal.getInstance().getSerial().close();
                        // Only reached when close did not throw, so a failed close leaves the
                        // channel reported as open.
                        opened = false;
                    }
                    catch (Exception e)
                    {
                        throw new ValidationException(e.getMessage());
                    }
                }

                @Override
                public byte[] read(int timeout, int bytesToRead) throws ValidationException
                {
                    try
                    {
                        // No terminator is passed here, unlike the zero-byte terminator in
                        // SerialTransport; a read timeout is wrapped as ValidationException like
                        // the other serial errors.
                        return AbstractTerminal.getInstance().getSerial().read(timeout, bytesToRead, null);
                    }
                    catch (SerialNotOpenedException |
                            SerialInvalidParamsException |
                            SerialDataReadException |
                            SerialTimeoutException |
                            SerialHardwareException |
                            SerialOpenException e)
                    {
                        throw new ValidationException(e.getMessage());
                    }
                }

                @Override
                public void write(byte[] data) throws ValidationException
                {
                    try
                    {
                        // Write errors, including a port that is not open, are wrapped the same
                        // way.
                        AbstractTerminal.getInstance().getSerial().write(data);
                    }
                    catch (SerialNotOpenedException |
                            SerialInvalidParamsException |
                            SerialDataWriteException |
                            SerialHardwareException |
                            SerialOpenException e)
                    {
                        throw new ValidationException(e.getMessage());
                    }
                }

                @Override
                public boolean isOpen()
                {
                    return opened;
                }
            });
            break;
        case ETHERNET:
            AsapSettings.setTransportType(com.torrovik.asap.Transport.TransportType.TCP);
            // The port string is parsed as hexadecimal, so "1F90" sets port 8080.
            AsapSettings.setPort(Integer.parseInt(settings.getEthernetSettings().getTcpIpPort(),16));
            break;
        case INTENT:
            // Only the transport type is set; no channel or port is configured for this case.
            AsapSettings.setTransportType(com.torrovik.asap.Transport.TransportType.INTENT);
            break;
        default:
            // Other types change nothing, yet updateTransport below still runs.
            break;
        }
        // Applies the transport type, and the channel or port set above, to the server instance.
        AsapServer.getInstance(context).updateTransport(context);
    }

    @Override
    public void run()
    {
        // Waits for the server to report ready before setup and the observer; stop() ends the
        // wait.
        stopped = false;
        // stopped is checked once per pass, so stop ends the wait within about one 500 ms pause;
        // an interrupt during the sleep also ends run without setting anything up.
        while (!isServerRunning(context))
        {
            if (stopped) return;
            try
            {
                Thread.sleep(READY_POLL_MS);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
        // Init succeeds at most once per instance; later runs only reinstall the observer.
        if (!initialized)
        {
            initServer(context,settings);
        }

        // Installed even when initServer returned early, so requests still reach the handler while
        // initialized stays false.
        AsapServer.getInstance(context).setObserver(new ProtocolHandler()
        {
            @Override
            public SaleResponse handle(SaleRequest request)
            {
                // Every handle method forwards the request unchanged; the handler must return the
                // response class that matches the request, or the cast throws ClassCastException.
                return (SaleResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public VoidResponse handle(VoidRequest request)
            {
                return (VoidResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public StatusResponse handle(StatusRequest request)
            {
                return (StatusResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public RefundResponse handle(RefundRequest request)
            {
                return (RefundResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public BalanceResponse handle(BalanceRequest request)
            {
                return (BalanceResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public ReconciliationResponse handle(ReconciliationRequest request)
            {
                return (ReconciliationResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public ReportResponse handle(ReportRequest request)
            {
                return (ReportResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public LogResponse handle(LogRequest request)
            {
                return (LogResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public CardDataResponse handle(CardDataRequest request)
            {
                return (CardDataResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public PaymentResponse handle(PaymentRequest request)
            {
                return (PaymentResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public AuthorisationResponse handle(AuthorisationRequest request)
            {
                return (AuthorisationResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public AuthConfirmResponse handle(AuthConfirmRequest request)
            {
                return (AuthConfirmResponse) ServerTransport.this.getHandler().process(request);
            }

            @Override
            public AuthCancelResponse handle(AuthCancelRequest request)
            {
                return (AuthCancelResponse) ServerTransport.this.getHandler().process(request);
            }
        });
    }

    @Override
    public void stop()
    {
        // Ends a wait in run within one poll; pause is called on the server whether or not run got
        // past the wait.
        stopped = true;
        AsapServer.getInstance(context).pause();
    }

    /**
     * Signer class for ASAP stack
     */
    private class TerminalSigner extends Sha1RsaCrypto
    {
        /**
         * The key reaches only the superclass; the overrides below do not use it.
         */
        public TerminalSigner(RSAPrivateKey privateKey)
    {
        super(privateKey);
    }

        @Override
        @NonNull
        public byte[] sign(byte[] sha) throws KeyException, EncryptionException
        {
            try
            {
                // Signs the given digest with the terminal key on the crypto device, passing the
                // context; a key load failure becomes KeyException and a signing failure
                // EncryptionException.
                return AbstractTerminal.getInstance().getCryptoDevice().getRKL().sign(context,sha);
            }
            catch (LoadPrivateKeyException e)
            {
                throw new KeyException("TerminalSigner: Cannot load terminal signed private key");
            }
            catch (EncryptException e)
            {
                throw new EncryptionException("TerminalSigner: Cannot sign data with terminal private key");
            }
        }

        @NonNull
        @Override
        public byte[] decrypt(byte[] val) throws KeyException, DecryptionException
        {
            try
            {
                // Decrypts on the crypto device the same way, mapping a failed decryption to
                // DecryptionException.
                return AbstractTerminal.getInstance().getCryptoDevice().getRKL().decrypt(context, val);
            }
            catch (LoadPrivateKeyException e)
            {
                throw new KeyException("TerminalSigner: Cannot load terminal decrypted private key");
            }
            catch (DecryptException e)
            {
                throw new DecryptionException("TerminalSigner: Cannot decrypt data with terminal private key");
            }
        }
    }

    /**
     * Encryptor class for ASAP stack
     */
    private class TerminalEncryptor extends RsaCrypto
    {
        public TerminalEncryptor(RSAPrivateKey privateKey)
        {
            super(privateKey);
        }

        @Override
        @NonNull
        public byte[] sign(byte[] sha) throws KeyException, EncryptionException
        {
            try
            {
                // For the RSA version the digest goes through the device's encrypt call, not its
                // sign call as in TerminalSigner.
                return AbstractTerminal.getInstance().getCryptoDevice().getRKL().encrypt(context,sha);
            }
            catch (LoadPrivateKeyException e)
            {
                throw new KeyException("TerminalSigner: Cannot load terminal signed private key");
            }
            catch (EncryptException e)
            {
                throw new EncryptionException("TerminalSigner: Cannot sign data with terminal private key");
            }
        }

        @NonNull
        @Override
        public byte[] decrypt(byte[] val) throws KeyException, DecryptionException
        {
            try
            {
                // Decryption is the same device call as in TerminalSigner's decrypt.
                return AbstractTerminal.getInstance().getCryptoDevice().getRKL().decrypt(context,val);
            }
            catch (LoadPrivateKeyException e)
            {
                throw new KeyException("TerminalSigner: Cannot load terminal decrypted private key");
            }
            catch (DecryptException e)
            {
                throw new DecryptionException("TerminalSigner: Cannot decrypt data with terminal private key");
            }
        }
    }
}
