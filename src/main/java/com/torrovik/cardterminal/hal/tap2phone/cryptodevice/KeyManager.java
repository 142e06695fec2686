/*
 * Routes key storage, encryption and decryption requests to a handler chosen by key type.
 * getInstance builds one instance, which fills the base-class slots with per-type handlers
 * obtained through getInstance and adds a symmetric handler and a DK handler. Each public
 * operation first checks the params with checkKeyType and checkDataOrCallback, then switches on
 * the key type. A Tap2PhoneKeyParam can also supply an index, a callback, a cash-key flag and a
 * padding flag. All handlers are built from the same Context, Random and AndroidCypher.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneDKKeyOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneKeyParam;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneSymmetricKeyOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;

import java.util.Random;

@SuppressWarnings({"WeakerAccess", "unused"})
public class KeyManager extends AbstractKeyManager {

  private static final String TAG = "KeyManager";
  private static final Object instanceLock = new Object();

  private static KeyManager ourInstance;

  private final Tap2PhoneSymmetricKeyOperationHandler tap2PhoneSymmetricKeyOperationHandler;
  private final Tap2PhoneDKKeyOperationHandler tap2PhoneDKKeyOperationHandler;

  // Only the first call's arguments are used; later calls return that same instance and ignore
  // what they pass. The outer null check skips locking once the instance exists, and the inner
  // check stops two racing threads from each building one.
  public static KeyManager getInstance(Context context, Random random, AndroidCypher androidCypher, AbstractSMACKeyOperationHandler sMACKeyOperationHandler) {

    if (ourInstance == null) {
      synchronized (instanceLock) {
        if (ourInstance == null) {
          ourInstance = new KeyManager(context, random, androidCypher, sMACKeyOperationHandler);
        }
      }
    }
    return ourInstance;
  }

  // The MMAC and MPIN handlers pass this, together with KEYSTORE_CRITICAL_ERROR, to
  // NativeAriaBridge.configure when saving a key throws an SdkException.
  static final int KEYSTORE_ERROR_NUM = 13;
  static final byte INSECURE_KEYS = 0x40;
  static final byte KEYSTORE_CRITICAL_ERROR = (byte) 0x80;

  // These name the preference entries that keys are stored under. The MMAC and MPIN handlers read
  // their entries by MMAC_KEY and MPIN_KEY, and EncryptionUtils.getParentKey maps a name to the
  // entry of the key that encrypts it.
  static final String MASTER_KEY = "M";
  static final String TEMP_KEY = "T";
  static final String KLK_KEY = "K";
  static final String MMAC_KEY = "MM";
  static final String MPIN_KEY = "MP";
  static final String SMAC_KEY = "SM";
  static final String SPIN_KEY = "SP";

  static final String DK_KEY = "D";
  static final String SYMMETRIC_KEY = "SY";

  private KeyManager(Context context, Random random, AndroidCypher androidCypher, AbstractSMACKeyOperationHandler sMACKeyOperationHandler) {
    // The caller's SMAC handler fills two of the base constructor's slots, and the slots passed
    // null get no handler from this class. The Temp, KLK, MMAC, MPIN and SPIN handlers come from
    // their own getInstance methods.
    super(TempKeyOperationHandler.getInstance(context, random, androidCypher),
        KLKKeyOperationHandler.getInstance(context, random, androidCypher),
        MMACKeyOperationHandler.getInstance(context, random, androidCypher),
        MPINKeyOperationHandler.getInstance(context, random, androidCypher),
        sMACKeyOperationHandler,
        null,
        SPINKeyOperationHandler.getInstance(context, random, androidCypher),
        null,
        null,
        null,
        null,
        null, sMACKeyOperationHandler);
    // These two handlers sit outside the base class. Below, the symmetric one serves SYMMETRIC,
    // and the DK one serves DK in saveKey and DEFAULT in encrypt and decrypt.
    this.tap2PhoneSymmetricKeyOperationHandler = SymmetricKeyOperationHandler.getInstance(context, random, androidCypher);
    this.tap2PhoneDKKeyOperationHandler = DKKeyOperationHandler.getInstance(context, random, androidCypher);
  }

  // The params pass when they carry data, or when the data is null but they are a
  // Tap2PhoneKeyParam with a callback. Plain KeyParams with null data, or a Tap2PhoneKeyParam with
  // neither data nor callback, raise KEY_DATA_IS_NULL.
  private void checkDataOrCallback(KeyParams keyParams) throws CryptoDeviceException {
    if (keyParams.getData() == null) {
      if (!(keyParams instanceof Tap2PhoneKeyParam)) {
        throw new CryptoDeviceException(CryptoDeviceErrors.KEY_DATA_IS_NULL);
      }
      if (((Tap2PhoneKeyParam)keyParams).getCallback() == null) {
        throw new CryptoDeviceException(CryptoDeviceErrors.KEY_DATA_IS_NULL);
      }
    }
  }

  @Override
  public void saveKey(KeyParams keyParams) throws CryptoDeviceException {
    // Both checks run before the switch, so a rejected request touches no accessor. A callback
    // alone passes the check, so getData() can be null in every branch below.
    checkKeyType(keyParams);
    checkDataOrCallback(keyParams);
    switch (keyParams.getKeyType()) {
      case TEMP:
        tempKeyStorageAccessor.saveKey(keyParams.getData());
        break;
      case KLK:
        klkKeyStorageAccessor.saveKey(keyParams.getData());
        break;
      case MMAC:
        mmacKeyStorageAccessor.saveKey(keyParams.getData());
        break;
      case MPIN:
        mpinKeyStorageAccessor.saveKey(keyParams.getData());
        break;
      case SMAC:
        smacKeyStorageAccessor.saveKey(keyParams.getData());
        break;
      case DK:
        tap2PhoneDKKeyOperationHandler.saveKey(keyParams.getData());
        break;
      case SPIN:
        spinKeyStorageAccessor.saveKey(keyParams.getData());
        break;
      case SYMMETRIC:
        // A Tap2PhoneKeyParam supplies the slot index; any other KeyParams is saved with a null
        // index.
        if (keyParams instanceof Tap2PhoneKeyParam) {
          Tap2PhoneKeyParam tap2PhoneKeyParam = (Tap2PhoneKeyParam)keyParams;
          tap2PhoneSymmetricKeyOperationHandler.saveKey(tap2PhoneKeyParam.getData(),
              tap2PhoneKeyParam.getIndex());
        }
        else {
          tap2PhoneSymmetricKeyOperationHandler.saveKey(keyParams.getData(), null);
        }
        break;
      case LOG:
        logKeyStorageAccessor.saveKey(keyParams.getData());
        break;
      default:
        throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
    }

  }

  @Override
  public byte[] encrypt(KeyParams keyParams) throws CryptoDeviceException {
    checkKeyType(keyParams);
    checkDataOrCallback(keyParams);

    // Plain KeyParams keep these defaults: no index, no callback and both flags false. Only a
    // Tap2PhoneKeyParam overrides them.
    byte[] data = keyParams.getData();
    Integer index = null;
    boolean cashKey = false;
    boolean cryptoPadding = false;
    BaseKeystoreEncrypter.DataCallback callback = null;
    if (keyParams instanceof Tap2PhoneKeyParam) {
      Tap2PhoneKeyParam tap2PhoneKeyParam = (Tap2PhoneKeyParam)keyParams;
      index = tap2PhoneKeyParam.getIndex();
      cashKey = tap2PhoneKeyParam.isCashKey();
      cryptoPadding = tap2PhoneKeyParam.isCryptoPadding();
      callback = tap2PhoneKeyParam.getCallback();
    }

    switch (keyParams.getKeyType()) {
      case SYMMETRIC:
        return tap2PhoneSymmetricKeyOperationHandler.encrypt(data, index, callback, cashKey, cryptoPadding);
      case LOG:
        return logKeyCipher.encrypt(keyParams.getData());
      // The DK handler receives only the data and the padding flag; the index, callback and
      // cash-key flag are not passed to it.
      case DEFAULT:
        return tap2PhoneDKKeyOperationHandler.encrypt(keyParams.getData(), cryptoPadding);
      default:
        throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
    }
  }

  @Override
  public byte[] decrypt(KeyParams keyParams) throws CryptoDeviceException {
    checkKeyType(keyParams);
    checkDataOrCallback(keyParams);

    // Mirrors encrypt, with the same defaults, extras and key-type routing, but calls each
    // handler's decrypt instead.
    byte[] data = keyParams.getData();
    Integer index = null;
    boolean cashKey = false;
    boolean cryptoPadding = false;
    BaseKeystoreEncrypter.DataCallback callback = null;
    if (keyParams instanceof Tap2PhoneKeyParam) {
      Tap2PhoneKeyParam tap2PhoneKeyParam = (Tap2PhoneKeyParam)keyParams;
      index = tap2PhoneKeyParam.getIndex();
      cashKey = tap2PhoneKeyParam.isCashKey();
      cryptoPadding = tap2PhoneKeyParam.isCryptoPadding();
      callback = tap2PhoneKeyParam.getCallback();
    }

    switch (keyParams.getKeyType()) {
      case SYMMETRIC:
        return tap2PhoneSymmetricKeyOperationHandler.decrypt(data, index, callback, cashKey, cryptoPadding);
      case LOG:
        return logKeyCipher.decrypt(keyParams.getData());
      case DEFAULT:
        return tap2PhoneDKKeyOperationHandler.decrypt(keyParams.getData(), cryptoPadding);
      default:
        throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
    }
  }

  @Override
  public boolean format() {
    Logger.instance().e(TAG, "format is not implemented");
    return true;
  }
}
