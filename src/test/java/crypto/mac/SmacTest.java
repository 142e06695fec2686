package crypto.mac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * The secure-messaging MACs of the crypto device: AES-CMAC and the DES retail MAC.
 */
public class SmacTest {

    @Test
    public void aesCmacGivesTheStandardValues() throws Exception {
        // RFC 4493 test key, empty message and one block
        byte[] key = Hex.decode("2b7e151628aed2a6abf7158809cf4f3c");
        assertArrayEquals(Hex.decode("bb1d6929e95937287fa37d129b756746"), AesCmacUtil.computeMac(key, new byte[0]));
        assertArrayEquals(Hex.decode("070a16b46b4d4144f79bdd9dd04a287c"),
                AesCmacUtil.computeMac(key, Hex.decode("6bc1bee22e409f96e93d7e117393172a")));
    }

    @Test
    public void retailMacMatchesIso9797Algorithm3WithZeroPadding() throws Exception {
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        for (String text : new String[]{"Now is the time for all ", "Now is the time"}) {
            byte[] data = text.getBytes(StandardCharsets.US_ASCII);
            ISO9797Alg3Mac reference = new ISO9797Alg3Mac(new DESEngine());
            reference.init(new KeyParameter(key));
            reference.update(data, 0, data.length);
            byte[] expected = new byte[8];
            reference.doFinal(expected, 0);
            assertArrayEquals(expected, TripleDesMacUtil.computeRetailMac(key, data));
        }
    }

    @Test
    public void missingKeyOrDataIsRefused() {
        try {
            TripleDesMacUtil.computeRetailMac(new byte[0], new byte[8]);
            fail();
        } catch (CryptoDeviceException e) {
            assertEquals(CryptoDeviceErrors.NOT_LOADED_SMAC, e.getErrorCode());
        }
        try {
            AesCmacUtil.computeMac(new byte[16], null);
            fail();
        } catch (CryptoDeviceException e) {
            assertEquals(CryptoDeviceErrors.NOT_CALC_MAC, e.getErrorCode());
        }
    }
}
