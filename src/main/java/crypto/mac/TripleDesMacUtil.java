/*
 * Computes a DES retail MAC with Bouncy Castle. The data is zero-padded to 8-byte blocks and
 * CBC-encrypted under the first key half. The last block is decrypted under the second half and
 * encrypted again under the first.
 */
package crypto.mac;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/** Utility class for DES retail MAC generation. */
public class TripleDesMacUtil {

    private TripleDesMacUtil() {
    }

    /**
     * Computes the retail MAC for the given data.
     *
     * @param key  16-byte secret key (K1 and K2)
     * @param data input data
     * @return MAC value
     * @throws CryptoDeviceException if key or data is missing or MAC calculation fails
     */
    public static byte[] computeRetailMac(byte[] key, byte[] data) throws CryptoDeviceException {
        // Both checks run before any key split, so missing input fails with a specific error code.
        if (key == null || key.length == 0) throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        if (data == null) throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);

        // K1 is key bytes 0 to 7 and K2 is bytes 8 to 15; the split happens outside the try block.
        byte[] k1 = Arrays.copyOf(key, 8);
        byte[] k2 = Arrays.copyOfRange(key, 8, 16);
        BufferedBlockCipher macCipher = null;
        BufferedBlockCipher desCipher = null;
        try {
            byte[] padded = padToBlock(data);
            macCipher = new BufferedBlockCipher(new CBCBlockCipher(new DESEngine()));
            // CBC from a zero IV chains every block, so the last output block depends on all input
            // bytes.
            macCipher.init(true, new ParametersWithIV(new KeyParameter(k1), new byte[8]));
            desCipher = new BufferedBlockCipher(new CBCBlockCipher(new DESEngine()));
            desCipher.init(false, new KeyParameter(k2));

            // Takes only the final 8-byte CBC block. For 16 padded bytes, macAll holds 16 bytes
            // and block is bytes 8 to 15.
            byte[] macAll = processCipher(macCipher, padded);
            byte[] block = Arrays.copyOfRange(macAll, macAll.length - 8, macAll.length);
            byte[] dec = processCipher(desCipher, block);
            // doFinal resets a BufferedBlockCipher, so reusing macCipher encrypts the one block
            // under K1 from its initial IV. The result is 8 bytes.
            return processCipher(macCipher, dec);
        } catch (Exception e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        } finally {
            if (macCipher != null) macCipher.reset();
            if (desCipher != null) desCipher.reset();
        }
    }

    /**
     * Pads with zero bytes up to the next multiple of 8, and aligned data is returned unchanged.
     * For 13 bytes, 13 + (8 - 5) = 16.
     */
    private static byte[] padToBlock(byte[] data) {
        if (data.length % 8 == 0) {
            return data;
        }
        
        int newSize = data.length + (8 - data.length % 8);
        byte[] padded = new byte[newSize];

        System.arraycopy(data, 0, padded, 0, data.length);
        return padded;
    }

    private static byte[] processCipher(BufferedBlockCipher cipher, byte[] data) throws Exception {
        // getOutputSize is an upper bound, so the output is trimmed to the bytes actually
        // produced.
        byte[] tmp = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, tmp, 0);
        len += cipher.doFinal(tmp, len);
        byte[] out = new byte[len];
        System.arraycopy(tmp, 0, out, 0, len);
        return out;
    }
}
