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
     * Declares signatures only; what each int or byte[] result means is left to the implementing
     * class.
     */
    int configure(PinpadLocation pinpadId);

    int configureChannel(CommPort channel);

    int openPort(int kernelId, SerialConfig configuration);

    int writeData(int handle, byte[] buffer, int length);

    int readData(int handle, byte[] buffer, int timeoutSeconds, int bufferSize);

    int encryptData(int handle, byte[] input, int encryptTypeInt, int decryptTypeInt, OneWayFunction outputBuffer);

    int sendData(int handle, byte[] modeInt, int keyIdInt, int encKeyIdInt);

    int receiveData(int handle, byte[] modeInt, int keyIdInt, int encKeyIdInt);

    int computeMac(int keyId, KeyUsage key, byte[] data, byte[] alg, byte[] input, int mode, int outputBuffer, CryptoDirection direction);

    int decryptData(int handle, byte[] plainText, int plainTextLength, int keyIndex);

    int loadKey(int keyType, CipherAlgorithm algorithm, int keyId, int keyData, int keyNameLength, byte[] keyName, int keyLength);

    int getKeyVersion(int keyId, int keyTypeInt);

    void reset();

    int verifyKey(int keyId, KeyUsage key, byte[] inputs, int length);

    int encryptPinBlock(int input, byte[] output, int outputOffset, int outputLengthText, KeyUsage outputBuffer, OneWayFunction keyData);

    byte[] getKeyData(int keyId, KeyUsage key);

    byte[] encryptKey(int keyNameLength, KeyUsage keyName, byte[] mod, int keyId, CryptoDirection direction);

    byte[] processCipher(int keyId, byte[] encKeyId, int encKeyLength, KeyScope keyType, CryptoDirection direction);

    byte[] processCipherWithKey(int keyId, KeyUsage key, byte[] text, int input, KeyScope output, CryptoDirection direction);

    byte[] generatePinBlock(int keyID, CipherMode padding, byte[] inputBuffer);

    byte[] generatePinBlockWithMode(int keyId, CipherMode mode, KeyScope desiredKeyId, byte[] data);

    byte[] generatePinBlockWithFormat(int keyIdInt, CipherMode encKeyIdInt, MessageDirection encKeyLength, byte[] keyType);

    byte[] xorData(int value, byte[] data, int algorithm);

    boolean isKeyExist(int keyID);

    boolean checkKeyType(int keyId, KeyUsage validKeyType);

    boolean isKeyValid(int type);

    boolean hasKey(int keyId, KeyUsage keyType);

    boolean format();

    int showPinPrompt(int keyId, PinInputCallback callback, PinEntryMode userMessage);

    byte[] getRandomData(KeypadLayout callback);

    int displayMessage(int[] text, int length, byte[] flags, int iv, PinBlockFormat withIv, PinInputCallback keyType);

    int displayString(int[] text, int textLength, String hasMore, int payload, PinBlockFormat keyPadView, PinInputCallback messageText);

    int setDisplayView(int[] fontSize, int fillColor, PinInputCallback displayString);

    int showText(int keyId, int keyType, int position, String keyPadX, int keyPadY, PinInputCallback callback);

    boolean isBusy();

    boolean isReady();

    int verifySignature(byte[] stripDate);

    byte[] getSignature(int data, byte[] key, int text);

    /**
     * The setters below return void, so none of them reports whether the value was accepted.
     */
    void setPinMode(CipherAlgorithm pinMode);

    void setBlockMode(BlockMode encryptionAlgorithm);

    void setIv(byte[] encrypt);

    void setRandomMode(PinRandomMode encrypted);

    void setEditKey(PinEditKey decrypted);

    void setVisibility(PinVisibility entered);

    void setViewMode(PinViewMode cleared);

    void setDukptAlgorithm(KeyCipher2 canceled);

    void setDukptKeyType(DukptAesKeyType timedOut);

    int loadPinKey(int keyId, DerivationKeyType authenticatorKeyId, byte[] plainTextKey, int plainTextKeyLength, byte[] encryptedKey);

    int loadMasterKey(int padding, int input, KeyUsage output, DerivationKeyType keyData, CryptoDirection outputLength, byte[] uint8, byte[] keyType);

    int loadWorkKey(int uint32, int uint33, byte[] keyId);

    void increaseKsn(int clearKey);

    byte[] getKsn(int cancelPinInput);

    byte[] getPinBlock(int keyId, MessageDirection pan, byte[] integerKeyIdLength, int pinLengthLength);

    byte[] getEncryptedPin(int keyId, MessageDirection dataDirection, byte[] keyTypeInt, int keyChargeData, SimpleBlockMode outputBufferLengthText, byte[] encryptKey);

    byte[] getEncryptedBlock(int cipher, MessageDirection input, byte[] message, int inputBuffer, SimpleBlockMode encryptTypeInt, byte[] mod);

    int displayBytes(int[] levels, int fontSize, byte[] text, int mode, PinInputCallback padding);

    boolean isInitialized();

    int setKeyFlag(int encryptedData, int includeHeaderText, boolean encKeyId, byte[] encKeyLength);

    String getSerialNumber();

    int loadFirmware(String buffer, int length, DataCallback callback);

    int setKeyboardLayout(int[] stripDate, int keyId, int keyIdInt, PinKeyCallback layout);

    byte[] encryptWithKeyId(int keyType, int[] length, byte[] value);

    int getKeyCount(int[] pinPadX);

    byte[] getPublicKey(LayoutRects buffer);

    int setKeyType(EntryMode keyType);

    int initKeyPad(boolean key, int keyId, SecureKeyType keyName, ComponentId fillColor, KeyLength component);

    int configureKey(int textSize, PasswordMode horizontalAlignment, KeyInputListener verticalAlignment);

    int configureKeyOptions(int componentId, InputComponent indent, InputDataListener maskChar);

    byte[] getInfo();

    int getErrorCode();

    byte[] encryptBlock(int value, byte[] data);

    byte[] decryptBlock(int handle, byte[] buffer);

    int checkPin(int keyId, KeyUsage key, byte[] data, int input);

}
