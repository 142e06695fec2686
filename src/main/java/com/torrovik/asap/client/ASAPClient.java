/*
 * Keeps one client per process that talks to a card terminal app and sends each request through a
 * small state machine: init (the handshake), then auth, then exchange. dispatch takes the single
 * request slot (requestInProgress and currentRequest, guarded by lock) on the caller's thread and
 * then runs the state machine on a pooled worker. ExchangeRequests pass host data between the
 * terminal and a HostDataHandler, while other requests are serialized and sent through a
 * GenericExchanger, and WAIT responses or fatal terminal errors lead to repeated pings. Results go
 * back through the request's callback; sendSync turns this into a blocking call, and the static
 * finished flag lets the worker, awaitResponse and stop end a transaction. Settings can change
 * only while no request holds the slot, and setHostDataExchanger starts a background loop that
 * keeps sending ExchangeRequests until it is asked to stop.
 */
package com.torrovik.asap.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.torrovik.asap.AsapSettings;
import com.torrovik.asap.CryptoProvider;
import com.torrovik.asap.ProtocolVersions;
import com.torrovik.asap.RsaCrypto;
import com.torrovik.asap.Sha1RsaCrypto;
import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.GetDataExchangeResponse;
import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.protocol.ReformatRequestFields;
import com.torrovik.asap.protocol.ReformatResponseFields;
import com.torrovik.asap.protocol.request.ExchangeRequest;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.response.ExchangeResponse;
import com.torrovik.asap.protocol.response.Response;
import com.torrovik.asap.utils.AsapPreferences;
import com.torrovik.asap.utils.DebugLog;
import com.torrovik.asap.utils.XmlMapperFactory;

import app.crypto.certs.CertificateChains;
import app.crypto.certs.RsaCipher;
import app.crypto.errors.CertificateException2;
import app.crypto.errors.CryptoException;
import app.crypto.errors.KeyException;

import exceptions.BaseTerminalException;
import exceptions.DeviceException;
import exceptions.FatalTerminalException;
import exceptions.PrinterException;
import exceptions.ProtocolException;
import exceptions.ReaderException;
import exceptions.StorageException;
import exceptions.TerminalException;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.Certificate;

public class ASAPClient {
    // logs
    private static String TAG = "com.torrovik.asap.client.a";

    /**
     * TAG is static, so the new tag applies to every later log line of this class, not just one
     * instance.
     */
    public static void setTag(String tag) {
        TAG = tag;
    }

    // const
    public static final long TRANSACTION_TIMEOUT = 60 * 1000L;

    static final String PROTOCOL_VERSION = "0.2.6";
    public static final String CLIENT_VERSION = "2.1";
    /**
     * Joins the protocol and client versions with a colon, giving "0.2.6:2.1".
     */
    static final String VERSION = PROTOCOL_VERSION + ":" + CLIENT_VERSION;
    public static final String[] SUPPORTED_VERSIONS = {"2.0", "2.1"};

    public static final String FINISH_ACTION = "com.torrovik.asap.client.ASAPClient.FINISH_ACTION";
    /**
     * Caps auth attempts in fetchCertificates; ATTEMPT_LIMIT below caps handshake tries in
     * performHandshake.
     */
    private static final int RETRY_LIMIT = 3;
    private static final int ATTEMPT_LIMIT = 3;
    private static final int UNSET = -1;
    private static final String CASHBOX_SERVICE_CLASS = "com.torrovik.cardterminal.CashboxService";

    // singleton
    private static AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Created eagerly when the class loads. The static finished flag above is shared by the worker
     * loop, awaitResponse and stop to end the current transaction.
     */
    private static final ASAPClient INSTANCE = new ASAPClient();

    // settings
    private String targetPackage = "com.torrovik.cardterminal";
    private RSAPrivateKey privateKey;
    private List<Certificate> certificates;
    /**
     * Until setPrivateKey, loadPrivateKey or setCipher replaces it, the provider is built with a
     * null key.
     */
    private CryptoProvider cipher = new RsaCrypto(null);
    private Transport transport = AsapSettings.ClientTransportFactory.create();

    // state
    enum ClientState {
        /**
         * A request moves NEED_INIT to NEED_AUTH through performHandshake, then to READY_XCHG
         * through authenticate. Terminal errors send it back to NEED_INIT, and device errors send
         * it back to NEED_AUTH.
         */
        NEED_INIT, NEED_AUTH, READY_XCHG
    }

    /**
     * Kept between requests, so a later request skips init and auth while the client is still in
     * READY_XCHG; reset puts it back to NEED_INIT.
     */
    private ClientState state = ClientState.NEED_INIT;

    // guards requestInProgress and currentRequest
    private final Object lock = new Object();
    private boolean requestInProgress;

    // protocol session data
    private List<Certificate> certificateChain;
    /**
     * The handshake result supplies the protocol version used to serialize requests and
     * deserialize responses, and the certificate chain that fetchCertificates returns.
     */
    private Initializer.InitResult handshake;
    private AuthExchanger.AuthResult authResult;
    private String clientAppPackage = "";
    private String clientAppPackageActivity = "";

    // session exchangers
    private Initializer<Body.Field_V2> handshakeSession;
    private AuthExchanger<Body.Field_V2> authSession;
    private GenericExchanger<Body.Field_V2, ?> exchangeSession;
    private HostDataHandler hostDataExchanger;

    /**
     * Passed to ReformatRequestFields.serialize for every non-exchange request.
     */
    private boolean strictFormat = true;

    /**
     * Each dispatch submits one runnable to this pool, so the transaction runs off the caller's
     * thread.
     */
    ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    /**
     * exchangeRunning lets only one background exchange thread exist at a time, and that thread
     * checks exchangeStopRequested before each iteration.
     */
    private AtomicBoolean exchangeRunning = new AtomicBoolean(false);
    private AtomicBoolean exchangeStopRequested = new AtomicBoolean(false);

    private Request currentRequest = null;
    private Thread exchangeThread = null;

    public static ASAPClient getInstance() {
        return INSTANCE;
    }

    /**
     * Uses AsapSettings.getTimeout(), not TRANSACTION_TIMEOUT. With a 60000 ms timeout and a start
     * at 1000, the check is false at 61000 (difference 60000) and true from 61001 (difference
     * 60001).
     */
    private boolean isTransactionTimedOut(long startTime) {
        return (System.currentTimeMillis() - startTime) > AsapSettings.getTimeout();
    }

    /**
     * Blocks until the worker's callback counts the latch down. With a 60000 ms setting it waits
     * up to 120000 ms. On expiry it returns normally; an interrupt becomes a CryptoException, and
     * the finally block still releases the slot because completed stays false.
     */
    private void awaitResponse(CountDownLatch countDownLatch) throws CryptoException {
        long timeout = AsapSettings.getTimeout() * 2L;
        boolean completed = false;

        try {
            // wait up to twice the transaction timeout
            completed = countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
            throw new CryptoException("Sync request: wait interrupt");
        }
        // current request is finished
        finally {
            // On expiry or interrupt the slot is released and finished is set even if the worker
            // is still running. The worker's loop then stops at its next check of finished.
            if (!completed) {
                synchronized (lock) {
                    ASAPClient.finished.set(true);
                    currentRequest = null;
                    requestInProgress = false;
                }
            }
        }
    }

    /**
     * Takes the slot at once when it is free. When it is busy, an incoming ExchangeRequest always
     * gets a StorageException, which the background loop logs as not needed. A non-exchange
     * request waits only behind an ExchangeRequest, polling every 200 ms; behind any other request
     * it gets a StorageException. An interrupt during the poll is printed and polling goes on.
     */
    private void waitForRequestSlot(Context context, Request request) throws StorageException {
        DebugLog.info(context, TAG, "isRequestInProgressOrWait: requestInProgress = " + this.requestInProgress +
                "; lastRequestProgress = " + currentRequest + "; request = " + request);

        synchronized (lock) {
            if (!this.requestInProgress) {
                currentRequest = request;
                this.requestInProgress = true;
                return;
            }
        }

        // request do not send if other request in progress
        if (!(request instanceof ExchangeRequest)) {
            // need wait exchange stop for start other request
            if (currentRequest instanceof ExchangeRequest) {
                DebugLog.info(context, TAG, "isRequestInProgressOrWait: need wait exchange end");
                while (true) {
                    synchronized (lock) {
                        if (!this.requestInProgress) {
                            currentRequest = request;
                            this.requestInProgress = true;
                            return;
                        }
                    }
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                throw new StorageException();
            }
        } else {
            throw new StorageException();
        }
    }

    /**
     * The loop runs its body with i = 2, 1 and 0, so there are three attempts. The first two
     * failures each sleep 2000 ms, and the third rethrows, leaving the state unchanged. The
     * session is kept in handshakeSession so that reset can close it.
     */
    private void performHandshake(Context context) throws CryptoException {
        // INIT exchange, retried a few times
        for (int i = ATTEMPT_LIMIT; i-- > 0; ) {
            try {
                final Initializer initializer = new Initializer<>(context);
                handshakeSession = initializer;
                handshake = initializer.initialize(certificates, cipher, transport);
                certificateChain = handshake.getCertificates();
                break;
            } catch (CryptoException ex) {
                DebugLog.warn(context, TAG, "ASAPException: " + ex);
                if (i > 0) {
                    try {
                        Thread.sleep(2000L);
                    }
                    // ignore it
                    catch (Exception ignore) {
                    }
                } else {
                    throw ex;
                }
            }
        }
        state = ClientState.NEED_AUTH;
    }

    /**
     * A TerminalException is not rethrown: the state goes back to NEED_INIT, so the caller's loop
     * runs the handshake again. Any other exception propagates and leaves the state at NEED_AUTH.
     */
    private void authenticate(Context context) throws CryptoException {
        AuthExchanger authExchanger = new AuthExchanger<>(context, cipher);
        authSession = authExchanger;
        try {
            authResult = authExchanger.authenticate(handshake, cipher, transport);
        } catch (TerminalException e) {
            // restart init
            state = ClientState.NEED_INIT;
            return;
        }
        state = ClientState.READY_XCHG;
    }

    /**
     * Repeats a cycle: ask the terminal for host data, pass it to the handler, then send the
     * handler's result back. It returns normally only when GetDataExchanger throws
     * PrinterException, which means the terminal has no more data. A null handler gives a
     * CryptoException at once.
     */
    private void exchangeHostData(Context context, AuthExchanger.AuthResult authResult, int timeout) throws CryptoException {
        if (hostDataExchanger != null) {
            // loop requests until the terminal has no more host data
            HostData hostDataResponse;
            long pumpStart = System.currentTimeMillis();
            while (true) {
                // send request
                GetDataExchanger dataExchanger = new GetDataExchanger<>(context, cipher, timeout);
                GetDataExchangeResponse hostDataRequest;
                try {
                    hostDataRequest = dataExchanger.exchange(authResult, transport);
                } catch (PrinterException ignore) {
                    // No getDataExchange command in response. Return as success
                    return;
                }
                // handle host data
                hostDataResponse = new HostData(hostDataRequest.getHttpAddress(),
                        hostDataRequest.getHttpMethod(), hostDataRequest.getHttpHeader(), hostDataRequest.getHttpDataBytes());

                DebugLog.debug(context, TAG, "hostDataResponse: " + hostDataResponse);

                // exchange it
                try {
                    hostDataResponse = hostDataExchanger.handle(hostDataResponse);
                } catch (CryptoException ex) {
                    DebugLog.warn(context, TAG, "ASAPException: " + ex);
                    // A handler failure is retried with a new data request, unless the transaction
                    // was stopped or the time since pumpStart passed the timeout. In those cases
                    // the error goes to the caller.
                    if (finished.get() || isTransactionTimedOut(pumpStart)) throw ex;
                    continue;
                }

                DebugLog.debug(context, TAG, "hostDataExchanger.exchange return: " + hostDataResponse);

                // send exchange result
                SetDataExchangeClient setDataExchangeClient = new SetDataExchangeClient<>(context, cipher, timeout);
                try {
                    // ignore response
                    setDataExchangeClient.setDataExchange(hostDataResponse.getDataAsBase64(), hostDataResponse.getError(), authResult, transport);
                } catch (CryptoException ex) {
                    DebugLog.warn(context, TAG, "ASAPException: " + ex);
                    // ignore it
                }
            }
        } else throw new CryptoException("Host data exchanger not set");
    }

    /**
     * Settings changes are refused with StorageException while a request holds the slot; the flag
     * is read under lock by isRequestInProgress.
     */
    private void ensureNotBusy() throws StorageException {
        if (!isRequestInProgress()) return;

        throw new StorageException("Other request in progress");
    }

    private boolean isRequestInProgress() {
        synchronized (lock) {
            return requestInProgress;
        }
    }

    /**
     * Protected, so the class can be subclassed; code using the library gets the shared object
     * from getInstance.
     */
    protected ASAPClient() {
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public void setClientAppPackage(String clientAppPackage) {
        this.clientAppPackage = clientAppPackage;
    }

    public void setClientAppPackageActivity(String clientAppPackageActivity) {
        this.clientAppPackageActivity = clientAppPackageActivity;
    }

    /**
     * The chain is checked before it is stored, so a chain that fails verification leaves the
     * previous certificates in place.
     */
    public void setCertificates(@NonNull List<Certificate> certificates) throws CertificateException2, StorageException {
        ensureNotBusy();
        CertificateChains.verifyChain(certificates);

        synchronized (lock) {
            this.certificates = certificates;
        }
    }

    /**
     * Unlike setCertificates, the parsed chain is stored before it is checked. If verification
     * fails, certificates becomes null and the previous chain is lost. A parse error throws before
     * the assignment and leaves the previous chain.
     */
    public void loadCertificates(@NonNull String pem) throws CertificateException2, StorageException {
        ensureNotBusy();

        synchronized (lock) {
            List<Certificate> parsed = CertificateChains.parsePemChain(pem);
            this.certificates = parsed;

            try {
                //if chain not verify, will be throw exception
                CertificateChains.verifyChain(parsed);
            } catch (CertificateException2 e) {
                this.certificates = null;
                throw e;
            }
        }
    }

    /**
     * Picks the crypto provider by comparing CLIENT_VERSION with the ProtocolVersions constants.
     * If neither comparison is equal, the key is stored but the cipher keeps its previous value.
     */
    public void setPrivateKey(@NonNull RSAPrivateKey privateKey) throws StorageException {
        ensureNotBusy();

        synchronized (lock) {
            this.privateKey = privateKey;
            if (CLIENT_VERSION.compareTo(ProtocolVersions.RSA_VERSION) == 0)
                this.cipher = new RsaCrypto(privateKey);
            else if (CLIENT_VERSION.compareTo(ProtocolVersions.SHA1_RSA_VERSION) == 0)
                this.cipher = new Sha1RsaCrypto(privateKey);
        }
    }

    /**
     * On a KeyException the stored key becomes null, while the cipher keeps whatever it held
     * before.
     */
    public void loadPrivateKey(@NonNull String pem) throws KeyException, StorageException {
        ensureNotBusy();

        synchronized (lock) {
            try {
                this.privateKey = RsaCipher.loadPrivateKey(pem);
                if (CLIENT_VERSION.compareTo(ProtocolVersions.RSA_VERSION) == 0)
                    this.cipher = new RsaCrypto(privateKey);
                else if (CLIENT_VERSION.compareTo(ProtocolVersions.SHA1_RSA_VERSION) == 0)
                    this.cipher = new Sha1RsaCrypto(privateKey);
            } catch (KeyException e) {
                this.privateKey = null;
                throw e;
            }
        }
    }

    /**
     * The key is cleared because the supplied provider takes over from the one built from
     * privateKey.
     */
    public void setCipher(@NonNull CryptoProvider cipher) throws StorageException {
        ensureNotBusy();

        synchronized (lock) {
            this.cipher = cipher;
            this.privateKey = null;
        }
    }

    public void setTransport(Transport transport) throws StorageException {
        ensureNotBusy();

        synchronized (lock) {
            this.transport = transport;
        }
    }

    /**
     * A null handler asks the background loop to stop, which it does after its current sleep. A
     * non-null handler starts the loop, which does nothing if a loop is already running, so the
     * timeout from a later call is ignored until the loop ends.
     */
    public void setHostDataExchanger(Context context, HostDataHandler hostDataExchanger, int timeout) throws StorageException {
        ensureNotBusy();

        DebugLog.info(context, TAG, "setHostDataExchanger - " + hostDataExchanger);

        synchronized (lock) {
            this.hostDataExchanger = hostDataExchanger;
            if (hostDataExchanger == null) {
                exchangeStopRequested.set(true);
            } else {
                startExchangeLoop(context, timeout);
            }
        }
    }

    public void setStrictFormat(boolean strictFormat) throws StorageException {
        ensureNotBusy();

        synchronized (lock) {
            this.strictFormat = strictFormat;
        }
    }

    /**
     * Uses a 500 ms exchanger timeout.
     */
    public <T_RESPONSE extends Response> void send(Context context, Request request, Class<T_RESPONSE> responseClientClass) throws CryptoException {
        send(context, request, responseClientClass, 500);
    }

    /**
     * Returns once the request is queued. The response or error arrives later through the
     * request's callback, on the pool thread.
     */
    public <T_RESPONSE extends Response> void send(Context context, Request request, Class<T_RESPONSE> responseClientClass, int timeout) throws CryptoException {
        XmlMapperFactory.checkDependencies(context);
        startCashboxService(context);
        dispatch(context, request, responseClientClass, timeout);
    }

    protected <T_RESPONSE extends Response> void dispatch(Context context, Request request, Class<T_RESPONSE> responseClientClass) throws StorageException {
        dispatch(context, request, responseClientClass, 500);
    }

    /**
     * The slot is taken on the calling thread, so this call may block behind an exchange or throw
     * StorageException before anything is queued.
     */
    protected <T_RESPONSE extends Response> void dispatch(Context context, Request request, Class<T_RESPONSE> responseClientClass, int timeout) throws StorageException {
        DebugLog.info(context, TAG, "execute");

        waitForRequestSlot(context, request);

        Runnable runnable = () -> {
            boolean retry = false;

            try {
                // Cleared at the start because the previous transaction, stop or an expired wait
                // leaves it true, which would end this loop at once.
                ASAPClient.finished.set(false);
                DebugLog.info(context, TAG, "-------------------- TRANSACTION BEGIN ---------------------");
                long mTransactionStart = System.currentTimeMillis();
                GenericExchanger<Body.Field_V2, ?> exchanger = null;

                while (true) {
                    if (finished.get()) {
                        break;
                    }
                    // The message quotes TRANSACTION_TIMEOUT, while the check itself uses
                    // AsapSettings.getTimeout().
                    if (isTransactionTimedOut(mTransactionStart))
                        throw new Exception("Transaction timeout [" + ASAPClient.TRANSACTION_TIMEOUT + "] is happend");

                    DebugLog.verbose(context, TAG, "currentState=" + state);

                    // After init or auth, the loop restarts so that the finished and timeout
                    // checks run again before the next stage.
                    if (state == ClientState.NEED_INIT) {
                        // WAIT flag
                        request.getCallback().onWait(Request.WaitInfo.INIT);
                        performHandshake(context);
                        continue; // restart
                    } else if (state == ClientState.NEED_AUTH) {
                        // WAIT flag
                        request.getCallback().onWait(Request.WaitInfo.AUTH);
                        authenticate(context);
                        continue; // restart
                    } else if (state != ClientState.READY_XCHG) {
                        throw new CryptoException("Critical error: client logic error.");
                    }

                    // check exchangeRequest
                    if (request instanceof ExchangeRequest) {
                        try {
                            exchangeHostData(context, authResult, timeout);
                        } catch (TerminalException te) {
                            // restart handshake & auth
                            state = ClientState.NEED_INIT;
                            continue; // restart
                        } catch (BaseTerminalException be) {
                            state = ClientState.NEED_INIT;
                            continue; // restart
                        } catch (DeviceException de) {
                            state = ClientState.NEED_AUTH;
                            continue; // restart
                        }

                        request.getCallback().onComplete(null);
                        finished.set(true);
                        continue; // loop ends on the finished flag
                    }

                    // The first send, and every send after an error reset retry, builds a new
                    // exchanger. Once retry is set, the same exchanger is used again after a 500
                    // ms pause, as a ping asking for the pending response.
                    if (!retry) {
                        DebugLog.debug(context, TAG, "c -> s (XCHG): " + request.toString());

                        exchanger = new GenericExchanger<>(context, retry, responseClientClass, cipher, timeout);
                    } else {
                        // repeat with the same exchanger: PING (empty transaction) for the next response
                        try {
                            Thread.sleep(500);
                        }
                        // ignore it
                        catch (Exception ignore) {
                        }
                        DebugLog.verbose(context, TAG, "c -> s (PING)");
                    }

                    Response response = null;
                    CryptoException exception = null;
                    try {
                        // A FatalTerminalException only switches to ping mode and keeps the state.
                        // A ReaderException means the terminal needs host data, so the pump runs
                        // and then a ping follows. Terminal and device errors change the state and
                        // clear retry, so the request is sent again from scratch after re-init or
                        // re-auth.
                        response = exchanger.exchange(ReformatRequestFields.serialize(request, handshake.getVersion(), strictFormat), authResult, transport);
                    } catch (FatalTerminalException ex) {
                        retry = true;
                        continue;
                    } catch (TerminalException ex) {
                        exception = ex;
                        retry = false;
                        state = ClientState.NEED_INIT;
                    } catch (BaseTerminalException ex) {
                        exception = ex;
                        retry = false;
                        state = ClientState.NEED_INIT;
                    } catch (DeviceException ex) {
                        exception = ex;
                        retry = false;
                        state = ClientState.NEED_AUTH;
                    } catch (ReaderException ignore) {
                        DebugLog.verbose(context, TAG, "Need dataExchange");
                        exchangeHostData(context, authResult, timeout);
                        retry = true;
                        continue;
                    }

                    // Any state change made by the catches above loops back to init or auth; the
                    // error is only logged and is not passed to the callback.
                    if (state != ClientState.READY_XCHG) {
                        String stackTrace = "";

                        if (exception != null) {
                            stackTrace = Log.getStackTraceString(exception);
                        }
                        DebugLog.warn(context, TAG, "c <- s (XCHG): next state is '" + state +
                                "' because got exception: " + stackTrace);

                        continue;
                    }

                    // A WAIT response reports XCHG progress through the callback and switches to
                    // pings until a final response arrives.
                    if (response != null && response.isWait()) {
                        retry = true;
                        // WAIT flag
                        request.getCallback().onWait(Request.WaitInfo.XCHG);
                        // restart to request empty exchange PING
                        continue;
                    }

                    // handle asap response with fields placed in the body
                    final Response serialize = ReformatResponseFields.deserialize(response, CLIENT_VERSION, handshake.getVersion());
                    DebugLog.debug(context, TAG, "c <- s (XCHG): " + (serialize != null ? serialize.toString() : "null"));

                    // request.onComplete - get response in UI
                    request.getCallback().onComplete(serialize);
                    // Setting finished ends the loop at its next check, and the finally block then
                    // releases the slot.
                    finished.set(true);
                }
            } catch (ProtocolException pe) {
                // ProtocolException is caught before the general handler and is reported through
                // the callback as a CryptoException with a fixed message.
                String errorMessage = "Failed to send INIT message. There are connection`s problem  or wrong server`s settings: cash mode property must be ON.";
                request.getCallback().onError(new CryptoException(errorMessage));
            } catch (Exception e) {
                // The state name shows which stage failed, for example NEED_AUTH when
                // authentication threw.
                String xcName = state.toString();
                String message = e.getMessage();
                if (e.getCause() != null) {
                    DebugLog.warn(context, TAG, e.getCause().toString());
                }
                DebugLog.warn(context, TAG, String.format( "Failed to execute %s. Get error: %s", xcName, message != null ? message : ""));
                request.getCallback().onError(e);
            } finally {
                // The slot is released here, whatever ended the loop, unless an expired wait has
                // already freed it for a later request, whose loop must go on.
                synchronized (lock) {
                    // The identity check matters when an expired sync wait has already released
                    // the slot and a newer request now holds it; clearing the slot then would cut
                    // that request's loop short.
                    if (currentRequest == request) {
                        finished.set(true);
                        currentRequest = null;
                        requestInProgress = false;
                    }
                }
                DebugLog.info(context, TAG, "--------------------- TRANSACTION END ----------------------");
            }
        };

        executor.submit(runnable);
    }

    /**
     * Synchronized on the instance, so sync calls run one at a time, including those from the
     * background exchange loop. The request's callback is replaced, and one-element arrays carry
     * the result out of the anonymous callback. If the wait expires, neither array is set and the
     * method returns null.
     */
    public synchronized <T_RESPONSE extends Response> T_RESPONSE sendSync(Context context, Request request, Class<T_RESPONSE> responseClientClass, int timeout) throws CryptoException {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Throwable[] errors = new Throwable[1];
        Response[] responses = new Response[1];

        request.setCallback(new Request.RequestCallback() {
            @Override
            public void onWait(Request.WaitInfo type) {

            }

            @Override
            public void onComplete(Response response) {
                responses[0] = response;
                countDownLatch.countDown();
            }

            @Override
            public void onError(Throwable error) {
                errors[0] = error;
                countDownLatch.countDown();
            }
        });

        send(context, request, responseClientClass, timeout);
        awaitResponse(countDownLatch);
        Throwable throwable = errors[0];
        if (throwable != null) {
            // An error with a message is rethrown using only that message; without a message, the
            // original error is kept as the cause.
            String message = throwable.getMessage();
            if (message != null)
                throw new CryptoException(message);
            throw new CryptoException("Execute exception:", errors[0]);
        } else {
            return (T_RESPONSE) responses[0];
        }
    }

    /**
     * Uses a 500 ms exchanger timeout.
     */
    public synchronized <T_RESPONSE extends Response> T_RESPONSE sendSync(Context context, Request request, Class<T_RESPONSE> responseClientClass) throws CryptoException {
        return sendSync(context, request, responseClientClass, 500);
    }

    /**
     * Looks up the app by a fixed package name, not targetPackage. The failure toast is posted to
     * the main looper so that it can be shown even when this is called from a background thread.
     */
    public void launchTerminal(@NonNull Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.torrovik.cardterminal");
        if (intent == null) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Cannot start Aria.POS", Toast.LENGTH_LONG).show());
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra asks the launched app to open with SETTINGS set to true.
        intent.putExtra("SETTINGS", true);
        context.startActivity(intent);
    }

    /**
     * Lock-free reset of the state machine and protocol session; the next dispatch or
     * fetchCertificates runs the handshake again. The init, auth and exchange sessions are closed
     * if present.
     */
    public void reset() {
        // reset state machine to uninit.. unauth. state.
        state = ClientState.NEED_INIT;

        if (certificateChain != null) {
            certificateChain.clear();
        }

        // force close any opened ports
        if (handshakeSession != null) {
            handshakeSession.close();
        }

        if (authSession != null) {
            authSession.close();
        }

        if (exchangeSession != null) {
            exchangeSession.close();
        }

        handshake = null;
        authResult = null;
    }

    /**
     * Runs init and auth until the client is ready and returns the certificate chain received during init.
     *
     * @return certificate chain
     */
    public List<Certificate> fetchCertificates(Context context) throws CryptoException {
        // Unlike dispatch, this takes the slot without waiting and runs init and auth on the
        // calling thread.
        startCashboxService(context);

        synchronized (lock) {
            if (requestInProgress) {
                throw new StorageException("Other request in progress");
            }
            requestInProgress = true;
        }

        ClientState checkState;
        try {
            // Repeats until READY_XCHG. A TerminalException during auth drops back to init and
            // goes round again, and after RETRY_LIMIT auth attempts the loop ends by throwing.
            int authAttempts = 0;
            do {
                if (state == ClientState.NEED_INIT) {
                    performHandshake(context);
                } else if (state == ClientState.NEED_AUTH) {
                    // If every auth throws TerminalException, the loop goes INIT, AUTH 1, INIT,
                    // AUTH 2, INIT, AUTH 3, INIT. At the fourth NEED_AUTH authAttempts is 3, which
                    // is >= 3, so the method throws after three auth attempts.
                    if (authAttempts++ >= RETRY_LIMIT) {
                        throw new CryptoException("Authentication failed");
                    }
                    authenticate(context);
                } else if (state != ClientState.READY_XCHG) {
                    // check state
                    throw new CryptoException("Critical error: client logic error.");
                }
                checkState = state;
            } while (checkState != ClientState.READY_XCHG);

            // return roundtrip certificates
            return CertificateChains.roundTripChain(certificateChain);
        } finally {
            synchronized (lock) {
                requestInProgress = false;
            }
        }
    }

    /**
     * Stops the current transaction, the transport and the exchange loop.
     */
    public void stop() {
        // Setting finished makes the worker loop stop at its next check. The transport is read
        // into a local before it is stopped, and the background loop is asked to stop only if it
        // is running.
        ASAPClient.finished.set(true);

        final Transport clientTransport = transport;
        if (clientTransport != null) clientTransport.stop();
        if (exchangeRunning.get()) exchangeStopRequested.set(true);
    }

    public void destroy() {
    }

    /**
     * Stores LOG_ENABLE as true in the library's preferences; disableLogging below stores false.
     */
    public void enableLogging(Context context) {
        AsapPreferences.putBoolean(context, "LOG_ENABLE", true);
    }

    public void disableLogging(Context context) {
        AsapPreferences.putBoolean(context, "LOG_ENABLE", false);
    }

    /**
     * Passes the value to CertificateChains.setToleranceHours.
     */
    public void setLogLevel(int tollerance) {
        CertificateChains.setToleranceHours(tollerance);
    }

    public void sendFinishBroadcast(Context context) {
        // Sends FINISH_ACTION with no target component or package set.
        Intent intent = new Intent();
        intent.setAction(FINISH_ACTION);

        context.sendBroadcast(intent);
    }

    /**
     * compareAndSet lets only the first caller start a thread until that thread ends. Each pass
     * sends an ExchangeRequest synchronously, logs a busy slot or an error, sleeps for timeout ms
     * and then checks the stop flag. exchangeRunning is cleared at the end so that the loop can be
     * started again.
     */
    public void startExchangeLoop(Context context, int timeout) {
        if (exchangeRunning.compareAndSet(false, true)) {
            exchangeStopRequested.set(false);
            DebugLog.info(context, TAG, "Start exchange");

            exchangeThread = new Thread(() -> {
                while (!exchangeStopRequested.get()) {
                    try {
                        sendSync(context, new ExchangeRequest(), ExchangeResponse.class, 500);
                    } catch (StorageException e) {
                        DebugLog.info(context, TAG, "execute exchange not need");
                    } catch (CryptoException e) {
                        DebugLog.info(context, TAG, "execute exchange exception - " + e.getMessage());
                    }
                    try {
                        Thread.sleep(timeout);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                DebugLog.info(context, TAG, "Stop exchange");
                exchangeRunning.set(false);
            });
            exchangeThread.start();
        }
    }

    /**
     * Called before every send and fetchCertificates. transport must be non-null here because its
     * type is logged. The explicit intent targets the service class in targetPackage and carries
     * the client package and activity extras.
     */
    public void startCashboxService(Context context) {
        DebugLog.info(context, TAG, "===================== NEW ASAP CLIENT ======================");
        DebugLog.info(context, TAG, "ASAP versions: library-1.5.33" +
                " protocol-" + PROTOCOL_VERSION + " client-" + CLIENT_VERSION );
        DebugLog.debug(context, TAG, String.format("Transport: %s", transport.getType().name()));

        ComponentName serviceName = new ComponentName(getTargetPackage(), CASHBOX_SERVICE_CLASS);
        Intent service = new Intent();
        service.putExtra("CLIENT_APP_PACKAGE", clientAppPackage);
        service.putExtra("CLIENT_APP_PACKAGE_ACTIVITY", clientAppPackageActivity);
        service.setComponent(serviceName);

        // Android 8+ (API 26) requires startForegroundService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
