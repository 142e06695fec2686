/*
 * Stores a MAC key in pinpad slot 2 through verifyKey tagged MACKEY, and returns what getKeyData
 * gives for that slot as the key check value, raw or as a string from the base bytesToString. One
 * instance is shared: getInstance creates it under instanceLock on the first call, and the
 * PinpadController passed on later calls is ignored.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.dorvovan.oaf.apiv3.device.pinpad.KeyUsage;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

public class SMACKeyOperationHandler extends AbstractOperationHandler
    implements KeyStorageAccessor {

  private static SMACKeyOperationHandler ourInstance;
  private static final Object instanceLock = new Object();

  public static SMACKeyOperationHandler getInstance(PinpadController pinPad) {
    if (ourInstance == null) {
      synchronized (instanceLock) {
        if (ourInstance == null)
          ourInstance = new SMACKeyOperationHandler(pinPad);
      }
    }

    return ourInstance;
  }
  private final PinpadController pinPad;

  private SMACKeyOperationHandler(PinpadController pinPad) {
    this.pinPad = pinPad;
  }

  @Override
  public void saveKey(byte[] key) throws CryptoDeviceException {
    // A null key throws NullPointerException at key.length before the controller is called.
    pinPad.verifyKey(2, KeyUsage.MACKEY, key, key.length);
  }

  @Override
  public byte[] getKeyKcv() throws CryptoDeviceException {
    return pinPad.getKeyData(2, KeyUsage.MACKEY);
  }

  @Override
  public String getKeyKcvStr() throws CryptoDeviceException {
    return bytesToString(getKeyKcv());
  }
}
