/*
 * Declares the operations a PIN pad backend exposes, with no implementation here. These cover
 * connecting to the device, loading, checking and using keys for encryption, MAC and PIN block
 * work, DUKPT key and KSN handling, on-screen PIN and key entry, and device state queries. Most
 * operations return an int or a byte array, and what those values mean is left to implementations.
 * The display and entry methods report through PinInputCallback, PinKeyCallback or app.input
 * listeners. The mode setters take the PinRandomMode, PinVisibility and PinViewMode enums declared
 * alongside in this package.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

import app.input.ComponentId;
import app.input.EntryMode;
import app.input.InputComponent;
import app.input.InputDataListener;
import app.input.KeyInputListener;
import app.input.KeyLength;
import app.input.LayoutRects;
import app.input.PasswordMode;
import app.input.SecureKeyType;

import com.dorvovan.external.comm.CommPort;
import com.dorvovan.oaf.apiv3.device.serialport.SerialConfig;

/**
 * <p><strong>Description:</strong></p>
 * <p>Pinpad controller</p>
 * */
public interface PinpadController
{
    /**
     * Connection setup has three forms: a PinpadLocation here, an existing CommPort channel, or a
     * numbered serial port with a SerialConfig.
     */
    int configure(PinpadLocation source);

    int configureChannel(CommPort channel);

    int openPort(int portNumber, SerialConfig config);

    int writeData(int keyIndex, byte[] keyData, int keyLength);

    int readData(int defRdIndex, byte[] data, int inputDataLen, int decipherKeyIndex);

    int encryptData(int defWrIndex, byte[] data, int inputDataLen, int decipherKeyIndex, OneWayFunction cipherModeEnum);

    int sendData(int defSdIndex, byte[] bseedData, int bseedLen, int decMKeyIndex);

    int receiveData(int defRdIndex, byte[] gKey, int gKeylen, int decMKeyIndex);

    /**
     * Besides the KeyUsage and CryptoDirection, the MAC input comes as three separate byte arrays
     * plus two separate key indices.
     */
    int computeMac(int defWrIndex, KeyUsage keyType, byte[] csn, byte[] can, byte[] trnCrn, int gkmKeyIdx, int bseedKeyIdx, CryptoDirection mode);

    int decryptData(int defIndex, byte[] cipText, int cipLen, int decipherKeyIndex);

    int loadKey(int extIndex, CipherAlgorithm cipherModeEnum, int keyType, int decipherKeyIndex, int defSdIndex, byte[] keyValue, int keyValueLen);

    int getKeyVersion(int port, int keyIndex);

    void reset();

    int verifyKey(int defWrIndex, KeyUsage keyType, byte[] data, int inputDataLen);

    int encryptPinBlock(int mKeyIdx, byte[] encWorkKey, int len, int tmkIndex, KeyUsage keyType, OneWayFunction algorithmEnum);

    /**
     * From here to xorData the key operations return the resulting bytes directly instead of an
     * int.
     */
    byte[] getKeyData(int tmkIdx, KeyUsage wkeyType);

    byte[] encryptKey(int tmkIdx, KeyUsage wkeyType, byte[] data, int len, CryptoDirection direction);

    byte[] processCipher(int tmkIdx, byte[] src, int len, KeyScope keyScope, CryptoDirection direction);

    byte[] processCipherWithKey(int masterkeyIndex, KeyUsage keyType, byte[] src, int len, KeyScope keyScope, CryptoDirection direction);

    byte[] generatePinBlock(int mKeyIdx, CipherMode type, byte[] data);

    byte[] generatePinBlockWithMode(int mKeyIdx, CipherMode macType, KeyScope keyScope, byte[] data);

    byte[] generatePinBlockWithFormat(int keyIdx, CipherMode macAlg, MessageDirection initValueType, byte[] data);

    byte[] xorData(int performIndex, byte[] cipherData, int len);

    /**
     * Four boolean key checks: isKeyExist and isKeyValid take only an index, while checkKeyType
     * and hasKey also take a KeyUsage to tie the check to one usage.
     */
    boolean isKeyExist(int tmkIdx);

    boolean checkKeyType(int tmkIdx, KeyUsage keyType);

    boolean isKeyValid(int tmkIdx);

    boolean hasKey(int tmkIdx, KeyUsage keyType);

    boolean format();

    int showPinPrompt(int timeout, PinInputCallback callback, PinEntryMode entryMode);

    byte[] getRandomData(KeypadLayout keypadLayout);

    /**
     * displayMessage and displayString take the same parameters except the identifying data, which
     * is a byte array here and a card number string in displayString.
     */
    int displayMessage(int[] keyCodes, int inputCount, byte[] terminalId, int masterKeyIndex, PinBlockFormat pinBlockFormat, PinInputCallback callback);

    int displayString(int[] keyCodes, int inputCount, String cardNumber, int masterKeyIndex, PinBlockFormat pinBlockFormat, PinInputCallback callback);

    int setDisplayView(int[] keyCodes, int length, PinInputCallback callback);

    int showText(int x, int y, int mode, String text, int size, PinInputCallback callback);

    boolean isBusy();

    boolean isReady();

    int verifySignature(byte[] data);

    byte[] getSignature(int keyIndex, byte[] signature, int dataLen);

    /**
     * These setters return nothing, so they report no status for a mode an implementation cannot
     * apply.
     */
    void setPinMode(CipherAlgorithm algorithmModeEnum);

    void setBlockMode(BlockMode cipherModeEnum);

    void setIv(byte[] iv);

    /**
     * Takes RANDOM or FIXED.
     */
    void setRandomMode(PinRandomMode mode);

    void setEditKey(PinEditKey editKey);

    /**
     * Takes INVISIBLE or VISIBLE.
     */
    void setVisibility(PinVisibility visibility);

    /**
     * Takes DEFAULT or one of VIEW_1 to VIEW_4.
     */
    void setViewMode(PinViewMode viewMode);

    void setDukptAlgorithm(KeyCipher2 dukptAlgorithm);

    void setDukptKeyType(DukptAesKeyType keyType);

    /**
     * The DUKPT methods loadPinKey, loadMasterKey, increaseKsn and getKsn are all addressed by the
     * same dukptKeyIdx, and the loaders also take a ksn array.
     */
    int loadPinKey(int dukptKeyIdx, DerivationKeyType keyType, byte[] data, int dataLen, byte[] ksn);

    int loadMasterKey(int dukptKeyIdx, int decKeyIdx, KeyUsage keyUsage, DerivationKeyType keyType, CryptoDirection decryptDirec, byte[] data, byte[] ksn);

    /**
     * loadWorkKey and encryptBlock both take tr31Data, paired with a master key index or key
     * index.
     */
    int loadWorkKey(int wkIndex, int mkIndex, byte[] tr31Data);

    void increaseKsn(int dukptKeyIdx);

    byte[] getKsn(int dukptKeyIdx);

    byte[] getPinBlock(int keyIndex, MessageDirection direction, byte[] data, int dataLen);

    byte[] getEncryptedPin(int keyIndex, MessageDirection direction, byte[] data, int dataLen, SimpleBlockMode blockMode, byte[] iv);

    byte[] getEncryptedBlock(int keyIndex, MessageDirection direction, byte[] block, int blockLen, SimpleBlockMode mode, byte[] ksn);

    int displayBytes(int[] pinpadHandles, int showTimeoutMs, byte[] panBlock, int keyIndex, PinInputCallback callback);

    boolean isInitialized();

    int setKeyFlag(int keyIndex, int keyEvent, boolean isKeyUp, byte[] bitmap);

    String getSerialNumber();

    int loadFirmware(String filePath, int appendSize, DataCallback callback);

    int setKeyboardLayout(int[] pinpadHandles, int keyIndex, int time, PinKeyCallback callback);

    byte[] encryptWithKeyId(int keyIndex, int[] devhandle, byte[] indata);

    int getKeyCount(int[] devhandle);

    /**
     * From here to configureKeyOptions the parameters use types from the app.input package rather
     * than this one.
     */
    byte[] getPublicKey(LayoutRects rects);

    int setKeyType(EntryMode keyMode);

    /**
     * Two length parameters are taken, the int keyLength and the KeyLength keyLength1.
     */
    int initKeyPad(boolean isSupportPassword, int keyLength, SecureKeyType secureKeyType, ComponentId componentId, KeyLength keyLength1);

    int configureKey(int timeoutS, PasswordMode passwordMode, KeyInputListener inputListener);

    int configureKeyOptions(int timeoutS, InputComponent inputComponent, InputDataListener inputListener);

    byte[] getInfo();

    /**
     * getErrorCode takes no arguments and returns an int code.
     */
    int getErrorCode();

    byte[] encryptBlock(int keyIdx, byte[] tr31Data);

    byte[] decryptBlock(int mkIndex, byte[] dataBytes);

    int checkPin(int encIdx, KeyUsage keyType, byte[] encKeyBuf, int encKeyBufLen);

}
