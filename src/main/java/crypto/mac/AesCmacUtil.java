package crypto.mac;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/** Utility class for AES CMAC message authentication code generation. */
public class AesCmacUtil {

    private AesCmacUtil() {
    }

    /**
     * Computes AES CMAC for the given data using the provided key.
     *
     * @param key  secret key
     * @param data input data
     * @return MAC value
     * @throws CryptoDeviceException if the key or the data is missing
     */
    public static byte[] computeMac(byte[] key, byte[] data) throws  CryptoDeviceException {
        // Only an empty or missing key is caught here. A key length AES rejects fails inside init
        // with a library exception.
        if (key == null || key.length == 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
        // Empty data is allowed and still produces a MAC.
        if (data == null) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
        var engine = new AESEngine();
        var mac = new CMac(engine);
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        // CMac over AES defaults to the full 16-byte block, so the result is always 16 bytes.
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }
}
