/*
 * Writes a temporary key to the pinpad's temporary slot and derives a check value from it.
 * getInstance creates one shared instance under instanceLock and ignores the PinpadController on
 * later calls.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.dorvovan.oaf.apiv3.device.pinpad.CipherAlgorithm;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

public class TempKeyOperationHandler extends AbstractOperationHandler
    implements KeyStorageAccessor {

  private static TempKeyOperationHandler ourInstance;
  private static final Object instanceLock = new Object();

  public static TempKeyOperationHandler getInstance(PinpadController pinPad) {
    if (ourInstance == null) {
      synchronized (instanceLock) {
        if (ourInstance == null)
          ourInstance = new TempKeyOperationHandler(pinPad);
      }
    }

    return ourInstance;
  }

  private final PinpadController pinPad;

  private TempKeyOperationHandler(PinpadController pinPad) {
    this.pinPad = pinPad;
  }

  @Override
  public void saveKey(byte[] key) throws CryptoDeviceException {
    if (pinPad.isKeyValid(KeyManager.TEMP_KEY_IDX)) {
      pinPad.isKeyExist(KeyManager.TEMP_KEY_IDX);
    }
    // The slot check above still runs for a null key; only the write is skipped.
    if (key == null) return;
    pinPad.writeData(KeyManager.TEMP_KEY_IDX, key, key.length);
  }

  @Override
  public byte[] getKeyKcv() throws CryptoDeviceException {
    pinPad.setPinMode(CipherAlgorithm.DES);
    byte[] data = EncryptionUtils.getZeroData();
    // The check value is the first 3 bytes of xorData over getZeroData's bytes in DES mode, so a
    // result of b0..b7 gives {b0, b1, b2}. A null result yields 3 zero bytes, since a new byte
    // array starts zeroed. A result shorter than 3 bytes makes arraycopy throw
    // IndexOutOfBoundsException.
    byte[] result = pinPad.xorData(KeyManager.TEMP_KEY_IDX, data, data.length);
    byte[] truncated = new byte[3];
    if (result != null) System.arraycopy(result, 0, truncated, 0, truncated.length);

    return truncated;
  }

  @Override
  public String getKeyKcvStr() throws CryptoDeviceException {
    return bytesToString(getKeyKcv());
  }
}
