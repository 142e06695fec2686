/*
 * Stand-in for the remote CA server that onboarding calls: POST aria-web/getCadCert with
 * {"csr": PEM}. It listens on 127.0.0.1 only, makes a test root and a test CAD certificate when it
 * starts, signs the CSR it receives with the test CAD key and answers {"success", "body":
 * {"certificate", "cad_certificate", "root_certificate"}}. Its root is not the pinned one, so the
 * terminal's chain check refuses what it returns.
 */
package com.sdk.common.services.aria.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class CaServerStandIn implements AutoCloseable {
    private static final int MAX_REQUEST_BYTES = 1 << 16;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final ServerSocket serverSocket;
    private final AtomicLong serial = new AtomicLong(1);
    private final KeyPair cadKeys;
    private final X509CertificateHolder rootCert;
    private final X509CertificateHolder cadCert;
    private volatile String receivedCsr;

    /**
     * Binds 127.0.0.1 on the given port (0 picks a free one) and starts serving.
     */
    public CaServerStandIn(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair rootKeys = generator.generateKeyPair();
        cadKeys = generator.generateKeyPair();
        X500Name rootName = new X500Name("CN=Test Root CA");
        X500Name cadName = new X500Name("CN=Test CAD CA");
        rootCert = issue(rootName, rootKeys, rootName, rootKeys.getPublic(), true);
        cadCert = issue(rootName, rootKeys, cadName, cadKeys.getPublic(), true);

        serverSocket = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        Thread acceptThread = new Thread(this::acceptLoop, "ca-server-stand-in");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The PEM of the last CSR received, or null. */
    public String receivedCsr() {
        return receivedCsr;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private X509CertificateHolder issue(X500Name issuer, KeyPair issuerKeys, X500Name subject, PublicKey subjectKey,
                                        boolean ca) throws Exception {
        Date now = new Date();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
                BigInteger.valueOf(serial.getAndIncrement()), new Date(now.getTime() - DAY_MS),
                new Date(now.getTime() + 365 * DAY_MS), subject, subjectKey);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate());
        return builder.build(signer);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(10_000);
                serve(socket);
            } catch (IOException e) {
                // a closed socket ends the loop; a broken connection only ends that exchange
            }
        }
    }

    // HTTP/1.1, one request per connection
    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String head = readHead(in);
        if (head == null) {
            return;
        }
        String[] lines = head.split("\r\n");
        int length = 0;
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                length = Integer.parseInt(lines[i].substring(15).trim());
            }
        }
        OutputStream out = socket.getOutputStream();
        String[] requestLine = lines[0].split(" ");
        if (length > MAX_REQUEST_BYTES || requestLine.length < 2 || !"POST".equals(requestLine[0])
                || !requestLine[1].endsWith("/aria-web/getCadCert")) {
            respond(out, 404, "");
            return;
        }
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        JsonObject reply = new JsonObject();
        try {
            String csrPem = JsonParser.parseString(body).getAsJsonObject().get("csr").getAsString();
            receivedCsr = csrPem;
            PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new StringReader(csrPem)).readObject();
            PublicKey terminalKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(csr.getSubjectPublicKeyInfo().getEncoded()));
            X509CertificateHolder terminalCert = issue(cadCert.getSubject(), cadKeys, csr.getSubject(), terminalKey, false);
            JsonObject certificates = new JsonObject();
            certificates.addProperty("certificate", pem(terminalCert));
            certificates.addProperty("cad_certificate", pem(cadCert));
            certificates.addProperty("root_certificate", pem(rootCert));
            reply.addProperty("success", true);
            reply.add("body", certificates);
        } catch (Exception e) {
            // not a CSR the stand-in can read
            reply.addProperty("success", false);
        }
        respond(out, 200, reply.toString());
    }

    private static String pem(X509CertificateHolder certificate) throws IOException {
        StringWriter text = new StringWriter();
        try (PemWriter writer = new PemWriter(text)) {
            writer.writeObject(new PemObject("CERTIFICATE", certificate.getEncoded()));
        }
        return text.toString();
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (head.size() < MAX_REQUEST_BYTES) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.write(b);
            String text = head.toString(StandardCharsets.ISO_8859_1.name());
            if (text.endsWith("\r\n\r\n")) {
                return text.substring(0, text.length() - 4);
            }
        }
        return null;
    }

    private static void respond(OutputStream out, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + (code < 300 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: application/json\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
