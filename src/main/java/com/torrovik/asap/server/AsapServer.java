package com.torrovik.asap.server;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torrovik.asap.AsapSettings;
import com.torrovik.asap.CryptoProvider;
import com.torrovik.asap.ProtocolVersions;
import com.torrovik.asap.RsaCrypto;
import com.torrovik.asap.Sha1RsaCrypto;
import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.API;
import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.Wrapper;
import com.torrovik.asap.utils.AsapPreferences;
import com.torrovik.asap.utils.DebugLog;
import com.torrovik.asap.utils.VersionUtils;

import app.crypto.certs.RsaCipher;
import app.crypto.errors.CertificateException2;
import app.crypto.errors.CryptoException;
import app.crypto.errors.KeyException;

import java.util.Arrays;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

/**
 * Main class of ASAP server. A single instance is obtained with {@link #getInstance(Context)}.
 */
public class AsapServer {

    private static final String LOG_TAG = "com.torrovik.asap.server.a";
    static final String V2_0 = "2.0";
    static final String V2_1 = "2.1";
    static final String V0_2_3 = "0.2.3";
    static final String V0_2_6 = "0.2.6";
    static final String SERVER_VERSION = V2_1;
    /**
     * Evaluates to "0.2.6:2.1".
     */
    static final String PROTOCOL_VERSION_RANGE = V0_2_6 + ':' + SERVER_VERSION;
    /**
     * Values accepted as the second field of the version token. "" and "2.0" select
     * VERSION_ASNC_FIELD_V1, and "2.1" selects VERSION_ASNC_FIELD_V2.
     */
    static final String[] SUPPORTED_VERSIONS = {"", V2_0, SERVER_VERSION};

    private static AsapServer instance;
    private static SessionHandler asyncServer = null;
    private static ExchangeManager syncServer = null;
    /**
     * Created when the class loads; it is replaced only by updateTransport.
     */
    private static Transport transport = AsapSettings.ServerTransportFactory.create();

    // crypto provider shared with both servers
    private CryptoProvider cryptoProvider = new RsaCrypto(null);

    // exchange data processor manager
    private HostDataWaiter exchanger = new HostDataWaiter();

    /**
     * The basic class that can be initialized once.
     *
     * @param context instance of System Context
     * @return instance AsapServer
     */
    public static AsapServer getInstance(Context context) {
        // The context is used only on the first call; later calls return the existing instance and
        // ignore it.
        if (instance == null) instance = new AsapServer(context);
        return instance;
    }

    public static AsapServer peekInstance() {
        return instance;
    }

    private AsapServer(Context context) {
        DebugLog.info(context, LOG_TAG, "===================== NEW ASAP SERVER ======================");
        DebugLog.info(context, LOG_TAG, "ASAP versions: library-" + ServerInfo.LIBRARY_VERSION + " protocol-" + V0_2_6 + " server-" + SERVER_VERSION);
        DebugLog.debug(context, LOG_TAG, String.format("Transport: %s", transport.getType().name()));
        // Mappers are created before any request can arrive and be parsed.
        Wrapper.createMappers();
        asyncServer = SessionHandler.getInstance(context);
        syncServer = ExchangeManager.getInstance(context);
        asyncServer.setTransport(transport);
        syncServer.setTransport(transport);
        // The receive callback is registered last, once both servers already hold the transport.
        transport.receive(context, bytes -> dispatchRequest(context, bytes));
    }

    /**
     * origin is the server version from the token and version is the protocol version; both
     * servers and a ProtocolVersions crypto provider are updated together.
     */
    private void bindVersion(String origin, String version) {
        syncServer.setVersions(origin, version);
        asyncServer.setVersions(origin, version);
        if (cryptoProvider != null && cryptoProvider instanceof ProtocolVersions) {
            ((ProtocolVersions) cryptoProvider).selectVersion(origin);
        }
    }

    private void attachExchanger() {
        syncServer.setDataSink(exchanger);
        asyncServer.setDataExchange(exchanger);
    }

    /**
     * Loads the private key and sets the crypto providers for the protocol versions.
     *
     * @param sourceKeyStore The keystore source.
     * @throws KeyException KeyStrategy exception.
     */
    public void configureKey(@NonNull String sourceKeyStore) throws KeyException {
        syncServer.loadPrivateKey(sourceKeyStore);
        asyncServer.setPrivateKey(sourceKeyStore);
        RSAPrivateKey privateKey = RsaCipher.loadPrivateKey(sourceKeyStore);
        // init cipher listeners: RSA & SHA1RSA
        CryptoProvider sha1RsaCrypto = new Sha1RsaCrypto(privateKey);
        CryptoProvider rsaCrypto = new RsaCrypto(privateKey);
        setCryptoProvider(new ProtocolVersions()
                .register(ProtocolVersions.RSA_PROTOCOL, rsaCrypto)
                .register(ProtocolVersions.SHA1_RSA_PROTOCOL, sha1RsaCrypto));
    }

    /**
     * Set a crypto provider for requests/responses.
     *
     * @param provider The crypto provider.
     */
    public void setCryptoProvider(@NonNull CryptoProvider provider) {
        cryptoProvider = provider;
        asyncServer.setSigner(provider);
        syncServer.setSigner(provider);
    }

    /**
     * Passes a PEM certificate chain to both servers.
     *
     * @param chain The PEM certificate chain.
     * @throws CertificateException2 Certificate exception.
     */
    public void setCertificateChain(@NonNull String chain) throws CertificateException2 {
        asyncServer.setCertificates(chain);
        syncServer.setCertificates(chain);
    }

    /**
     * Sets the observer on both servers.
     *
     * @param listener The observer.
     */
    public void setObserver(ProtocolHandler listener) {
        asyncServer.setResponseListener(listener);
        syncServer.setExchangeCallback(listener);
    }

    public void start() {
        asyncServer.pauseListening();
        syncServer.pause();
    }

    public void pause() {
        asyncServer.resumeListening();
        syncServer.resume();
    }

    public void resume() {
        asyncServer.reset();
        syncServer.reset();
    }

    public void stop() {
        asyncServer.clearCaches();
        syncServer.clearSessions();
    }

    /**
     * Enables logging.
     *
     * @param context The System Context object.
     */
    public void enableLog(Context context) {
        AsapPreferences.putBoolean(context, "LOG_ENABLE", true);
    }

    /**
     * Disables logging.
     *
     * @param context The System Context object.
     */
    public void disableLog(Context context) {
        AsapPreferences.putBoolean(context, "LOG_ENABLE", false);
    }

    public boolean isReady() {
        return asyncServer.isEnabled() && syncServer.isAvailable();
    }

    public void updateTransport(Context context) {
        Transport.TransportType previous = transport.getType();
        // TWO_POINT transports are kept as they are, and nothing is stopped or replaced.
        if (previous == Transport.TransportType.TWO_POINT) {
            return;
        }
        if (!isReady()) {
            pause();
        }
        // The old transport and the server state are stopped before the factory builds the new
        // one. The new transport reaches both servers before its receive callback is registered.
        transport.stop();
        stop();
        transport = AsapSettings.ServerTransportFactory.create();
        DebugLog.info(context, LOG_TAG, "update transport from: " + previous.name() + " to: " +
                (transport != null ? transport.getType().name() : "null"));
        asyncServer.setTransport(transport);
        syncServer.setTransport(transport);
        transport.receive(context, (bytes) -> dispatchRequest(context, bytes));
    }

    /**
     * Sends data to the client and waits up to two minutes for the reply.
     *
     * @param context The System Context object.
     * @param data    The HostData to send.
     * @return The received HostData, or a HostData with an error code when data is null or no reply came in time.
     * @throws CryptoException Crypto exception.
     */
    public HostData exchange(Context context, HostData data) throws CryptoException {
        if (data == null) {
            // set error code
            data = new HostData("", "", "", "", HostData.ERROR_EXCHANGE_DATA_NULL);
        } else {
            DebugLog.info(context, LOG_TAG, "exchange data=" + data.toString());
            // enable host exhange
            attachExchanger();
            HostData exchangeData = null;
            try {
                // 120 * 1000L = 120000 ms, the two-minute wait.
                exchangeData = exchanger.execute(data, 120 * 1000L);
            } catch (CryptoException ex) {}
            // A CryptoException from execute leaves exchangeData null, so it is reported the same
            // way as a timeout.
            data = exchangeData;
            if (data == null) {
                data = new HostData("", "", "", "", HostData.ERROR_EXCHANGE_TIMEOUT);
            }
            DebugLog.info(context, LOG_TAG, "return exchange data=" + data.toString());
        }
        return data;
    }

    public void reset() {
        syncServer.pause();
        asyncServer.pauseListening();
    }

    private void dispatchRequest(Context context, byte[] payload) {
        try {
            RequestWrapper packet = RequestWrapper.fromData(payload);
            String token = packet.getHead().getVersion();
            // parseVersion also rebinds versions and sets the Wrapper version, so every incoming
            // request changes this shared state.
            switch (parseVersion(token)) {
                case VERSION_ASNC_FIELD_V1:
                    if (!asyncServer.isEnabled()) {
                        // The V1 paths parse the payload again, so that fromData runs after
                        // parseVersion has set the Wrapper version.
                        packet = RequestWrapper.fromData(payload);
                        asyncServer.handleRequest(context, packet);
                    }
                    break;
                case VERSION_SYNC_FIELD_V1:
                    if (!syncServer.isAvailable()) {
                        packet = RequestWrapper.fromData(payload);
                        syncServer.enqueueRequest(context, payload, packet);
                    }
                    break;
                case VERSION_SYNC_FIELD_V2:
                    if (!syncServer.isAvailable()) {
                        syncServer.enqueueRequest(context, payload, packet);
                    }
                    break;
                case VERSION_ASNC_FIELD_V2:
                    if (!asyncServer.isEnabled()) {
                        asyncServer.handleRequest(context, packet);
                    }
                    break;
                case UNSUPPORTED:
                    // Caught below in this method, so an unsupported request is only printed and
                    // then dropped.
                    throw new CryptoException("No support version ASAP client, " +
                            "required: " + Arrays.asList(SUPPORTED_VERSIONS) + " presented: " + token);
                default:
                    break;
            }
        } catch (CryptoException ex) {
            ex.printStackTrace();
        }
    }

    public API parseVersion(String versionStrip) {
        // Token is "protocol" or "protocol:server". split drops trailing empty strings, so
        // "0.2.6:" gives one element and takes the single-value path.
        String[] values = versionStrip.split(":");
        if (values.length == 1) {
            // without supported version list
            bindVersion("", values[0]);
            // Example: "0.2.6" compares as not below 0.2.3 and gives VERSION_SYNC_FIELD_V2, while
            // "0.2.2" gives VERSION_SYNC_FIELD_V1.
            if (VersionUtils.compareVersions(V0_2_3, values[0]) <= 0) {
                Wrapper.setVersion(API.VERSION_SYNC_FIELD_V2);
                return API.VERSION_SYNC_FIELD_V2;
            } else {
                Wrapper.setVersion(API.VERSION_SYNC_FIELD_V1);
                return API.VERSION_SYNC_FIELD_V1;
            }
        } else if (VersionUtils.containsString(SUPPORTED_VERSIONS, values[1])) {
            // with supported version list exchange in message
            bindVersion(values[1], values[0]);
            if (values[1].equals("") || values[1].equals(V2_0)) {
                Wrapper.setVersion(API.VERSION_ASNC_FIELD_V1);
                return API.VERSION_ASNC_FIELD_V1;
            } else if (values[1].equals(V2_1)) {
                Wrapper.setVersion(API.VERSION_ASNC_FIELD_V2);
                return API.VERSION_ASNC_FIELD_V2;
            } else {
                return API.UNSUPPORTED;
            }
        } else {
            // An unlisted server version returns without binding versions or setting the Wrapper
            // version.
            return API.UNSUPPORTED;
        }
    }
}
