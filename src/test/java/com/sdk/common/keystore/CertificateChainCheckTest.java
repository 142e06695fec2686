package com.sdk.common.keystore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sdk.common.services.aria.standin.CaServerStandIn;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Locale;

/**
 * The rules the terminal's chain check rests on, applied to a chain from the CA server stand-in:
 * each certificate is signed by the next, and the root must carry the pinned fingerprint. The
 * stand-in's root does not, so its chain is refused.
 */
public class CertificateChainCheckTest {
    private static final String PINNED_ROOT_SHA1 = "9778BDE289549DD6558A3DC90CE069090954D11A";

    @Test
    public void standInChainIsSignedLinkByLinkButItsRootIsNotThePinnedOne() throws Exception {
        JsonObject body;
        try (CaServerStandIn ca = new CaServerStandIn(0)) {
            body = requestChain(ca.getPort(), csrPem());
        }
        Certificate terminal = read(body.get("certificate").getAsString());
        Certificate cad = read(body.get("cad_certificate").getAsString());
        Certificate root = read(body.get("root_certificate").getAsString());

        assertTrue(CertificateUtils.isSignedBy(terminal, cad));
        assertTrue(CertificateUtils.isSignedBy(cad, root));
        // a link that skips the CAD does not verify
        assertFalse(CertificateUtils.isSignedBy(terminal, root));

        assertFalse(CertificateUtils.matchesFingerprint(root, PINNED_ROOT_SHA1));
        assertTrue(CertificateUtils.matchesFingerprint(root, sha1Hex(root)));
    }

    private static String csrPem() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        byte[] csr = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=T0000001"), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
        StringWriter text = new StringWriter();
        try (PemWriter writer = new PemWriter(text)) {
            writer.writeObject(new PemObject("CERTIFICATE REQUEST", csr));
        }
        return text.toString();
    }

    private static JsonObject requestChain(int port, String csr) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/aria-web/getCadCert").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        JsonObject request = new JsonObject();
        request.addProperty("csr", csr);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertTrue(reply.get("success").getAsBoolean());
            return reply.getAsJsonObject("body");
        }
    }

    private static Certificate read(String pem) throws Exception {
        return CertificateUtils.readCertificate(new StringReader(pem));
    }

    private static String sha1Hex(Certificate certificate) throws Exception {
        byte[] encoded = certificate.getEncoded();
        SHA1Digest sha1 = new SHA1Digest();
        sha1.update(encoded, 0, encoded.length);
        byte[] digest = new byte[20];
        sha1.doFinal(digest, 0);
        return Hex.toHexString(digest).toUpperCase(Locale.ROOT);
    }
}
