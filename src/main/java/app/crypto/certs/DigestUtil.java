package app.crypto.certs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a byte array; both ends of the ASAP protocol hash their signed data with it.
 */
public final class DigestUtil {

    private DigestUtil() {}

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
