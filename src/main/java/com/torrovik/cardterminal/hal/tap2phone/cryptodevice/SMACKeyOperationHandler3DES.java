/*
 * Supplies a 3DES retail MAC, computed by TripleDesMacUtil, as the MAC calculation of an
 * AbstractSMACKeyOperationHandler.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import crypto.mac.TripleDesMacUtil;

import java.util.Random;

public class SMACKeyOperationHandler3DES extends AbstractSMACKeyOperationHandler {

  /**
   * ourInstance and instanceLock are inherited, so they are shared with the AES variant. Whichever
   * variant is created first is the one held, and this cast expects that to be this class; the
   * public constructor creates instances outside the held one.
   */
  public static SMACKeyOperationHandler3DES getInstance(Context context, Random random, AndroidCypher androidCypher) {
    if (ourInstance == null) {
      synchronized (instanceLock) {
        if (ourInstance == null) {
          ourInstance = new SMACKeyOperationHandler3DES(context, random, androidCypher);
        }
      }
    }
    return (SMACKeyOperationHandler3DES)ourInstance;
  }

  public SMACKeyOperationHandler3DES(Context context, Random random, AndroidCypher androidCypher) {
    super(context, random, androidCypher);
  }

  @Override
  byte[] calculateMAC(byte[] message, byte[] keyBytes) throws CryptoDeviceException {
    return TripleDesMacUtil.computeRetailMac(message, keyBytes);
  }

}
