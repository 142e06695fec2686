/*
 * Builds a 16-byte PIN block with AES: a 32-nibble PIN field is encrypted under the decrypted SPIN
 * key, XORed with a 32-nibble PAN field, and encrypted again with the same key. Intermediate
 * values live in HidingArray buffers built with random filler, and each buffer is muddled once it
 * has been used. Plain byte arrays are overwritten with random bytes after use.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.util.HidingAES;
import com.torrovik.cardterminal.hal.util.HidingArray;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Random;

public class OnlinePinEntryHandlerAES extends AbstractOnlinePinEntryHandler {

  /**
   * This initializer runs after the superclass constructor returns, so it sees the random field as
   * that constructor left it.
   */
  private final HidingAES H_AES = new HidingAES(256, random);

  /**
   * Only the 16 fill nibbles of the PIN field are drawn from this generator, not from random.
   */
  private final SecureRandom fillRandom = new SecureRandom();

  public OnlinePinEntryHandlerAES(Context context, BaseKeyManager keyOperationHandler
      , Random random, AndroidCypher androidCypher) {
    super(context, keyOperationHandler, random, androidCypher);
  }

  /**
   * Returns size '0' characters; each random filler entry from the builder is replaced one by one.
   */
  private HidingArray<Character> FILL_0(int size) {
    HidingArray<Character> hArray = HidingArray.instance(rnd -> (char) rnd.nextInt(256), size)
        .random(random)
        .build();
    for (int i = 0; i < size; i++) {
      hArray.set(i, '0');
    }
    return hArray;
  }

  /**
   * Reads characters in pairs, high nibble first, so '4' then '5' gives 0x45. The input must have
   * an even length, and here it is always 32.
   */
  private HidingArray<Byte> hexStrToByteArr(HidingArray<Character> hArray) {
    int len = hArray.size();
    HidingArray<Byte> resultArray = HidingArray.instance(rnd -> (byte) rnd.nextInt(256), len / 2)
        .random(random)
        .build();
    for (int i = 0; i < len; i += 2) {
      resultArray.set((i / 2),
          (byte)((Character.digit(hArray.get(i), 16) << 4) + Character.digit(hArray.get(i + 1), 16)));
    }
    return resultArray;
  }

  @Override
  byte[] createPinBlock(String pan) throws GeneralSecurityException {
    // PIN field: control '4', PIN length, PIN digits, 'a' fill, then random nibbles
    HidingArray<Character> pinTemp = HidingArray.instance(rnd -> (char) rnd.nextInt(256), 32).random(random).build();
    pinTemp.set(0, '4');

    pinTemp.set(1, HidingArray.HEX(pinLength));
    for (int i = 0; i < pinLength; i++) {
      pinTemp.set(2 + i, HidingArray.HEX(hdg.get(i)));
    }

    // 'a' fills the first 16 characters up to the end of the digits; a 4-digit PIN gets 10 'a'
    // characters at indexes 6 to 15.
    for (int i = 0; i < (16 - (pinLength + 2)); i++) {
      pinTemp.set(pinLength + 2 + i, 'a');
    }

    byte[] randomHexNumBytes = new byte[16];
    for (int i = 0; i < 16; i++) {
      randomHexNumBytes[i] = (byte)(fillRandom.nextInt(16));
    }

    for (int i = 0; i < 16; i++) {
      pinTemp.set(i + 16, HidingArray.HEX(randomHexNumBytes[i]));
    }
    random.nextBytes(randomHexNumBytes);

    // The PIN field becomes 16 bytes before pinTemp is muddled and reused for the PAN field.
    HidingArray<Byte> pinTemp_h2b = hexStrToByteArr(pinTemp);
    pinTemp.muddle();

    Integer initializationVector = -1;

    // PAN field, written into the same 32-character buffer
    if (pan.length() < 12) {
      // For a short PAN, a '0' lead is followed by the PAN right-aligned in 12 digits and then 19
      // zeros; an 11-digit PAN gets one zero at index 1.
      pinTemp.set(0, '0');
      HidingArray<Character> fillPan = FILL_0(12 - pan.length());
      HidingArray.copy(fillPan, 0, pinTemp, 1, fillPan.size());
      for (int i = 0; i < pan.length(); i++) {
        pinTemp.set(1 + fillPan.size() + i, pan.charAt(i));
      }
      HidingArray<Character> fillTail = FILL_0(19);
      HidingArray.copy(fillTail, 0, pinTemp, 13, fillTail.size());
    } else {
      // The lead character encodes the PAN length minus 12. A 16-digit PAN fills indexes 1 to 16,
      // and 15 zeros complete the 32 characters.
      pinTemp.set(0, HidingArray.HEX(pan.length() - 12));
      int j = 1;
      for (int i = 0; i < pan.length(); i++, j++) {
        pinTemp.set(j, pan.charAt(i));
      }

      HidingArray<Character> fillPan = FILL_0(32 - (pan.length() + 1));
      HidingArray.copy(fillPan, 0, pinTemp, pan.length() + 1, fillPan.size());
    }
    HidingArray<Byte> panTemp_h2b = hexStrToByteArr(pinTemp);
    pinTemp.muddle();

    // This first pass encrypts the PIN field. The SPIN key is fetched and decrypted again for the
    // second pass.
    byte[] encrypted_data = this.H_AES.encryptECB(pinTemp_h2b, pinTemp_h2b.size()
        , androidCypher.getDecryptedKey(context, EncryptionUtils.getSPINKeyStr(context))
        , initializationVector);
    pinTemp_h2b.muddle();

    // The first ciphertext is XORed with the PAN field bytes, and this XOR is then encrypted to
    // give the result.
    HidingArray<Byte> encrypted_xor = HidingArray.instance(rnd -> (byte) rnd.nextInt(256), 16).random(random).build();
    for (int i = 0; i < 16; i++) {
      encrypted_xor.set(i, (byte)(encrypted_data[i] ^ panTemp_h2b.get(i)));
    }

    random.nextBytes(encrypted_data);
    panTemp_h2b.muddle();

    byte[] result = this.H_AES.encryptECB(encrypted_xor, encrypted_xor.size()
        , androidCypher.getDecryptedKey(context, EncryptionUtils.getSPINKeyStr(context))
        , initializationVector);
    encrypted_xor.muddle();
    return result;
  }

}
