package com.torrovik.asap.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.torrovik.asap.AsapSettings;
import com.torrovik.asap.Sha1RsaCrypto;
import com.torrovik.asap.TcpTransportFactory;
import com.torrovik.asap.Transport;
import com.torrovik.asap.RsaCrypto;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsSerializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.protocol.InitRequest;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.server.AsapServer;
import com.torrovik.asap.server.ProtocolHandler;
import com.torrovik.asap.server.SessionHandler;
import com.torrovik.asap.utils.Base64Codec;
import com.torrovik.asap.utils.RandomBytes;

import app.crypto.certs.CertificateChains;
import exceptions.NetworkException;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An ECR client and the terminal's server over TCP on 127.0.0.1. The chains here come from a test
 * CA, which is not the pinned root, so INIT is refused; the sale then runs in a session as a
 * passed handshake leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class AsapClientServerExchangeTest {

    private static KeyPair caKey;
    private static KeyPair serverKey;
    private static KeyPair clientKey;
    private static List<Certificate> serverChain;
    private static List<Certificate> clientChain;
    private static int port;
    private static final List<SaleRequest> handledSales = new ArrayList<>();
    private static AsapServer server;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        caKey = generator.generateKeyPair();
        serverKey = generator.generateKeyPair();
        clientKey = generator.generateKeyPair();
        Certificate root = certificate("CN=Test Root", caKey, "CN=Test Root", caKey);
        serverChain = Arrays.asList(certificate("CN=Terminal", serverKey, "CN=Test Root", caKey), root);
        clientChain = Arrays.asList(certificate("CN=Cashier", clientKey, "CN=Test Root", caKey), root);
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
    }

    private static Certificate certificate(String subject, KeyPair subjectKey, String issuer, KeyPair issuerKey) throws Exception {
        long now = System.currentTimeMillis();
        return new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now),
                new Date(now - 60_000), new Date(now + 86_400_000L), new X500Name(subject), subjectKey.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey.getPrivate()))
                .toASN1Structure();
    }

    private static String pkcs8Pem(PrivateKey key) {
        return "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(key.getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
    }

    private static RSAPrivateKey rsaKey(KeyPair pair) {
        return RSAPrivateKey.getInstance(org.bouncycastle.asn1.pkcs.PrivateKeyInfo
                .getInstance(pair.getPrivate().getEncoded()).getPrivateKey().getOctets());
    }

    /** The terminal's server as the cashbox service sets it up, listening on 127.0.0.1 only. */
    private static synchronized AsapServer startServer(Context context) throws Exception {
        // The server's transport is built from these settings when its class loads.
        AsapSettings.setTransportType(Transport.TransportType.TCP);
        AsapSettings.setPort(port);
        TcpTransportFactory.setBindAddress(InetAddress.getLoopbackAddress());
        if (server != null) {
            return server;
        }
        boolean builtElsewhere = AsapServer.peekInstance() != null;
        server = AsapServer.getInstance(context);
        // another class built it on its own settings: it takes this class's transport
        if (builtElsewhere) server.updateTransport(context);
        server.configureKey(pkcs8Pem(serverKey.getPrivate()));
        server.setCertificateChain(CertificateChains.toPem(serverChain));
        server.setObserver((ProtocolHandler) Proxy.newProxyInstance(ProtocolHandler.class.getClassLoader(),
                new Class<?>[]{ProtocolHandler.class}, (proxy, method, args) -> {
                    if (args != null && args[0] instanceof SaleRequest) {
                        SaleRequest sale = (SaleRequest) args[0];
                        handledSales.add(sale);
                        SaleResponse response = new SaleResponse(sale);
                        response.setAuthCode("A1B2C3");
                        response.setRefNumber("000123456789");
                        return response;
                    }
                    throw new UnsupportedOperationException(method.getName());
                }));
        return server;
    }

    @Test
    public void initWithAChainNotUnderThePinnedRootIsRefusedWithCode101() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startServer(context);
        Transport transport = TcpTransportFactory.createClient("127.0.0.1", port);

        try {
            new Initializer<>(context).initialize(clientChain, new Sha1RsaCrypto(rsaKey(clientKey)), transport);
            fail("INIT passed with a chain outside the pinned root");
        } catch (NetworkException e) {
            assertEquals("Init not successful, response code = 101", e.getMessage());
        }
    }

    @Test
    public void initOnTheSyncServerWithAChainNotUnderThePinnedRootIsRefusedWithCode101() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startServer(context);
        // an ECR that speaks the version without a server list ("0.2.6") is served by the sync server
        byte[] random = RandomBytes.generate(16);
        String init = new RequestWrapper<>(new Head("0.2.6", Base64Codec.encode(random), ExchangeState.INIT, "7"),
                new Body<>(new FieldsSerializer().serialize(new InitRequest(CertificateChains.toPem(clientChain)))),
                new Tail(Base64Codec.encode(new RsaCrypto(rsaKey(clientKey)).sign(random)))).toXmlString();

        byte[] answer = TcpTransportFactory.createClient("127.0.0.1", port)
                .exchange(context, init.getBytes(StandardCharsets.UTF_8), 5000);

        ResponseWrapper<?> response = ResponseWrapper.fromResult(answer);
        assertEquals("7", response.getHead().getId());
        assertEquals(Integer.valueOf(101), response.getTail().getError());
    }

    @Test
    public void authForAnInitTheServerDoesNotHoldSendsTheClientBackToInit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startServer(context);
        Initializer.InitResult unknownInit = new Initializer.InitResult("0.2.6",
                Base64Codec.encode(RandomBytes.generate(16)), Base64Codec.encode(RandomBytes.generate(128)), serverChain);
        Sha1RsaCrypto cipher = new Sha1RsaCrypto(rsaKey(clientKey));

        try {
            new AuthExchanger<>(context, cipher).authenticate(unknownInit, cipher,
                    TcpTransportFactory.createClient("127.0.0.1", port));
            fail("AUTH passed without an INIT session");
        } catch (exceptions.TerminalException e) {
            // code 100: ASAPClient answers it with a new INIT
        }
    }

    @Test
    public void saleInAnAuthenticatedSessionReachesTheHandlerAndItsAnswerReturns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startServer(context);

        ASAPClient client = authenticatedSession(context);

        SaleRequest sale = new SaleRequest();
        sale.setAmount(1250L);
        sale.setCurrency(980);
        sale.setTrxNumber("42");
        SaleResponse response = client.sendSync(context, sale, SaleResponse.class, 5000);

        assertNotNull(response);
        assertEquals(1, handledSales.size());
        assertEquals(Long.valueOf(1250L), handledSales.get(0).getAmount());
        assertEquals("42", handledSales.get(0).getTrxNumber());
        assertEquals(1250L, response.getAmount());
        assertEquals("A1B2C3", response.getAuthCode());
        assertEquals("000123456789", response.getRefNumber());
    }

    /** The session as INIT and AUTH leave it on both sides: one exchange key, one auth header. */
    private ASAPClient authenticatedSession(Context context) throws Exception {
        String sessionKey = Base64Codec.encode(RandomBytes.generate(16));
        String encryptedAuthRandom = Base64Codec.encode(RandomBytes.generate(128));
        String initSign = Base64Codec.encode(RandomBytes.generate(16));
        Class<?> sessionClass = Class.forName("com.torrovik.asap.server.SessionData");
        java.lang.reflect.Constructor<?> constructor = sessionClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object session = constructor.newInstance();
        call(session, "setTimestamp", long.class, System.currentTimeMillis());
        call(session, "setLastAccess", long.class, System.currentTimeMillis());
        call(session, "setCertificates", List.class, clientChain);
        call(session, "setHost", String.class, sessionKey);
        SessionHandler sessions = SessionHandler.getInstance(context);
        this.<Map<String, Object>>field(sessions, "initStates").put(initSign, session);
        this.<Map<String, Object>>field(sessions, "authStates").put(encryptedAuthRandom, session);
        this.<Map<String, String>>field(sessions, "authKeyByAuth").put(encryptedAuthRandom, initSign);

        ASAPClient client = ASAPClient.getInstance();
        client.setTransport(TcpTransportFactory.createClient("127.0.0.1", port));
        client.setPrivateKey(rsaKey(clientKey));
        setField(client, "handshake", new Initializer.InitResult("0.2.6", sessionKey, encryptedAuthRandom, serverChain));
        setField(client, "authResult", new AuthExchanger.AuthResult(sessionKey, encryptedAuthRandom));
        setField(client, "state", ASAPClient.ClientState.READY_XCHG);

        return client;
    }

    @Test
    public void hostRequestIsTunnelledThroughTheCashierAndItsAnswerReturns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AsapServer server = startServer(context);
        ASAPClient client = authenticatedSession(context);
        List<HostData> forwarded = new ArrayList<>();
        client.setHostDataExchanger(context, new HostDataHandler() {
            @Override
            public HostData handle(HostData request) {
                forwarded.add(request);
                return new HostData("", "", "", "{\"approved\":true}");
            }
        }, 200);
        try {
            HostData answer = server.exchange(context,
                    new HostData("https://127.0.0.1/pay", "POST", "Content-Type: application/json", "{\"amount\":1250}"));

            assertEquals(1, forwarded.size());
            assertEquals("https://127.0.0.1/pay", forwarded.get(0).getAddress());
            assertEquals("POST", forwarded.get(0).getMethod());
            assertEquals("{\"amount\":1250}", forwarded.get(0).getDataAsString());
            assertEquals(0, answer.getError());
            assertEquals("{\"approved\":true}", answer.getDataAsString());
        } finally {
            client.stop();
            java.util.concurrent.atomic.AtomicBoolean running = field(client, "exchangeRunning");
            for (int i = 0; i < 50 && running.get(); i++) Thread.sleep(100);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    private static void call(Object target, String name, Class<?> type, Object value) throws Exception {
        java.lang.reflect.Method m = target.getClass().getDeclaredMethod(name, type);
        m.setAccessible(true);
        m.invoke(target, value);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
