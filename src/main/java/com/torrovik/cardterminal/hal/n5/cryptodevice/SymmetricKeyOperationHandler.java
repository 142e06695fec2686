/*
 * Stores a key in the pinpad's symmetric slot and encrypts or decrypts data with it in DES mode.
 * saveKey has to run before encrypt or decrypt, which both address the slot with the ENCRYPTIONKEY
 * usage that saveKey registers. There is one shared instance, built under instanceLock on the
 * first getInstance call, and the PinpadController passed on later calls is ignored.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvovan.oaf.apiv3.device.pinpad.KeyUsage;
import com.dorvovan.oaf.apiv3.device.pinpad.CipherAlgorithm;
import com.dorvovan.oaf.apiv3.device.pinpad.CryptoDirection;
import com.dorvovan.oaf.apiv3.device.pinpad.KeyScope;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler
    implements KeyCipher, KeyStorageAccessor {

  private static SymmetricKeyOperationHandler ourInstance;
  private static final Object instanceLock = new Object();

  public static SymmetricKeyOperationHandler getInstance(PinpadController pinPad) {
    if (ourInstance == null) {
      synchronized (instanceLock) {
        if (ourInstance == null)
          ourInstance = new SymmetricKeyOperationHandler(pinPad);
      }
    }

    return ourInstance;
  }

  private final PinpadController pinPad;
  private static final String TAG = "SymmetricKeyOperationHandler";

  private SymmetricKeyOperationHandler(PinpadController pinPad) {
    this.pinPad = pinPad;
  }

  @Override
  public void saveKey(byte[] key) throws CryptoDeviceException {
    // When pinPad.isKeyValid(3) returns true, pinPad.isKeyExist(3) runs first. The key is then written to slot 3 by
    // two calls, the second tagged ENCRYPTIONKEY, the same type that encrypt and decrypt use.
    if (pinPad.isKeyValid(KeyManager.SYMMETRIC_KEY_IDX)) {
      pinPad.isKeyExist(KeyManager.SYMMETRIC_KEY_IDX);
    }
    pinPad.writeData(KeyManager.SYMMETRIC_KEY_IDX, key, key.length);
    pinPad.verifyKey(KeyManager.SYMMETRIC_KEY_IDX, KeyUsage.ENCRYPTIONKEY, key, key.length);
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

  @Override
  public byte[] encrypt(byte[] data) throws CryptoDeviceException {
    // The pin mode is a setting held by the controller, and handlePinEntry in
    // OnlinePinEntryHandler can switch it to DUKPT. Each call therefore sets DES again instead of
    // relying on the previous state.
    pinPad.setPinMode(CipherAlgorithm.DES);
    return pinPad.processCipherWithKey(
        KeyManager.SYMMETRIC_KEY_IDX, KeyUsage.ENCRYPTIONKEY, data, data.length, KeyScope.KEY_ALL, CryptoDirection.ENCRYPT);
  }

  @Override
  public byte[] decrypt(byte[] data) throws CryptoDeviceException {
    // Mirrors encrypt and differs only in CryptoDirection.DECRYPT. A null data array throws
    // NullPointerException once the mode is set, when data.length is read.
    pinPad.setPinMode(CipherAlgorithm.DES);
    return pinPad.processCipherWithKey(
        KeyManager.SYMMETRIC_KEY_IDX, KeyUsage.ENCRYPTIONKEY, data, data.length, KeyScope.KEY_ALL, CryptoDirection.DECRYPT);
  }
}
