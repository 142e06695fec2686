/*
 * Stores a PIN key in pinpad slot 1 by passing it to verifyKey tagged PINKEY. A single instance
 * serves all callers: getInstance builds it under instanceLock on first use and ignores the
 * PinpadController given on later calls.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvovan.oaf.apiv3.device.pinpad.KeyUsage;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

public class SPINKeyOperationHandler extends AbstractOperationHandler
    implements KeyStorageAccessor {

  private static SPINKeyOperationHandler ourInstance;
  private static final Object instanceLock = new Object();

  public static SPINKeyOperationHandler getInstance(PinpadController pinPad) {
    if (ourInstance == null) {
      synchronized (instanceLock) {
        if (ourInstance == null)
          ourInstance = new SPINKeyOperationHandler(pinPad);
      }
    }

    return ourInstance;
  }

  private final PinpadController pinPad;
  private static final String TAG = "SPINKeyOperationHandler";

  private SPINKeyOperationHandler(PinpadController pinPad) {
    this.pinPad = pinPad;
  }

  @Override
  public void saveKey(byte[] key) throws CryptoDeviceException {
    // The key bytes go with their full length; a null key throws NullPointerException at
    // key.length before the controller is reached.
    pinPad.verifyKey(1, KeyUsage.PINKEY, key, key.length);
  }

  @Override
  public byte[] getKeyKcv() throws CryptoDeviceException {
    Logger.instance().e(TAG, "getKeyKcv is not implemented");
    return new byte[0];
  }

  @Override
  public String getKeyKcvStr() throws CryptoDeviceException {
    Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
    return null;
  }
}
