/*
 * Server side of the ASAP protocol: keeps the session tables and sends each incoming request, by
 * the state in its head, to the init, auth, exchange or host-data handler, writing each reply
 * through the configured Transport. Requests are posted to one HandlerThread, so dispatch and
 * every handler it calls run one at a time on that thread. A client first sends INIT, which stores
 * a session under the key the init handler returns. It then sends AUTH naming that key as head
 * auth, which yields a new token, and then XCHG or data exchange requests carrying that token. The
 * transport must be set before the first request is queued, as every handled path sends through
 * it.
 */
package com.torrovik.asap.server;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;

import com.torrovik.asap.AsapSettings;
import com.torrovik.asap.CryptoProvider;
import com.torrovik.asap.DefaultAndroidTransport;
import com.torrovik.asap.Sha1RsaCrypto;
import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.SetDataExchangeRequest;
import com.torrovik.asap.utils.Base64Codec;

import app.crypto.certs.CertificateChains;
import app.crypto.certs.RsaCipher;
import app.crypto.errors.CertificateException2;
import app.crypto.errors.CryptoException;
import app.crypto.errors.KeyException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.Certificate;

/**
 * Server communication class.
 */
public class ExchangeManager {

    /**
     * Created on first call; later calls return the same instance whatever context they pass.
     */
    private static ExchangeManager instance;

    public static ExchangeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExchangeManager(context);
        }

        return instance;
    }

    private ProtocolHandler exchangeCallback;
    private RSAPrivateKey privateKey;
    private List<Certificate> certificates;
    private Transport transport;
    private HostDataWaiter dataSink;
    private CryptoProvider signer;
    private String serverVersion;
    private String protocolVersion;

    /**
     * Base64 forms of raw request bytes that are queued or being dispatched, used to drop
     * duplicates; accessed while holding the set's own monitor.
     */
    private HashSet<String> pendingRequests;
    private final HandlerThread workerThread;
    /**
     * Written by handleInit: head auth of an init request to the key under which its session sits
     * in sessionsByKey.
     */
    private final HashMap<String, String> sessionKeysByAuth = new HashMap<>();
    /**
     * Session key to session; both timeout checks read their entries from here.
     */
    private final HashMap<String, SessionData> sessionsByKey = new HashMap<>();
    /**
     * Written by handleAuth: the encryptedRandom token returned by authentication to the session;
     * XCHG and data exchange requests find their session here by head auth.
     */
    private final HashMap<String, SessionData> sessionsByAuth = new HashMap<>();
    /**
     * Written together with sessionsByAuth: the same token to the session key the auth request
     * named, used to reach sessionsByKey for the timeout checks.
     */
    private final HashMap<String, String> authsByKey = new HashMap<>();
    /**
     * Read only by setExchangeCallback and isAvailable; enqueueRequest and dispatch do not check
     * it.
     */
    private boolean available = true;
    private final Object lock = new Object();
    private final InitHandler initProcessor;
    private final AuthHandler authProcessor;
    private final ExchangeHandler exchangeHandler;
    private final DataExchangeHandler responseBuilder;

    /**
     * 8 * 3600 * 1000 is 28,800,000 ms, which fits in int before widening to long. sessionTimeout
     * is measured from the session timestamp, authTimeout from the lastAccess set on a successful
     * auth.
     */
    private static final long sessionTimeout = 8 * 3600 * 1000; // 8 hours
    private static final long authTimeout = 8 * 3600 * 1000; // 8 hours

    /**
     * The context argument is not used; the worker thread started here serves every queued
     * request.
     */
    private ExchangeManager(Context context) {
        workerThread = new HandlerThread("queue_snc");
        initProcessor = new InitHandler();
        authProcessor = new AuthHandler();
        exchangeHandler = new ExchangeHandler();
        responseBuilder = new DataExchangeHandler();
        pendingRequests = new HashSet<>();

        available = true;
        workerThread.start();
    }

    /**
     * Parses a PEM RSA private key and builds a SHA1-RSA signer from it, replacing any earlier
     * signer; if parsing throws, neither field changes.
     */
    public void loadPrivateKey(@NonNull String pkeyPem) throws KeyException {
        privateKey = RsaCipher.loadPrivateKey(pkeyPem);
        signer = new Sha1RsaCrypto(privateKey);
    }

    /**
     * privateKey is cleared, so the given signer becomes the only key source; request handling
     * reads only signer.
     */
    public void setSigner(@NonNull CryptoProvider signer) {
        this.signer = signer;
        this.privateKey = null;
    }

    public void setVersions(String serverVersion, String protocolVersion) {
        this.serverVersion = serverVersion;
        this.protocolVersion = protocolVersion;
    }

    /**
     * Replaces the chain handed to the init and auth handlers; a parse failure throws before the
     * field is changed.
     */
    public void setCertificates(@NonNull String certs) throws CertificateException2 {
        certificates = CertificateChains.parsePemChain(certs);
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public void setDataSink(HostDataWaiter sink) {
        this.dataSink = sink;
    }

    /**
     * Takes effect only while available: the first accepted call marks the manager unavailable, so
     * later calls return without replacing the callback until resume(); after pause() calls are
     * ignored the same way.
     */
    public void setExchangeCallback(ProtocolHandler callback) {
        if (!isAvailable())
            return;

        synchronized (lock) {
            available = false;
        }

        this.exchangeCallback = callback;
    }

    public void pause() {
        synchronized (lock) {
            available = false;
        }
    }

    public void resume() {
        synchronized (lock) {
            available = true;
        }
    }

    public boolean isAvailable() {
        synchronized (lock) {
            return available;
        }
    }

    /** clears current ongoing sessions and the active certificate chain **/
    public void reset() {
        clearSessions();

        // The list is emptied in place rather than set to null, so later init and auth requests
        // receive an empty chain.
        if (certificates != null)
            certificates.clear();
    }

    /**
     * After this every lookup misses, so any client must start again from INIT; requests already
     * posted to the worker still run.
     */
    public void clearSessions() {
        synchronized (pendingRequests) {
            pendingRequests.clear();
        }
        sessionKeysByAuth.clear();
        sessionsByKey.clear();
        sessionsByAuth.clear();
        authsByKey.clear();
    }

    /**
     * Requests whose bytes match one still pending are dropped silently. A token is removed when
     * dispatch finishes, whether it returns normally or throws, so the same bytes can be queued
     * again afterwards.
     */
    public void enqueueRequest(Context context, byte[] requestBytes, RequestWrapper<?> request) throws CryptoException {
        // Equal bytes give equal tokens, so duplicates are detected on the exact request bytes,
        // not on the parsed request.
        final String token = Base64Codec.encode(requestBytes);

        synchronized (pendingRequests) {
            if (!pendingRequests.add(token)) {
                // this request is already pending
                return;
            }
        }

        // A new Handler each time, but all share the worker thread's looper, so posted requests
        // run one after another in the order posted.
        Handler executor = new Handler(workerThread.getLooper());

        executor.post(() -> {
            try {
                dispatch(context, request);

            } catch (CryptoException e) {
                e.printStackTrace();
            } finally {
                synchronized (pendingRequests) {
                    pendingRequests.remove(token);
                }
            }
        });
    }

    /**
     * Under the INTENT transport the request's XML bytes are handed to a DefaultAndroidTransport
     * before handling. A head state outside the switch gets no reply at all.
     */
    private void dispatch(Context context, RequestWrapper<?> request) throws CryptoException {
        if (AsapSettings.getTransportType() == Transport.TransportType.INTENT) {
            if (transport instanceof DefaultAndroidTransport) {
                ((DefaultAndroidTransport) transport).setClientData(request.toXmlString().getBytes());
            }
        }

        switch (request.getHead().getState()) {
            case INIT:
                handleInit(context, request);
                break;
            case AUTH:
                handleAuth(context, request);
                break;
            case XCHG:
                handleXchg(context, request);
                break;
            case GETDATAEXCHANGE:
                handleGetDataExchange(context, request);
                break;
            case SETDATAEXCHANGE:
                handleSetDataExchange(context, request);
                break;
        }
    }

    /**
     * Order matters: the request format is checked before any session lookup, and the signature
     * only after it, because the verification key is the session's host value stored during auth.
     * Each failed check sends its reply at once and stops. When dataSink holds a host request,
     * that request is passed to processExchange and the built reply is sent.
     */
    private void handleGetDataExchange(Context context, @NonNull RequestWrapper<?> request) {
        if (dataSink == null) {
            transport.send(context, responseBuilder.replyNoExchangeNeeded(request).getBytes());
            return;
        }

        responseBuilder.reset();
        responseBuilder.setSigner(signer);
        responseBuilder.setGet(true);

        // validates the request
        responseBuilder.checkRequest(request);

        if (responseBuilder.getErrorCode() != 0) {
            transport.send(context, responseBuilder.getResponse().getResponse().getBytes());
            return;
        }

        String authToken = request.getHead().getAuth();
        // sessionsByAuth and authsByKey are written together in handleAuth, so a token found in
        // one is found in the other.
        SessionData session = sessionsByAuth.get(authToken);
        String session_key = authsByKey.get(authToken);

        // An expired or unknown session gets a need-init reply; an expired authorisation gets
        // need-auth. Either way the client must repeat the handshake.
        if (!isSessionActive(session_key)) {
            transport.send(context, responseBuilder.replyNeedInit(request).getBytes());
            return;
        }

        if (!isAuthorised(session_key)) {
            transport.send(context, responseBuilder.replyNeedAuth(request).getBytes());
            return;
        }

        if (dataSink.getRequest() == null) {
            // no pending host request
            transport.send(context, responseBuilder.replyNoExchangeNeeded(request).getBytes());
            return;
        }

        responseBuilder.setKey(session.getHost());
        responseBuilder.checkSignature(request);

        if (responseBuilder.getErrorCode() != 0) {
            transport.send(context, responseBuilder.getResponse().getResponse().getBytes());
            return;
        }

        responseBuilder.processExchange(context, request, dataSink.getRequest(), serverVersion);

        DataExchangeHandler.ResponseHolder resp = responseBuilder.getResponse();
        int errCode = responseBuilder.getErrorCode();

        transport.send(context, resp.getResponse().getBytes());

    }

    /**
     * Runs the same checks as handleGetDataExchange but processes with no host request. The body
     * is then read as SetDataExchangeRequest; if that throws, an error reply carrying the
     * exception code is sent instead of the processed response. Otherwise the processed response
     * is sent first and the host data, with its HTTP bytes and error, reaches the sink afterwards.
     */
    private void handleSetDataExchange(Context context, @NonNull RequestWrapper<?> request) {
        if (dataSink == null) {
            transport.send(context, responseBuilder.replyNoExchangeNeeded(request).getBytes());
            return;
        }

        responseBuilder.reset();
        responseBuilder.setSigner(signer);
        responseBuilder.setGet(false);

        // validates the request
        responseBuilder.checkRequest(request);

        if (responseBuilder.getErrorCode() != 0) {
            transport.send(context, responseBuilder.getResponse().getResponse().getBytes());
            return;
        }

        String authToken = request.getHead().getAuth();
        SessionData session = sessionsByAuth.get(authToken);
        String session_key = authsByKey.get(authToken);

        if (!isSessionActive(session_key)) {
            transport.send(context, responseBuilder.replyNeedInit(request).getBytes());
            return;
        }

        if (!isAuthorised(session_key)) {
            transport.send(context, responseBuilder.replyNeedAuth(request).getBytes());
            return;
        }

        responseBuilder.setKey(session.getHost());
        responseBuilder.checkSignature(request);

        if (responseBuilder.getErrorCode() != 0) {
            transport.send(context, responseBuilder.getResponse().getResponse().getBytes());
            return;
        }

        responseBuilder.processExchange(context, request, null, serverVersion);
        DataExchangeHandler.ResponseHolder resp = responseBuilder.getResponse();
        int errCode = responseBuilder.getErrorCode();

        SetDataExchangeRequest dataReq;

        try {
            dataReq = new FieldsDeserializer().deserialize(request, SetDataExchangeRequest.class);
        } catch (CryptoException e) {
            transport.send(context, responseBuilder.buildResponse(request, null, e.getCode()).getBytes());
            return;
        }

        transport.send(context, resp.getResponse().getBytes());
        if (dataReq != null) {
            dataSink.deliver(new HostData("", "", "", dataReq.getHttpDataBytes(), dataReq.getHttpError()));
        }
    }

    /**
     * An init whose head auth maps to an active session and whose id equals the stored session id,
     * ignoring case, is answered with the stored bytes without running processInit again, so a
     * retried init gets the same reply. Otherwise the request is processed; error replies are sent
     * but leave the tables unchanged.
     */
    private void handleInit(Context context, @NonNull RequestWrapper<?> request) {
        Log.d("asap !!!!!!!!", "processingInit");
        // reset the handler
        initProcessor.reset();
        // initialise the handler
        initProcessor.setCertificates(certificates);
        initProcessor.setSigner(signer);

        // validates the request
        initProcessor.checkRequest(request);

        // on error: reply back to the caller
        if (initProcessor.getErrorCode() != 0) {
            transport.send(context, initProcessor.getSession().responseBytes);
            return;
        }

        String auth = request.getHead().getAuth();
        // For an unknown auth lk is null and hasSession fails, so the repeat check below is
        // skipped.
        String lk = sessionKeysByAuth.get(request.getHead().getAuth());

        if (hasSession(auth) && isSessionActive(lk)) {
            SessionData session = sessionsByKey.get(lk);

            // a repeated request gets the stored reply
            if (request.getHead().getId().compareToIgnoreCase(session.getSessionId()) == 0) {
                transport.send(context, session.getSignature());
                return;
            }
        }

        initProcessor.processInit(request);

        InitHandler.InitSession isession = initProcessor.getSession();

        if (initProcessor.getErrorCode() == 0) {
            // For example, auth A with signature S stores A to S and S to the session, so a later
            // AUTH naming S as head auth finds this session.
            sessionKeysByAuth.put(isession.auth, isession.signature);
            sessionsByKey.put(isession.signature, isession.session);
        }

        transport.send(context, isession.responseBytes);
    }

    /**
     * The head auth here must be the session key stored by init, as it is looked up in
     * sessionsByKey directly. Checks run in order: format, session timeout, then authentication
     * against the certificates and alias stored with that session. A session still authorised
     * whose endpoint equals the request id gets the stored payload again instead of a new auth.
     */
    private void handleAuth(Context context, RequestWrapper<?> request) {
        authProcessor.reset();
        authProcessor.setSigner(signer);
        authProcessor.setCertificates(certificates);
        authProcessor.handleRequest(request);

        if (authProcessor.getErrorCode() != 0) {
            transport.send(context, authProcessor.getState().responseBody);
            return;
        }

        String auth = request.getHead().getAuth();

        if (!isSessionActive(auth)) {
            transport.send(context, authProcessor.buildTimeoutResponse(request));
            return;
        }

        SessionData session = sessionsByKey.get(auth);
        authProcessor.setCertificates(session.getCertificates());
        authProcessor.setAuthKey(session.getAlias());
        authProcessor.authenticate(request);

        if (authProcessor.getErrorCode() != 0) {
            transport.send(context, authProcessor.getState().responseBody);
            return;
        }

        if (isAuthorised(auth)) {
            if (request.getHead().getId().compareToIgnoreCase(session.getEndpoint()) == 0) {
                transport.send(context, session.getPayload());
                return;
            }
        }

        authProcessor.processAuth(request);

        AuthHandler.AuthState state = authProcessor.getState();

        // On success the session keeps the reply for retries, restarts its authorisation clock,
        // and stores randomValue as host, the key later used to verify and sign exchange and data
        // messages. It is then indexed under encryptedRandom, which later requests must carry as
        // head auth to find it.
        if (authProcessor.getErrorCode() == 0) {
            session.setPayload(state.responseBody);
            session.setLastAccess(System.currentTimeMillis());

            session.setEndpoint(request.getHead().getId());
            session.setHost(state.randomValue);
            sessionsByAuth.put(state.encryptedRandom, session);
            authsByKey.put(state.encryptedRandom, auth);
        }

        transport.send(context, state.responseBody);
    }

    /**
     * Same gate order as the data exchange paths, plus a need-exchange reply while dataSink holds
     * a host request. A request whose id matches, ignoring case, the token of the last stored
     * exchange on this session gets the stored response without calling the callback again.
     */
    private void handleXchg(Context context, RequestWrapper<?> request) {
        exchangeHandler.reset();
        exchangeHandler.setSigner(signer);

        exchangeHandler.validateRequest(request);

        if (exchangeHandler.getErrorCode() != 0) {
            transport.send(context, exchangeHandler.getResult().getResponse().getBytes());
            return;
        }

        String authToken = request.getHead().getAuth();
        SessionData session = sessionsByAuth.get(authToken);
        String session_key = authsByKey.get(authToken);

        if (!isSessionActive(session_key)) {
            transport.send(context, exchangeHandler.buildNeedInitResponse(request).getBytes());
            return;
        }

        if (!isAuthorised(session_key)) {
            transport.send(context, exchangeHandler.buildNeedAuthResponse(request).getBytes());
            return;
        }

        // a host data request is still pending
        if (dataSink != null && dataSink.getRequest() != null) {
            transport.send(context, exchangeHandler.buildNeedExchangeResponse(request).getBytes());
            return;
        }

        // Verifying this request and signing its reply both use the session's host value.
        exchangeHandler.setSessionKey(session.getHost());
        exchangeHandler.validateSignature(request);

        if (exchangeHandler.getErrorCode() != 0) {
            transport.send(context, exchangeHandler.getResult().getResponse().getBytes());
            return;
        }

        if (hasExchangeData(authToken)) {
            if (request.getHead().getId().compareToIgnoreCase(session.getToken()) == 0) {
                transport.send(context, session.getResponse().getBytes());
                return;
            }
        }

        exchangeHandler.processExchange(context, request, exchangeCallback, serverVersion, protocolVersion);

        ExchangeHandler.ResponseHolder resp = exchangeHandler.getResult();

        // Failed exchanges (errorCode 1) are not stored, so a retry with the same id runs the
        // callback again.
        if (exchangeHandler.getErrorCode() == 0) {
            // retain the response for repeated requests
            session.setResponse(resp.getResponse());
            session.setToken(request.getHead().getId());
        }

        transport.send(context, resp.getResponse().getBytes());
    }

    /**
     * True only when init recorded a key for this auth and that key still maps to a session; the
     * session's age is not checked here.
     */
    private boolean hasSession(String authToken) {
        String key = sessionKeysByAuth.get(authToken);

        return (key != null && sessionsByKey.containsKey(key));
    }

    /**
     * An unknown key gives false; a session stamped at time t stays active while now - t is at
     * most 28,800,000 ms, the boundary itself included.
     */
    private boolean isSessionActive(String key) {
        SessionData data = sessionsByKey.get(key);
        if (data != null) {
            return (System.currentTimeMillis() - data.getTimestamp()) <= sessionTimeout;
        }

        return false;
    }

    /**
     * Same rule using lastAccess and authTimeout; the null check also rejects a key mapped to a
     * null session.
     */
    private boolean isAuthorised(String key) {
        if (sessionsByKey.containsKey(key)) {
            SessionData auth = sessionsByKey.get(key);
            if (auth != null) {
                return (System.currentTimeMillis() - auth.getLastAccess()) <= authTimeout;
            }
        }

        return false;
    }

    /**
     * In this class a session's response is set only by a successful XCHG, so this stays false
     * until one has been stored for the session.
     */
    private boolean hasExchangeData(String authToken) {
        SessionData data = sessionsByAuth.get(authToken);

        return (data != null && data.getResponse() != null);
    }
}
