/*
 * Builds an 8-byte PIN block with 3DES: a PIN field holding the length and packed digits is XORed
 * with twelve PAN digits, then encrypted under the decrypted SPIN key.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Random;

import app.util.codec.ByteUtils2;

public class OnlinePinEntryHandler3DES extends AbstractOnlinePinEntryHandler {

  public OnlinePinEntryHandler3DES(Context context, BaseKeyManager keyOperationHandler
      , Random random, AndroidCypher androidCypher) {
    super(context, keyOperationHandler, random, androidCypher);
  }

  /**
   * Byte 0 holds the PIN length and bytes from 1 hold the digits two per byte, with F in the
   * unused nibble; digits 1,2,3,4,5 pack as 12 34 5F and the rest stays FF. A PIN longer than 14
   * digits does not fit the 8-byte block.
   */
  private byte[] createPartPin() {
    byte[] block = new byte[8];
    Arrays.fill(block, (byte)0xFF);

    byte[] pinLengthBytesBCD = ByteUtils2.decimalToBcd((pinLength & 0xFF));
    byte[] decimalToBcdPinBytes = new byte[(pinLength + 1) / 2];
    for (int i = 0; i < pinLength; i++) {
      int digit = hdg.get(i) & 0x0F;
      if (i % 2 == 0) {
        decimalToBcdPinBytes[i / 2] = (byte)((digit << 4) | 0x0F);
      } else {
        decimalToBcdPinBytes[i / 2] = (byte)((decimalToBcdPinBytes[i / 2] & 0xF0) | digit);
      }
    }

    System.arraycopy(pinLengthBytesBCD, 0, block, 0, pinLengthBytesBCD.length);
    System.arraycopy(decimalToBcdPinBytes, 0, block, 1, decimalToBcdPinBytes.length);

    random.nextBytes(decimalToBcdPinBytes);
    return block;
  }

  /**
   * The PAN part is "0000" plus the twelve digits before the last PAN digit, so a PAN shorter than
   * 13 characters throws. For 4111111111111111 the digits are 111111111111.
   */
  @Override
  byte[] createPinBlock(String pan) throws GeneralSecurityException {

    // XOR
    byte[] panBytes = ByteUtils2.fromHex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
    byte[] partPin = createPartPin();
    byte[] pinBlock = new byte[8];
    for (int i = 0; i < 8; i++) {
      pinBlock[i] = (byte)(partPin[i] ^ panBytes[i]);
    }
    // Both fields are overwritten with random bytes once they have been XORed.
    random.nextBytes(panBytes);
    random.nextBytes(partPin);

    String spinKeyStr = EncryptionUtils.getSPINKeyStr(context);
    byte[] spinKeyBytes = androidCypher.getDecryptedKey(context, spinKeyStr);
    return ByteUtils2.fromHex(EncryptionUtils.encrypt(pinBlock, spinKeyBytes, spinKeyStr, random, androidCypher,true));

  }
}
