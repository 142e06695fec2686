/*
 * Supplies one cipher family: decryption of stored hex keys, new BouncyCastle block engines and
 * buffered ciphers, and a zero block of the cipher's block size.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;

public interface AndroidCypher {

    byte[] getDecryptedKey(Context context, String keyStringHex);

    BlockCipher cryptEngine();

    BufferedBlockCipher cipherBlockBuffered();

    BufferedBlockCipher cipherBlockBufferedPadded();

    byte[] emptyBytes();
}
