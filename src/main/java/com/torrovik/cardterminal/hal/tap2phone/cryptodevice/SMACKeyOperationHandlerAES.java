/*
 * Supplies AES-CMAC, computed by AesCmacUtil, as the MAC calculation of an
 * AbstractSMACKeyOperationHandler.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import crypto.mac.AesCmacUtil;

import java.util.Random;

public class SMACKeyOperationHandlerAES extends AbstractSMACKeyOperationHandler {

  /**
   * The singleton field is inherited and shared with the 3DES variant, so this cast holds only
   * when this class was created first. The public constructor builds instances outside it.
   */
  public static SMACKeyOperationHandlerAES getInstance(Context context, Random random, AndroidCypher androidCypher) {
    if (ourInstance == null) {
      synchronized (instanceLock) {
        if (ourInstance == null) {
          ourInstance = new SMACKeyOperationHandlerAES(context, random, androidCypher);
        }
      }
    }
    return (SMACKeyOperationHandlerAES)ourInstance;
  }

  public SMACKeyOperationHandlerAES(Context context, Random random, AndroidCypher androidCypher) {
    super(context, random, androidCypher);
  }

  @Override
  byte[] calculateMAC(byte[] message, byte[] keyBytes) throws CryptoDeviceException {
    return AesCmacUtil.computeMac(message, keyBytes);
  }

}
