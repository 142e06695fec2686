/*
 * Routes key-manager requests to per-key-type storage accessors, ciphers and a MAC calculator,
 * chosen by the KeyType in a KeyParams. Each public operation first validates the params, then
 * switches on the type: storage and KCV operations accept the nine stored types from TEMP to LOG,
 * while encrypt and decrypt accept only SYMMETRIC, LOG and DEFAULT, and any other type raises
 * KEY_TYPE_IS_NOT_SUPPORTED. MAC calculation ignores the type and uses a single calculator. Every
 * dependency left null at construction is replaced with its Default implementation, so the fields
 * are never null. Concrete subclasses still have to supply format() from BaseKeyManager.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public abstract class AbstractKeyManager implements BaseKeyManager {

    // ---- Constants ----
    public static final int KCV_LENGTH = 3;

    /**
     * One storage accessor per stored key type; saveKey, getKeyKcv and getKeyKcvStr pick among
     * these nine with the same case order, so adding a stored KeyType means adding a field here
     * and a case in all three switches.
     */
    protected final KeyStorageAccessor tempKeyStorageAccessor;
    protected final KeyStorageAccessor klkKeyStorageAccessor;
    protected final KeyStorageAccessor mmacKeyStorageAccessor;
    protected final KeyStorageAccessor mpinKeyStorageAccessor;
    protected final KeyStorageAccessor smacKeyStorageAccessor;
    protected final KeyStorageAccessor dkKeyStorageAccessor;
    protected final KeyStorageAccessor spinKeyStorageAccessor;
    protected final KeyStorageAccessor symmetricKeyStorageAccessor;
    protected final KeyStorageAccessor logKeyStorageAccessor;
    /**
     * Ciphers serving encrypt and decrypt for SYMMETRIC, LOG and DEFAULT respectively; one
     * instance handles both directions for its type.
     */
    protected final KeyCipher symmetricKeyCipher;
    protected final KeyCipher logKeyCipher;
    protected final KeyCipher keyCipher;
    protected final MACCalculator macCalculator;

    /**
     * Initialize the key manager with all required dependencies.
     *
     * @param tempKeyStorageAccessor Storage accessor for temporary keys.
     * @param klkKeyStorageAccessor Storage accessor for KLK keys.
     * @param mmacKeyStorageAccessor Storage accessor for MMAC keys.
     * @param mpinKeyStorageAccessor Storage accessor for MPIN keys.
     * @param smacKeyStorageAccessor Storage accessor for SMAC keys.
     * @param dkKeyStorageAccessor Storage accessor for DK keys.
     * @param spinKeyStorageAccessor Storage accessor for SPIN keys.
     * @param symmetricKeyStorageAccessor Storage accessor for symmetric keys.
     * @param logKeyStorageAccessor Storage accessor for log keys.
     * @param symmetricKeyCipher Cipher for symmetric key encryption.
     * @param logKeyCipher Cipher for log data.
     * @param keyCipher Cipher for the default key type.
     * @param macCalculator MAC calculator for mac calculation.
     */
    public AbstractKeyManager(@Nullable KeyStorageAccessor tempKeyStorageAccessor, @Nullable KeyStorageAccessor klkKeyStorageAccessor, @Nullable KeyStorageAccessor mmacKeyStorageAccessor, @Nullable KeyStorageAccessor mpinKeyStorageAccessor, @Nullable KeyStorageAccessor smacKeyStorageAccessor, @Nullable KeyStorageAccessor dkKeyStorageAccessor, @Nullable KeyStorageAccessor spinKeyStorageAccessor, @Nullable KeyStorageAccessor symmetricKeyStorageAccessor, @Nullable KeyStorageAccessor logKeyStorageAccessor, @Nullable KeyCipher symmetricKeyCipher, @Nullable KeyCipher logKeyCipher, @Nullable KeyCipher keyCipher, @Nullable MACCalculator macCalculator) {
        // Each null argument is swapped for a fresh default instance, so a key manager built with
        // all nulls still answers every call, with the defaults' empty arrays or nulls as results,
        // and two defaulted key types never share an instance.
        this.tempKeyStorageAccessor = tempKeyStorageAccessor != null ? tempKeyStorageAccessor : new DefaultKeyStorageAssessor();
        this.klkKeyStorageAccessor = klkKeyStorageAccessor != null ? klkKeyStorageAccessor : new DefaultKeyStorageAssessor();
        this.mmacKeyStorageAccessor = mmacKeyStorageAccessor != null ? mmacKeyStorageAccessor : new DefaultKeyStorageAssessor();
        this.mpinKeyStorageAccessor = mpinKeyStorageAccessor != null ? mpinKeyStorageAccessor : new DefaultKeyStorageAssessor();
        this.smacKeyStorageAccessor = smacKeyStorageAccessor != null ? smacKeyStorageAccessor : new DefaultKeyStorageAssessor();
        this.dkKeyStorageAccessor = dkKeyStorageAccessor != null ? dkKeyStorageAccessor : new DefaultKeyStorageAssessor();
        this.spinKeyStorageAccessor = spinKeyStorageAccessor != null ? spinKeyStorageAccessor : new DefaultKeyStorageAssessor();
        this.symmetricKeyStorageAccessor = symmetricKeyStorageAccessor != null ? symmetricKeyStorageAccessor : new DefaultKeyStorageAssessor();
        this.logKeyStorageAccessor = logKeyStorageAccessor != null ? logKeyStorageAccessor : new DefaultKeyStorageAssessor();
        this.symmetricKeyCipher = symmetricKeyCipher != null ? symmetricKeyCipher : new DefaultKeyCipher();
        this.logKeyCipher = logKeyCipher != null ? logKeyCipher : new DefaultKeyCipher();
        this.keyCipher = keyCipher != null ? keyCipher : new DefaultKeyCipher();
        this.macCalculator = macCalculator != null ? macCalculator : new DefaultMACCalculator();
    }

    @Override
    public void saveKey(@NonNull KeyParams params) throws CryptoDeviceException {
        // The key type is checked before the data, so params with both null fail with
        // KEY_TYPE_IS_NULL; the type check must precede the switch, because switching on a null
        // enum throws NullPointerException.
        checkKeyType(params);
        checkData(params);
        switch (params.getKeyType()) {
            case TEMP -> tempKeyStorageAccessor.saveKey(params.getData());
            case KLK -> klkKeyStorageAccessor.saveKey(params.getData());
            case MMAC -> mmacKeyStorageAccessor.saveKey(params.getData());
            case MPIN -> mpinKeyStorageAccessor.saveKey(params.getData());
            case SMAC -> smacKeyStorageAccessor.saveKey(params.getData());
            case DK -> dkKeyStorageAccessor.saveKey(params.getData());
            case SPIN -> spinKeyStorageAccessor.saveKey(params.getData());
            case SYMMETRIC -> symmetricKeyStorageAccessor.saveKey(params.getData());
            case LOG -> logKeyStorageAccessor.saveKey(params.getData());
            // DEFAULT lands here because it has no storage accessor, so saving
            // KeyParams(KeyType.DEFAULT, data) throws KEY_TYPE_IS_NOT_SUPPORTED.
            default -> throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        }
    }

    @Override
    public byte[] getKeyKcv(@NonNull KeyParams params) throws CryptoDeviceException {
        // Only the type is checked; the data in params is ignored, so KeyParams(KeyType.KLK, null)
        // is a valid request for the KLK key's KCV.
        checkKeyType(params);
        return switch (params.getKeyType()) {
            case TEMP -> tempKeyStorageAccessor.getKeyKcv();
            case KLK -> klkKeyStorageAccessor.getKeyKcv();
            case MMAC -> mmacKeyStorageAccessor.getKeyKcv();
            case MPIN -> mpinKeyStorageAccessor.getKeyKcv();
            case SMAC -> smacKeyStorageAccessor.getKeyKcv();
            case DK -> dkKeyStorageAccessor.getKeyKcv();
            case SPIN -> spinKeyStorageAccessor.getKeyKcv();
            case SYMMETRIC -> symmetricKeyStorageAccessor.getKeyKcv();
            case LOG -> logKeyStorageAccessor.getKeyKcv();
            default -> throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        };
    }

    @Override
    public String getKeyKcvStr(@NonNull KeyParams params) throws CryptoDeviceException {
        // Same routing as getKeyKcv, returning each accessor's string form of the KCV, which the
        // default accessor gives as null.
        checkKeyType(params);
        return switch (params.getKeyType()) {
            case TEMP -> tempKeyStorageAccessor.getKeyKcvStr();
            case KLK -> klkKeyStorageAccessor.getKeyKcvStr();
            case MMAC -> mmacKeyStorageAccessor.getKeyKcvStr();
            case MPIN -> mpinKeyStorageAccessor.getKeyKcvStr();
            case SMAC -> smacKeyStorageAccessor.getKeyKcvStr();
            case DK -> dkKeyStorageAccessor.getKeyKcvStr();
            case SPIN -> spinKeyStorageAccessor.getKeyKcvStr();
            case SYMMETRIC -> symmetricKeyStorageAccessor.getKeyKcvStr();
            case LOG -> logKeyStorageAccessor.getKeyKcvStr();
            default -> throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        };
    }

    @Override
    public byte[] encrypt(@NonNull KeyParams params) throws CryptoDeviceException {
        // Both checks run before routing, so KeyParams(KeyType.TEMP, null) fails with
        // KEY_DATA_IS_NULL, while KeyParams(KeyType.TEMP, bytes) passes them and then fails with
        // KEY_TYPE_IS_NOT_SUPPORTED.
        checkKeyType(params);
        checkData(params);
        return switch (params.getKeyType()) {
            case SYMMETRIC -> symmetricKeyCipher.encrypt(params.getData());
            case LOG -> logKeyCipher.encrypt(params.getData());
            // DEFAULT is accepted only by the cipher switches, the reverse of the storage
            // switches, which reject it.
            case DEFAULT -> keyCipher.encrypt(params.getData());
            default -> throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        };
    }

    @Override
    public byte[] decrypt(@NonNull KeyParams params) throws CryptoDeviceException {
        // Mirrors encrypt: the same three types map to the same cipher objects, so data encrypted
        // under SYMMETRIC has to be decrypted under SYMMETRIC to reach the same cipher.
        checkKeyType(params);
        checkData(params);
        return switch (params.getKeyType()) {
            case SYMMETRIC -> symmetricKeyCipher.decrypt(params.getData());
            case LOG -> logKeyCipher.decrypt(params.getData());
            case DEFAULT -> keyCipher.decrypt(params.getData());
            default -> throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED);
        };
    }

    @Override
    public byte[] calcMAC(@NonNull KeyParams params) throws CryptoDeviceException {
        // No key-type check here: any KeyParams with non-null data, even one whose type is null,
        // goes to the single MAC calculator.
        checkData(params);
        return macCalculator.calcMAC(params.getData());
    }

    @Override
    public String calcMACStr(@NonNull KeyParams params) throws CryptoDeviceException {
        // Same as calcMAC but returns the calculator's string form.
        checkData(params);
        return macCalculator.calcMACStr(params.getData());
    }

    /**
     * Shared guard that turns a null type into a CryptoDeviceException with KEY_TYPE_IS_NULL
     * instead of letting a later switch throw NullPointerException.
     */
    protected void checkKeyType(@NonNull KeyParams params) throws CryptoDeviceException {
        if(params.getKeyType() != null) return;
        throw new CryptoDeviceException(CryptoDeviceErrors.KEY_TYPE_IS_NULL);
    }

    /**
     * Rejects null data with KEY_DATA_IS_NULL; an empty array passes and is forwarded unchanged.
     */
    protected void checkData(@NonNull KeyParams params) throws CryptoDeviceException {
        if(params.getData() != null) return;
        throw new CryptoDeviceException(CryptoDeviceErrors.KEY_DATA_IS_NULL);
    }

    @NonNull
    @Override
    public String toString() {
        // Lists each dependency through its own toString; this class holds no KeyParams or key
        // data, so none appears directly.
        return "AbstractKeyManager(" +
                "tempKeyStorageAccessor=" + tempKeyStorageAccessor + ", " +
                "klkKeyStorageAccessor=" + klkKeyStorageAccessor + ", " +
                "mmacKeyStorageAccessor=" + mmacKeyStorageAccessor + ", " +
                "mpinKeyStorageAccessor=" + mpinKeyStorageAccessor + ", " +
                "smacKeyStorageAccessor=" + smacKeyStorageAccessor + ", " +
                "dkKeyStorageAccessor=" + dkKeyStorageAccessor + ", " +
                "spinKeyStorageAccessor=" + spinKeyStorageAccessor + ", " +
                "symmetricKeyStorageAccessor=" + symmetricKeyStorageAccessor + ", " +
                "logKeyStorageAccessor=" + logKeyStorageAccessor + ", " +
                "symmetricKeyCipher=" + symmetricKeyCipher + ", " +
                "logKeyCipher=" + logKeyCipher + ", " +
                "keyCipher=" + keyCipher + ", " +
                "macCalculator=" + macCalculator +
                ")";
    }
}
