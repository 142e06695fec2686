package com.selderix.sdk.pinpad;

import android.device.DeviceManager;
import android.device.SEManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IInputActionListener;
import android.os.RemoteException;
import android.text.TextUtils;

import com.selderix.file.logfile;
import com.selderix.sdk.pinpad.listener.PinInputListener;
import com.selderix.sdk.pinpad.utils.Ped;
import com.selderix.sdk.utils.BytesUtil;
import com.selderix.sdk.utils.Funs;
import com.selderix.sdk.utils.SystemProperties;

import java.lang.reflect.Method;

/**
 * Wrapper over the secure element and Ped. Most operations store their result in the static
 * lastErrorCode. Because the field is static, getLastErrorCode returns whatever the last call on
 * any instance stored. Key type codes follow mAlg: value 2 uses one set of codes and every other
 * value uses the other set.
 */
public class PinPadProviderImpl {
	private static final String TAG = PinPadProviderImpl.class.getSimpleName() + "==>";

	public static PinPadProviderImpl pinPadProvider;
	public static SEManager mSeManager = null;

	public static int lastErrorCode = 0;

	/**
	 * Set by setKeyAlgorithm and read at call time by every key operation. Changing it between
	 * loading a key and using it makes later calls use the other set of type codes.
	 */
	public static int mAlg = 0;

	public boolean LogOutEnable = false;

	/**
	 * Returns one shared instance, created on first use. mSeManager is also created here if it is
	 * still null. The DUKPT, blob, RSA and delete methods call mSeManager directly, so getInstance
	 * must have run before them.
	 */
	public static PinPadProviderImpl getInstance() {
		if (pinPadProvider == null)
			pinPadProvider = new PinPadProviderImpl();
		if (mSeManager == null)
			mSeManager = new SEManager();
		return pinPadProvider;
	}

	/**
	 * Only GetDukptPinBlock and GetDukptAesPinBlock read this flag. The other methods log
	 * regardless of it.
	 */
	public void LogOutEnable(boolean enable) {
		logfile.printLog(TAG + "LogOutEnable:" + enable);
		LogOutEnable = enable;
	}

	/**
	 * Set the encrypted algorithm of the PIN PAD, which must be called before the operation function of the PIN PAD is called. The default algorithm is 3DES algorithm.
	 * @param algorithm
	 * 0：3DES
	 * 1：SM4
	 * 2：AES
	 */
	public void setKeyAlgorithm(int algorithm) {
		logfile.printLog(TAG + "setKeyAlgorithm() start:");
		logfile.printLog(TAG + "setKeyAlgorithm() ->algorithm:" + algorithm);

		// No range check is done here. Any value other than 2 takes the non-AES type codes, and
		// calcMAC computes nothing for values outside 0-2.
		mAlg = algorithm;
	}

	/**
	 * This is Method description of loadTEK()
	 * @param keyIdx [in]  The key index value for TEK. The KeyIdx is within 1-150.
	 * @param keyData [in]  Keyboard level key data[TEK].
	 * @param checkValue [in]  The check value of the TEK which will be used to check the keyData’s correctness, may be null.
	 * @return true if the key was written, otherwise false; see getLastErrorCode()
	 */
	public boolean loadTEK(int keyIdx, byte[] keyData, byte[] checkValue) {
		logfile.printLog(TAG + "loadTEK() start:keyId=" + keyIdx);

		if (checkValue == null) {
			logfile.printLog(TAG + "checkValue is null");
		} else {
			logfile.printLog(TAG + "loadTEK() ->checkValue:" + Funs.bytesToHexString(checkValue));
		}

		// The index range is checked before the key data. Either failure sets lastErrorCode to -1
		// without calling Ped.
		if ((keyIdx < 1) || (keyIdx > 150)) {
			lastErrorCode = -1;
			return false;
		}

		if ((keyData == null) || (keyData.length == 0)) {
			lastErrorCode = -1;
			return false;
		}
		// Master key type code is 4, or 13 when mAlg is 2 (AES). loadEncryptMainKey, loadMainKey
		// and keyType 0 elsewhere use the same mapping.
		int keyType = 4;
		if (mAlg == 2) {
			keyType = 13;
		}

		/**
		 * workID   0：writes the plaintext MK
		 */
		Ped ped;
		ped = Ped.getInstance();
		// workID 0 with the false flag writes keyData as plaintext. checkValue is passed on as
		// given, including null.
		int ret = ped.Selderix_PCIWriteMKey(keyType, keyIdx, 0, keyData.length, keyData, checkValue, false, mAlg);
		logfile.printLog(TAG + "Selderix_PCIWriteMKey:" + ret);
		lastErrorCode = ret;
		if (ret != 0) {
			return false;
		}
		return true;
	}

	/**
	 * This is Method description of loadEncryptMainKey()
	 * @param workID [in]  WorkID indicates the encrypted key that is used to encrypte the source key.
	 * @param keyIdx [in]  The key index value. The KeyIdx is within 1-150.
	 * @param keyData [in]  Keyboard level key data[Encryted  MK].
	 * @param checkValue [in]  The check value of the original data of the key which will be used to check the keyData’s correctness, may be null.
	 * @return true if the key was written, otherwise false; see getLastErrorCode()
	 */
	public boolean loadEncryptMainKey(int workID, int keyIdx, byte[] keyData, byte[] checkValue) {
		logfile.printLog(TAG + "loadEncryptMainKey() start ->tekId:" + workID + ", keyId:" + keyIdx);

		if ((keyData == null) || (keyData.length <= 0)) {
			lastErrorCode = -1;
			logfile.printLog(TAG + "KEY IS NULL");
			return false;
		}

		if ((keyIdx < 1) || (keyIdx > 150)) {
			lastErrorCode = -1;
			logfile.printLog(TAG + "keyId IS WRONG");
			return false;
		}
		if (checkValue == null) {
			logfile.printLog(TAG + "checkValue is null");
		} else {
			logfile.printLog(TAG + "loadEncryptMainKey() ->checkValue:" + Funs.bytesToHexString(checkValue));

		}
		// Same type code mapping as loadTEK. In the write below, the true flag marks keyData as
		// ciphertext under the master key at workID, and workID is not range-checked.
		int keyType = 4;
		if (mAlg == 2) {
			keyType = 13;
		}

		/**
		 * workID
		 if workID > 0：writes the ciphertext MK encrypted by MK[workID]
		 */
		int ret = Ped.getInstance().Selderix_PCIWriteMKey(keyType, keyIdx, workID, keyData.length,
				keyData, checkValue, true, mAlg);

		logfile.printLog(TAG + "Selderix_PCIWriteMKey:" + ret);

		lastErrorCode = ret;

		if (ret != 0) {
			return false;
		}
		return true;
	}

	/**
	 * This is Method description of loadMainKey()
	 * TMK：Terminal Master Key
	 * @param keyId [in]  Plaintext K id of MK, within 1-150
	 * @param keyData [in]  Plaintext MK value
	 * @param checkValue [in]   The check value of the original data of the key, which will be used to check the keyData's correctness, may be null.
	 * @return true if the key was written, otherwise false; see getLastErrorCode()
	 */
	public boolean loadMainKey(int keyId, byte[] keyData, byte[] checkValue) {
		logfile.printLog(TAG + "loadMainKey() ->keyId:" + keyId);
		if ((keyData == null) || (keyData.length <= 0)) {
			lastErrorCode = -1;
			logfile.printLog(TAG + "The key data is null");
			return false;
		}
		if (checkValue == null) {
			lastErrorCode = -1;
			logfile.printLog(TAG + "checkValue is null");
		} else {
			logfile.printLog(TAG + "loadPlainMainKey() ->checkValue:" + Funs.bytesToHexString(checkValue));
		}

		if ((keyId < 1) || (keyId > 150)) {
			lastErrorCode = -1;
			return false;
		}

		/*
		 * workID   0：writes the plaintext MK
		*/
		int keyType = 4;
		if (mAlg == 2) {
			keyType = 13;
		}

		int ret;
		// Same plaintext write as loadTEK, with workID 0 and the false flag.
		ret = Ped.getInstance().Selderix_PCIWriteMKey(keyType, keyId, 0, keyData.length, keyData, checkValue, false, mAlg);

		logfile.printLog(TAG + "Selderix_PCIWriteMKey:" + ret);

		lastErrorCode = ret;
		if (ret != 0) {
			return false;
		}
		return true;
	}

	/**
	 * This is Method description of loadWorkKey()
	 * @param keyType [in]  Key type: 1, 2, 3 or 4
	 * @param mainKeyIndex [in]  MK index for loading the key
	 * @param desIdx [in]  Key Index for loading the working key.ｔhe desIdx is within 1-150.
	 * @param keyData [in]  Key data to be loaded
	 * @param checkValue [in]  The check value of the original data of the key which will be used to check the keyData's correctness, may be null.
	 * @return true if the key was written, otherwise false; see getLastErrorCode()
	 */
	public boolean loadWorkKey(int keyType, int mainKeyIndex, int desIdx, byte[] keyData, byte[] checkValue) {
		logfile.printLog(TAG + "loadWorkKey() start");
		logfile.printLog(TAG + "loadWorkKey()->keyType:" + keyType + ", mkId:" + mainKeyIndex + ", wkId:" + desIdx);

		if ((keyData == null) || (keyData.length == 0)) {
			lastErrorCode = -1;
			logfile.printLog(TAG + "key is is null");
			return false;
		}

		//[1-150]
		if ((desIdx < 1) || (desIdx > 150)) {
			lastErrorCode = -1;
			logfile.printLog(TAG + "key index need to be 1-150");
			return false;
		}

		if (checkValue == null) {
			logfile.printLog(TAG + "checkValue is null");
		} else {
			logfile.printLog(TAG + "checkValue:" + BytesUtil.bytes2HexString(checkValue));
		}

		logfile.printLog(TAG + "keyLen:" + keyData.length);

		// Maps the caller's key type to a Ped type code. 1 becomes 3, 2 becomes 2, and 3 and 4
		// both become 1. When mAlg is 2 the codes are 12, 11 and 10 instead. Any other value fails
		// with -1 before Ped is called. isKeyExist, deleteKey and calculateDes repeat this table,
		// and the last two add 0 for the master key.
		int pciKeyType;
		if (mAlg == 2) {
			if (1 == keyType) {
				pciKeyType = 12;
			} else if (2 == keyType) {
				pciKeyType = 11;
			} else if ((3 == keyType) || (4 == keyType)) {
				pciKeyType = 10;
			} else {
				lastErrorCode = -1;
				return false;
			}
		} else {
			if (1 == keyType) {
				pciKeyType = 3;
			} else if (2 == keyType) {
				pciKeyType = 2;
			} else if ((3 == keyType) || (4 == keyType)) {
				pciKeyType = 1;
			} else {
				lastErrorCode = -1;
				return false;
			}
		}

		int ret;
		// mainKeyIndex is passed on unchecked. Only desIdx is limited to 1-150.
		ret = Ped.getInstance().pciWriteWorkKey(pciKeyType, desIdx, keyData.length, keyData, mainKeyIndex, checkValue, 1, mAlg);

		lastErrorCode = ret;

		if (ret != 0) {
			return false;
		}
		return true;
	}

	/**
	 * This is Method description of isKeyExist()
	 * @param keyType [in]  Key type: 0 for the main key, otherwise 1, 2, 3 or 4
	 * @param desIdx [in]  Key Index.
	 * @return true/false
	 */
	public boolean isKeyExist(int keyType, int desIdx) {
		// Tests a key by running a DES operation with it. A result of 0 is taken to mean the key
		// exists.
		logfile.printLog(TAG + "isKeyExist()->keyType:" + keyType + ", keyId:" + desIdx);

		// Input is 8 zero bytes, since Java zero-fills new arrays. Output has room for 16 bytes.
		byte data[] = new byte[8];
		byte dataOut[] = new byte[16];
		int ret = 0;

		if (keyType == 0) {
			int keyTypePCI = 4;
			if (mAlg == 2) {
				keyTypePCI = 13;
			}
			// Mode and algorithm arguments are fixed at 1, regardless of mAlg.
			ret = Ped.getInstance().calcDes(keyTypePCI, desIdx, 8, data, dataOut, 1, 1);
			logfile.printLog(TAG + "isKeyExist -----------mKeyIdx:" + desIdx + "-ret =>" + ret);
			lastErrorCode = ret;
			if (ret == 0) {
				logfile.printLog(Funs.bytesToHexString(dataOut));
			}
			return ret == 0;
		}

		logfile.printLog(TAG + "isKeyExist -----------mKeyIdx:" + desIdx + " keyType =>" + keyType);
		int pciKeyType;
		if (mAlg == 2) {
			if (1 == keyType) {
				pciKeyType = 12;
			} else if (2 == keyType) {
				pciKeyType = 11;
			} else if ((3 == keyType) || (4 == keyType)) {
				pciKeyType = 10;
			} else {
				lastErrorCode = -1;
				return false;
			}
		} else {
			if (1 == keyType) {
				pciKeyType = 3;
			} else if (2 == keyType) {
				pciKeyType = 2;
			} else if ((3 == keyType) || (4 == keyType)) {
				pciKeyType = 1;
			} else {
				lastErrorCode = -1;
				return false;
			}
		}
		ret = Ped.getInstance().calcDes(pciKeyType, desIdx, 8, data, dataOut, 1, 1);
		logfile.printLog(TAG + "isKeyExist -----------mKeyIdx:" + desIdx + "-ret =>" + ret);
		lastErrorCode = ret;
		if (ret == 0) {
			logfile.printLog(Funs.bytesToHexString(dataOut));
		}
		return ret == 0;
	}

	/**
	 * This is Method description of deleteKey()
	 * Deletes a key by its key type and index.
	 * @param keyType [in]   Key Type: 0 for the main key, otherwise 1, 2, 3 or 4
	 * @param keyId [in]   Key index
	 * @return the result of the SE manager, or -99 for an unknown key type
	 */
	public int deleteKey(int keyType, int keyId) {
		logfile.printLog(TAG + "clearKey() start: keyType=" + keyType + ", keyId=" + keyId);
		int type;

		// Scratch buffers required by SEManager.deleteKey. Their contents are not read afterwards.
		byte[] temp = new byte[16];
		byte[] byteTemp = new byte[2];
		// An unknown keyType returns -99 and sets lastErrorCode to -1 without calling the SE
		// manager.
		if (mAlg == 2) {
			if (keyType == 0) {
				type = 13;
			} else if (1 == keyType) {
				type = 12;
			} else if (2 == keyType) {
				type = 11;
			} else if ((3 == keyType) || (4 == keyType)) {
				type = 10;
			} else {
				lastErrorCode = -1;
				return -99;
			}
		} else {
			if (keyType == 0) {
				type = 4;
			} else if (1 == keyType) {
				type = 3;
			} else if (2 == keyType) {
				type = 2;
			} else if ((3 == keyType) || (4 == keyType)) {
				type = 1;
			} else {
				lastErrorCode = -1;
				return -99;
			}
		}

		logfile.printLog(TAG + "deleteKey:" + type);
		int ret = mSeManager.deleteKey(type, keyId, temp, byteTemp);
		logfile.printLog(TAG + "deleteKey:" + ret);

		return ret;
	}

	/**
	 * This is Method description of getLastErrorCode()
	 *
	 * @return int the last error code.
	 */
	public int getLastErrorCode() {
		return lastErrorCode;
	}

	/**
	 * This is Method description of diversifiedKey()
	 *This method is to do diversification.
	 * @param mainKeyIndex [in]  MK index
	 * @param sourceKeyIndex [in]  The source key index.
	 * @param destKeyIndex [in]  A new key index.The destKeyIndex is within 1-150.
	 * @param diversifyingData [in]  Hex string of the diversifying data.
	 * @return 0 on success, -1 if the new key could not be loaded, else the error of the DES calculation
	 */
	public int diversifiedKey(int mainKeyIndex, int sourceKeyIndex, int destKeyIndex, String diversifyingData) {
		logfile.printLog(TAG + "diversifiedKe, sourceKeyInde:" + sourceKeyIndex + ", destKeyIndex:" + destKeyIndex + ", diversifyingData:" + diversifyingData);
		// Key type 2 selects the source key for the derivation and is also the type the result is
		// loaded as. calculateDes and loadWorkKey map it to the type code for mAlg.
		int keyType = 2;
		// The derived key has as many bytes as the diversifying data. For example, 32 hex
		// characters give a 16-byte key.
		byte[] addData = BytesUtil.hexString2Bytes(diversifyingData);
		byte[] newKeyBuff = new byte[addData.length];
		// Step 1 runs the diversifying data through the source key with desMode 0 and algorithm 1.
		// On failure the calculateDes code is returned as is.
		int ret = calculateDes(0, 1, keyType, sourceKeyIndex, addData, newKeyBuff);
		lastErrorCode = ret;
		if (ret != 0) {
			return ret;
		}
		// the derived key is plaintext, so only its length is logged
		logfile.printLog(TAG + "newKeyBuff len:" + newKeyBuff.length);

		// Step 2 puts the derived key under the master key at mainKeyIndex (keyType 0), so it can
		// be loaded as a work key under that same master key.
		byte[] newKeyENCBuff = new byte[newKeyBuff.length];

		//Need to encrypt
		int ret2 = calculateDes(0, 1, 0, mainKeyIndex, newKeyBuff, newKeyENCBuff);
		lastErrorCode = ret2;
		if (ret2 != 0) {
			return ret2;
		}
		logfile.printLog(TAG + "newKeyENCBuff len:" + newKeyENCBuff.length);
		// Step 3 supplies no check value. Any loadWorkKey failure becomes -1, and loadWorkKey's
		// own code stays in lastErrorCode.
		boolean loaded = loadWorkKey(keyType, mainKeyIndex, destKeyIndex, newKeyENCBuff, null);
		if (loaded) {
			ret2 = 0;
		} else {
			ret2 = -1;
		}
		return ret2;
	}

	/**
	 * Methods:genKeyHashValue()
	 * generatekey check value
	 *
	 * @param keyType   key type
	 * @param keyIndex  The index of key.
	 * @param dataIn    input data
	 * @param dataInLen the length of the input data
	 * @param keyData   output data
	 * @param ResLen    result length
	 * @return the result of SEManager.genKeyHashValue, -1 if it could not be called
	 */
	public int genKeyHashValue(int keyType, int keyIndex, byte[] dataIn, int dataInLen, byte[] keyData, byte[] ResLen) {
		// Uses its own SEManager rather than mSeManager, so this method does not depend on
		// getInstance having run.
		SEManager mSEManager = new SEManager();
		int ret = -1;
		Method itemMethod;
		// ResLen must hold at least one element. It is read here, outside the try, so a null or
		// empty array throws to the caller.
		logfile.printLog(TAG + "genKeyHashValue, DataIn:" + BytesUtil.bytes2HexString(dataIn) + ", DataInLen:" + dataInLen + ", ResLen:" + ResLen[0]);
		try {
			// Looked up by reflection. If this SEManager has no such method, or the call throws,
			// the exception is logged and -1 is returned and stored.
			itemMethod = SEManager.class.getMethod("genKeyHashValue", new Class[]{int.class,
					int.class, byte[].class, int.class, byte[].class, byte[].class});
			ret = (Integer) itemMethod.invoke(mSEManager, keyType, keyIndex, dataIn, dataInLen, keyData, ResLen);
			logfile.printLog(TAG + "genKeyHashValue:" + ret);
		} catch (Exception e) {
			e.printStackTrace();
			logfile.printLog(TAG + "genKeyHashValue:" + e.getMessage());
		}
		lastErrorCode = ret;
		return ret;
	}

	/**
	 * This is Method description of downloadKeyDukpt()
	 *
	 * @param keyIndex     IPEK index
	 * @param bdk          [in]  bdk is the base derivation key
	 * @param keyLen       [in]  the length of bdk
	 * @param ksn          [in]  ksn is the Initial Key Serial Number.
	 * @param ksnlen       [in]  the length of ksn
	 * @param bsIpek       [in]  bsIpek is IPEK.
	 * @param bsIpekKeyLen [in]  the length of bsIpek
	 * @return the result of the SE manager
	 */
	public int downloadKeyDukpt(int keyIndex, byte[] bdk, int keyLen, byte[] ksn, int ksnlen, byte[] bsIpek, int bsIpekKeyLen) {
		logfile.printLog(TAG + "downloadKeyDukpt, keyIndex：" + keyIndex);
		// Null inputs are only logged and are still passed on to the SE manager.
		if (bdk == null) {
			logfile.printLog(TAG + "downloadKeyDukpt, Bdk：NULL");
		}
		if (ksn == null) {
			logfile.printLog(TAG + "downloadKeyDukpt, Ksn：NULL");
		}
		if (bsIpek == null) {
			logfile.printLog(TAG + "downloadKeyDukpt, bsIpek：NULL");
		}

		int ret = mSeManager.downloadKeyDukpt(keyIndex, bdk, keyLen, ksn, ksnlen, bsIpek, bsIpekKeyLen);
		logfile.printLog(TAG + "downloadKeyDukpt:" + ret);
		lastErrorCode = ret;
		return ret;
	}

	/**
	 * This is Method description of DukptAesInitial()
	 *
	 * @param keyIndex      IPEK index
	 * @param bdk           [in]bdk is the base derivation key
	 * @param keyLen        [in]the length of bdk
	 * @param bsIpek        [in]bsIpek is IPEK.
	 * @param bsIpekKeyLen  [in]the length of bsIpek
	 * @param bUseInitialks [in]1:use initial Ksn.0:use bStrKsn
	 * @param bStrKsn       [in]the value of ksn
	 * @param ksnBytesLen   [in]the length of ksn
	 * @return the result of the SE manager
	 */
	public int DukptAesInitial(int keyIndex, byte[] bdk, int keyLen, byte[] bsIpek, int bsIpekKeyLen, int bUseInitialks, byte[] bStrKsn, int ksnBytesLen) {
		logfile.printLog(TAG + "DukptAesInitial, keyIndex：" + keyIndex);
		if (bdk == null) {
			logfile.printLog(TAG + "DukptAesInitial, Bdk：NULL");
		}
		if (bStrKsn == null) {
			logfile.printLog(TAG + "DukptAesInitial, Ksn：NULL");
		}
		if (bsIpek == null) {
			logfile.printLog(TAG + "DukptAesInitial, bsIpek：NULL");
		}

		int ret = mSeManager.DukptAesInitial(keyIndex, bdk, keyLen, bsIpek, bsIpekKeyLen, bUseInitialks, bStrKsn, ksnBytesLen);
		logfile.printLog(TAG + "DukptAesInitial:" + ret);
		lastErrorCode = ret;
		return ret;
	}

	/**
	 * Passes straight through to the SE manager. The output arrays are logged afterwards whatever
	 * the result.
	 */
	public int calculateMACOfDUKPTExtend(int keySetNum, byte[] data, int isUpdateKsn, byte[] outData, int[] OutDataLength, byte[] outKsn, int[] outKsnSize) {
		logfile.printLog(TAG + "calculateMACOfDUKPTExtend, keySetNum:" + keySetNum);

		int ret = mSeManager.calculateMACOfDUKPTExtend(keySetNum, data, isUpdateKsn, outData, OutDataLength, outKsn, outKsnSize);
		logfile.printLog(TAG + "calculateMACOfDUKPTExtend:" + ret);
		if (outData == null) {
			logfile.printLog(TAG + "calculateMACOfDUKPTExtend, outData: NULL");
		} else {
			logfile.printLog(TAG + "calculateMACOfDUKPTExtend, outData:" + Funs.bytesToHexString(outData));
		}
		if (outKsn == null) {
			logfile.printLog(TAG + "calculateMACOfDUKPTExtend, outKsn: NULL");
		} else {
			logfile.printLog(TAG + "calculateMACOfDUKPTExtend, outKsn:" + Funs.bytesToHexString(outKsn));
		}

		lastErrorCode = ret;

		return ret;
	}

	/**
	 * public int DukptGetKsn(int keySetNum, byte[] outKsn)
	 * This method fetches the Key Serial Number.
	 *
	 * @param keySetNum [in]  keySetNum is DUKPT key index of IPEK
	 * @param outKsn    [out] The key serial number.
	 * @return the result of the SE manager
	 */
	public int DukptGetKsn(int keySetNum, byte[] outKsn) throws Exception {
		logfile.printLog(TAG + "DukptGetKsn, keySetNum:" + keySetNum);
		int res = mSeManager.DukptGetKsn(keySetNum, outKsn);
		logfile.printLog(TAG + "DukptGetKsn:" + res);
		if (outKsn == null) {
			logfile.printLog(TAG + "DukptGetKsn, outKsn: NULL");
		} else {
			logfile.printLog(TAG + "DukptGetKsn, outKsn:" + Funs.bytesToHexString(outKsn));
		}

		lastErrorCode = res;
		return res;
	}

	/**
	 * This is Method description of DukptAesGetKsn()
	 *
	 * @param keySetNum [in]  keySetNum is DUKPT key index of IPEK
	 * @param outKsn    [out] The key serial number.
	 * @return the result of the SE manager
	 */
	public int DukptAesGetKsn(int keySetNum, byte[] outKsn) throws Exception {
		logfile.printLog(TAG + "DukptAesGetKsn, keySetNum:" + keySetNum);
		int res = mSeManager.DukptAesGetKsn(keySetNum, outKsn);
		logfile.printLog(TAG + "DukptAesGetKsn:" + res);
		if (outKsn == null) {
			logfile.printLog(TAG + "DukptAesGetKsn, outKsn: NULL");
		} else {
			logfile.printLog(TAG + "DukptAesGetKsn, outKsn:" + Funs.bytesToHexString(outKsn));
		}

		lastErrorCode = res;
		return res;
	}

	/**
	 * This is Method description of DukptAesUpdateKsn()
	 *
	 * @param keySetNum [in]  keySetNum is DUKPT key index of IPEK
	 * @param outKsn    [out] The key serial number.
	 * @return the result of the SE manager
	 */
	public int DukptAesUpdateKsn(int keySetNum, byte[] outKsn) throws Exception {
		logfile.printLog(TAG + "DukptAesUpdateKsn, keySetNum:" + keySetNum);
		int res = mSeManager.DukptAesUpdateKsn(keySetNum, outKsn);
		logfile.printLog(TAG + "DukptAesUpdateKsn:" + res);
		if (outKsn == null) {
			logfile.printLog(TAG + "DukptAesUpdateKsn, outKsn: NULL");
		} else {
			logfile.printLog(TAG + "DukptAesUpdateKsn, outKsn:" + Funs.bytesToHexString(outKsn));
		}

		lastErrorCode = res;
		return res;
	}

	/**
	 * This is Method description of encryptWithPEK()
	 *
	 * @param keyType       [in]  key type
	 * @param keySetNum     [in]  keySetNum is DUKPT key index of IPEK
	 * @param data          [in]  The input data buffer.
	 * @param isUpdateKsn   [in]
	 * @param outData       [out] The output data.
	 * @param OutDataLength [out]
	 * @param outKsn        [out] saves the KSN bytes array
	 * @param outKsnSize    [out]
	 * @return the result of the SE manager
	 */
	public int encryptWithPEK(int keyType, int keySetNum, byte[] data, int isUpdateKsn, byte[] outData, int[] OutDataLength, byte[] outKsn, int[] outKsnSize) {
		logfile.printLog(TAG + "encryptWithPEK, keyType:" + keyType + ", keySetNum:" + keySetNum);

		int ret = mSeManager.encryptWithPEK(keyType, keySetNum, data, isUpdateKsn, outData, OutDataLength, outKsn, outKsnSize);
		logfile.printLog(TAG + "encryptWithPEK:" + ret);

		if (outData == null) {
			logfile.printLog(TAG + "encryptWithPEK, outKsn: NULL");
		} else {
			logfile.printLog(TAG + "encryptWithPEK, outData:" + Funs.bytesToHexString(outData));
		}

		if (outKsn == null) {
			logfile.printLog(TAG + "encryptWithPEK, outKsn: NULL");
		} else {
			logfile.printLog(TAG + "encryptWithPEK, outKsn:" + Funs.bytesToHexString(outKsn));
		}

		lastErrorCode = ret;
		return ret;
	}

	/**
	 * This is Method description of DukptEncryptDataIV()
	 *
	 * @param dukptEncryptMode key type
	 * @param keyLoadIndex     [in]  DUKPT key index of IPEK
	 * @param bHardToolsIndex  [in]  encryption mode
	 * @param bSzDataIn        [in]  The input data is the raw data
	 * @param dwInDataLen      The length of input data
	 * @param bIV              [in]  Initialization vector
	 * @param bIVLen           [in]  The length of initialization vector
	 * @param bSzOutDataOut    [out]  The output data buffer.
	 * @param pdwOutDataLen    output data length
	 * @param pksn             [out]  saves the KSN bytes array
	 * @param pksnLen          [out]  the length of the KSN
	 * @return the result of the SE manager
	 */
	public int DukptEncryptDataIV(int dukptEncryptMode, int keyLoadIndex, int bHardToolsIndex, byte[] bSzDataIn, int dwInDataLen,
								  byte[] bIV, int bIVLen, byte[] bSzOutDataOut, int[] pdwOutDataLen, byte[] pksn, int[] pksnLen) {
		logfile.printLog(TAG + "DukptEncryptDataIV, keyType:" + dukptEncryptMode + ", keyIndex:" + keyLoadIndex + ", encMode:" + bHardToolsIndex);

		int iRet = mSeManager.DukptEncryptDataIV(dukptEncryptMode, keyLoadIndex, bHardToolsIndex, bSzDataIn, dwInDataLen, bIV, bIVLen, bSzOutDataOut, pdwOutDataLen, pksn, pksnLen);
		logfile.printLog(TAG + "DukptEncryptDataIV: iRet" + iRet);
		if (bSzOutDataOut == null) {
			logfile.printLog(TAG + "DukptEncryptDataIV, dataOut: NULL");
		} else {
			logfile.printLog(TAG + "DukptEncryptDataIV, dataOut:" + Funs.bytesToHexString(bSzOutDataOut));
		}
		if (pksn == null) {
			logfile.printLog(TAG + "DukptEncryptDataIV, outKsn: NULL");
		} else {
			logfile.printLog(TAG + "DukptEncryptDataIV, outKsn:" + Funs.bytesToHexString(pksn));
		}

		return iRet;
	}

	/**
	 * This is Method description of DukptAesEncryptDataIV()
	 *
	 * @param dukptEncryptMode key type
	 * @param keyLoadIndex     [in]  DUKPT key index of IPEK
	 * @param bHardToolsIndex  [in]  encryption mode
	 * @param workKeyType      [in]  work key type
	 * @param bSzDataIn        [in]  The input data is the raw data
	 * @param dwInDataLen      The length of input data
	 * @param bIV              [in]  Initialization vector
	 * @param bIVLen           [in]  The length of initialization vector
	 * @param bSzOutDataOut    [out]  The output data buffer.
	 * @param pdwOutDataLen    output data length
	 * @param pksn             [out]  saves the KSN bytes array
	 * @param pksnLen          [out]  the length of the KSN
	 * @return the result of the SE manager
	 */
	public int DukptAesEncryptDataIV(int dukptEncryptMode, int keyLoadIndex, int bHardToolsIndex, int workKeyType, byte[] bSzDataIn, int dwInDataLen,
									 byte[] bIV, int bIVLen, byte[] bSzOutDataOut, int[] pdwOutDataLen, byte[] pksn, int[] pksnLen) {
		logfile.printLog(TAG + "DukptAesEncryptDataIV, keyType:" + dukptEncryptMode + ", keyIndex:" + keyLoadIndex + ", encMode:" + bHardToolsIndex + ", workkeytype:" + workKeyType);

		int iRet = mSeManager.DukptAesEncryptDataIV(dukptEncryptMode, keyLoadIndex, bHardToolsIndex, workKeyType, bSzDataIn, dwInDataLen, bIV, bIVLen,
				bSzOutDataOut, pdwOutDataLen, pksn, pksnLen);
		logfile.printLog(TAG + "DukptAesEncryptDataIV: iRet" + iRet);
		if (bSzOutDataOut == null) {
			logfile.printLog(TAG + "DukptAesEncryptDataIV, dataOut: NULL");
		} else {
			logfile.printLog(TAG + "DukptAesEncryptDataIV, dataOut:" + Funs.bytesToHexString(bSzOutDataOut));
		}
		if (pksn == null) {
			logfile.printLog(TAG + "DukptAesEncryptDataIV, outKsn: NULL");
		} else {
			logfile.printLog(TAG + "DukptAesEncryptDataIV, outKsn:" + Funs.bytesToHexString(pksn));
		}

		return iRet;
	}

	/**
	 * This is Method description of loadDukptBlob()
	 *
	 * @param index   [in]  Index is DUKPT key index of IPEK
	 * @param blob    [in]  The input data is the ciphertext of the keyBlock
	 * @param blobLen [in]  The length of blob data
	 * @return int
	 */
	public int loadDukptBlob(int index, byte[] blob, int blobLen) {
		logfile.printLog(TAG + "loadDukptBlob, keySlot:" + index + ", blobLen:" + blobLen);
		if (blob == null) {
			logfile.printLog(TAG + "blob is null");
		} else {
			logfile.printLog(TAG + "blob len:" + blob.length);
		}
		// blobLen is passed as given and is not compared with blob.length.
		int iRet = mSeManager.loadDukptBlob(index, blob, blobLen);
		logfile.printLog(TAG + "loadDukptBlob, iRet:" + iRet);
		lastErrorCode = iRet;
		return iRet;
	}

	/**
	 * This is Method description of getRSAPublicKeyModel()
	 *
	 * @param publicKeyModel [out]  the data of the output model
	 * @param publicKeyLen   [out]  length of the output model
	 * @param exponent       [out]  the output exponent.
	 * @return true:  get rsa key successfully.
	 * false:operation failed.
	 * @throws Exception
	 */
	public boolean getRSAPublicKeyModel(byte[] publicKeyModel, int[] publicKeyLen, int[] exponent) throws Exception {
		logfile.printLog(TAG + "getRSAPublicKeyModel");
		boolean status = mSeManager.getRSAPublicKeyModel(publicKeyModel, publicKeyLen, exponent);
		logfile.printLog(TAG + "getRSAPublicKeyModel, status:" + status);

		// publicKeyLen and exponent are read only on success, and then each must have at least one
		// element.
		if (status) {
			logfile.printLog(TAG + "publicKeyLen[0]:" + publicKeyLen[0]);
			logfile.printLog(TAG + "getRSAPublicKeyModel, result:" + Funs.bytesToHexString(publicKeyModel));
			logfile.printLog(TAG + "exponent[0]:" + exponent[0]);
		}
		// The boolean result becomes lastErrorCode 0 or -1.
		if (status) {
			lastErrorCode = 0;
		} else {
			lastErrorCode = -1;
		}
		return status;
	}

	/**
	 * This is Method description of downloadKeyDukptByPrvDec()
	 *
	 * @param keyIndex      [in]  IPEK index
	 * @param formatKeyBlock [in]  the encrypted dukpt key block data
	 * @return the result of SEManager.downloadKeyDukptByPrvDec, -1 if it could not be called
	 * @throws RemoteException
	 */
	public int downloadKeyDukptByPrvDec(int keyIndex, byte[] formatKeyBlock) throws RemoteException {
		logfile.printLog(TAG + "downloadKeyDukptByPrvDec() start:"
				+ " KeyIndex=" + keyIndex
				+ ", FormatKeyBlock len:" + ((formatKeyBlock == null) ? 0 : formatKeyBlock.length));

		// Same reflective pattern as genKeyHashValue, so ret stays -1 if the method is missing or
		// the call throws.
		int ret = -1;
		SEManager mSEManager = new SEManager();
		Method itemMethod;
		try {
			itemMethod = SEManager.class.getMethod("downloadKeyDukptByPrvDec", new Class[]{int.class, byte[].class});
			ret = (Integer) itemMethod.invoke(mSEManager, keyIndex, formatKeyBlock);
		} catch (Exception e) {
			e.printStackTrace();
			logfile.printLog(TAG + "Exception:" + e.getMessage());
		}

		logfile.printLog(TAG + "downloadKeyDukptByPrvDec() ret:" + ret);

		return ret;
	}

	/**
	 * This is Method description of getPEDCrt()
	 *
	 * @return the PED certificate, or null if it could not be read
	 * @throws RemoteException
	 */
	public byte[] getPEDCrt() throws RemoteException {
		logfile.printLog(TAG + "getPEDCrt()");
		byte crt[] = null;
		DeviceManager mDeviceManager = new DeviceManager();

		Method itemMethod;
		try {
			// Reflective call. crt stays null when the method is missing or fails, and the caller
			// then receives null.
			itemMethod = DeviceManager.class.getMethod("getPEDCrt");
			crt = (byte[]) itemMethod.invoke(mDeviceManager);
		} catch (Exception e) {
			e.printStackTrace();
			logfile.printLog(TAG + "Exception:" + e.getMessage());
		}
		logfile.printLog(TAG + "getPEDCrt() crt:" + Funs.bytesToHexString(crt));
		return crt;
	}

	/**
	 * This is Method description of calcMAC()
	 *
	 * @param keyIndex      [in]   The key index has been used to calculate MAC.
	 * @param data          [in]   The input data buffer for calculating MAC.
	 * @param macMode       [in]   The MAC mode.
	 * @return the MAC, or null on failure
	 */
	public byte[] calcMAC(int keyIndex, byte[] data, int macMode) {
		logfile.printLog(TAG + "calcMAC() start ->keyId:" + keyIndex + ", mode=" + macMode);

		if (data == null) {
			logfile.printLog(TAG + "getMac data == null");
			lastErrorCode = -1;
			return null;
		}
		// Only negative indexes are rejected here. There is no upper bound like the 1-150 check in
		// the load methods.
		if (keyIndex < 0) {
			logfile.printLog(TAG + "getMac keyId < 0");
			lastErrorCode = -1;
			return null;
		}
		logfile.printLog(TAG + "calcMAC keyId:" + keyIndex + " dataLen:" + data.length);

		int ret = -1;
		int keyType = 3;
		// The MAC buffer is 8 bytes, or 16 bytes with key type 12 when mAlg is 2 (AES).
		byte[] macBuf = new byte[8];
		if (mAlg == 2) {
			keyType = 12;
			macBuf = new byte[16];
		}

		// mAlg picks the Ped routine. Any other value leaves ret at -1, so the method returns
		// null.
		if (mAlg == 0) {
			ret = Ped.getInstance().calcMac(keyType, keyIndex, data.length, data, macBuf, macMode);
		} else if (mAlg == 2) {
			ret = Ped.getInstance().calcMac_AES(keyType, keyIndex, data.length, data, macBuf, macMode);
		} else if (mAlg == 1) {
			ret = Ped.getInstance().calcMac_SM4(keyType, keyIndex, data.length, data, macBuf, macMode);
		}
		lastErrorCode = ret;
		if (ret != 0) {
			return null;
		}
		logfile.printLog(TAG + "calcMAC()->MacOut:" + Funs.bytesToHexString(macBuf));
		return macBuf;
	}

	/**
	 * This is Method description of calculateDes()
	 * 	 * DES encryption/decryption
	 * @param desMode      [in]   1 or 0
	 * @param algorithm    [in]   algorithm
	 * @param keyType      [in]   key type: 0 for the main key, otherwise 1, 2, 3 or 4
	 * @param keyId        [in]   key index
	 * @param data         [in]   input data
	 * @param out          [out]  output data
	 * @return 0 on success, else an error code
	 */
	public int calculateDes(int desMode, int algorithm, int keyType, int keyId, byte[] data, byte[] out) {
		logfile.printLog(TAG + "calculateDes() start:desMode=" + desMode + ", algorithm:" + algorithm + ", keyType=" + keyType + ", keyId=" + keyId + "");
		int ret;
		int type;

		// Only 0 and 1 are accepted for desMode.
		if ((desMode != 1) && (desMode != 0)) {
			lastErrorCode = -1;
			return -1;
		}

		if ((data == null) || (data.length == 0)) {
			lastErrorCode = -1;
			return -1;
		}

		if (mAlg == 2) {
			if (keyType == 0) {
				type = 13;
			} else if (1 == keyType) {
				type = 12;
			} else if (2 == keyType) {
				type = 11;
			} else if ((3 == keyType) || (4 == keyType)) {
				type = 10;
			} else {
				lastErrorCode = -1;
				return -1;
			}
		} else {
			if (keyType == 0) {
				type = 4;
			} else if (1 == keyType) {
				type = 3;
			} else if (2 == keyType) {
				type = 2;
			} else if ((3 == keyType) || (4 == keyType)) {
				type = 1;
			} else {
				lastErrorCode = -1;
				return -1;
			}
		}

		// the data may be key material, so only its length is logged
		logfile.printLog(TAG + "calculateDes() ->dataLen:" + data.length);

		// desMode is inverted on the way to Ped, so 1 is passed as 0 and 0 is passed as 1.
		// algorithm is passed on unchanged.
		ret = Ped.getInstance().calcDes(type, keyId, data.length, data, out, (desMode == 1) ? 0 : 1, algorithm);
		logfile.printLog(TAG + "calcDes:" + ret);

		lastErrorCode = ret;
		return ret;
	}

	/**
	 * get pinblock
	 * @param bundle   The key usage, PIN calculation algorithm and further PIN entry parameters
	 * @param listener receives the PIN entry events
	 */
	public void getPinBlockEx(Bundle bundle, PinInputListener listener) {
		// Starts PIN entry. The result arrives later through the listener, so returning from this
		// method says nothing about success. A null listener only sets lastErrorCode to -1.
		String methedName = "getPinBlockEx:";
		Ped.getBundleStringLogOut(TAG + methedName, bundle);
		final PinInputListener pinInputListener = listener;
		if (listener == null) {
			lastErrorCode = -1;
			logfile.printLog(TAG + "error listener is null");
			return;
		}

		try {
			boolean is8 = false;
			if (Build.VERSION.SDK_INT >= 26) {
				// Android 8.0 or later
				is8 = true;
			}
			logfile.printLog(TAG + "android版本号是否大于8：" + is8);
			// Defaults are added only for keys the caller left out, and they are written into the
			// caller's own bundle. KeyUsage defaults to 11 for AES (mAlg 2) and to 2 otherwise.
			if (!bundle.containsKey("KeyUsage")) {
				if (mAlg == 2) {
					bundle.putInt("KeyUsage", 11);
				} else {
					bundle.putInt("KeyUsage", 2);
				}
			}
			// pinAlgMode defaults to 8 for AES and 3 for SM4. Otherwise it is 1, or 0 on Android
			// 8.0 (API 26) and later.
			if (!bundle.containsKey("pinAlgMode")) {
				int alg = mAlg;
				if (alg == 2) {
					bundle.putInt("pinAlgMode", 8);
				} else if (alg == 1) {
					bundle.putInt("pinAlgMode", 3);
				} else {
					bundle.putInt("pinAlgMode", 1);
					if (is8) {
						bundle.putInt("pinAlgMode", 0);
					}
				}
			}

			// Copied into final locals so the anonymous callback can capture them.
			final boolean atLeastAndroid8 = is8;
			boolean onlinePin = bundle.getBoolean("onlinePin", true);
			Ped.getBundleStringLogOut(TAG + "getPinBlockEx MK/SK, param", bundle);

			String TPSW = "urv.hw.tpsw";
			// Only the exact value "true" sets the flag. The flag is read only on the path below
			// API 26.
			String TPSW_Value = SystemProperties.getSystemProperty(TPSW, "");
			logfile.printLog(TAG + TPSW + ":" + TPSW_Value);
			boolean TPSW_Flag = false;
			if (TextUtils.equals("true", TPSW_Value)) {
				TPSW_Flag = true;
			}
			final boolean tpswEnabled = TPSW_Flag;

			if (mSeManager == null)
				mSeManager = new SEManager();
			mSeManager.getPinBlockEx(bundle, new IInputActionListener.Stub() {
				@Override
				public void onInputChanged(int type, int len, Bundle bundle) {
					logfile.printLog(TAG + "getPinBlockEx===onInputChanged：type=" + type + ", result=" + len);
					Ped.getBundleStringLogOut(TAG + "getPinBlockEx MK/SK===onInputChanged", bundle);

					if (pinInputListener == null) {
						lastErrorCode = -1;
						logfile.printLog(TAG + "PinInputListener is null");
						return;
					}
					// Event codes differ by platform. Below API 26, type 2 reports a keypress
					// count and 0 means entry is done. With the tpsw flag set and onlinePin true
					// (its default), 16 is cancel and 17 is timeout. Otherwise 1 is cancel and -1
					// is timeout. Every other type goes to onError with the type.
					if (!atLeastAndroid8) {//<8
						if ((tpswEnabled) && (onlinePin == true)) {
							if (type == 2) {
								listener.onInput(len, type);
							} else if (type == 0) {
								lastErrorCode = type;
								if (len == 0) {
									listener.onConfirm(null, true);
								} else {
									byte[] pinBlock = bundle.getByteArray("pinBlock");
									logfile.printLog(TAG + "getPinBlock ASC:" + Funs.bytesToHexString(pinBlock));
									pinInputListener.onConfirm(pinBlock, false);
								}
							} else if (type == 16) {
								lastErrorCode = type;
								listener.onCancel();
							} else if (type == 17) {
								lastErrorCode = type;
								listener.onTimeOut();
							} else {
								lastErrorCode = type;
								listener.onError(type);
							}
						} else {
							if (type == 2) {
								listener.onInput(len, type);
							} else if (type == 0) {
								lastErrorCode = type;
								if (len == 0) {
									listener.onConfirm(null, true);
								} else {
									byte[] pinBlock = bundle.getByteArray("pinBlock");
									logfile.printLog(TAG + "getPinBlock ASC:" + Funs.bytesToHexString(pinBlock));
									pinInputListener.onConfirm(pinBlock, false);
								}
							}
							else if (type == 1) {
								lastErrorCode = 1;
								listener.onCancel();
							}
							else if (type == -1) {
								lastErrorCode = -1;
								listener.onTimeOut();
							} else {
								lastErrorCode = type;
								listener.onError(type);
							}
						}
					} else {//>=8
						// From API 26, type 0 passes the block as delivered. Types 1 and 3 carry a
						// BCD block that is expanded to ASCII hex, and a non-zero len on them is
						// reported as the error code. 16 is cancel and 17 is timeout.
						if (type == 2) {
							listener.onInput(len, type);
						} else if (type == 0) {
							lastErrorCode = type;
							// A missing, null or empty pinBlock is reported the same way as an
							// empty PIN, as onConfirm(null, true).
							if (bundle.containsKey("pinBlock")) {
								if (len == 0) {
									pinInputListener.onConfirm(null, true);
								} else {
									byte[] pinBlock = bundle.getByteArray("pinBlock");
									if ((pinBlock == null) || (pinBlock.length <= 0)) {
										pinInputListener.onConfirm(null, true);
									} else {
										logfile.printLog(TAG + "getPinBlock ASC:" + Funs.bytesToHexString(pinBlock));
										pinInputListener.onConfirm(pinBlock, false);
									}
								}
							} else {
								pinInputListener.onConfirm(null, true);
							}
						}
						else if (type == 1) {
							lastErrorCode = type;
							if (len != 0) {
								lastErrorCode = len;
								listener.onError(len);
								return;
							}
							byte[] pinBlock = bundle.getByteArray("pinBlock");
							if ((pinBlock == null) || (pinBlock.length <= 0)) {
								pinInputListener.onConfirm(null, true);
							} else {
								// Each BCD byte becomes two ASCII characters, so an 8-byte block
								// gives 16 bytes.
								byte[] ascpinBlock = new byte[pinBlock.length * 2];
								logfile.printLog(TAG + "getPinBlock BCD:" + Funs.bytesToHexString(pinBlock));
								Funs.BcdToAsc(ascpinBlock, pinBlock, pinBlock.length * 2);
								logfile.printLog(TAG + "getPinBlock ASC:" + Funs.bytesToHexString(ascpinBlock));

								pinInputListener.onConfirm(ascpinBlock, false);
							}
						} else if (type == 3) {
							lastErrorCode = type;
							if (len != 0) {
								lastErrorCode = len;
								listener.onError(len);
								return;
							}
							byte[] pinBlock = bundle.getByteArray("pinBlock");
							if ((pinBlock == null) || (pinBlock.length <= 0)) {
								pinInputListener.onConfirm(null, true);
							} else {
								byte[] ascpinBlock = new byte[pinBlock.length * 2];
								logfile.printLog(TAG + "getPinBlock BCD:" + Funs.bytesToHexString(pinBlock));
								Funs.BcdToAsc(ascpinBlock, pinBlock, pinBlock.length * 2);
								logfile.printLog(TAG + "getPinBlock ASC:" + Funs.bytesToHexString(ascpinBlock));

								pinInputListener.onConfirm(ascpinBlock, false);
							}
						} else if (type == 16) {
							lastErrorCode = type;
							listener.onCancel();
						} else if (type == 17) {

							lastErrorCode = type;
							listener.onTimeOut();
						} else {
							lastErrorCode = type;
							listener.onError(type);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			lastErrorCode = -1;
			logfile.printLog(TAG + "MESSAGE_GETPINBLOCKEX:" + e.getMessage());
			// An exception thrown while setting up or starting entry is reported to the listener
			// as onError(-99).
			pinInputListener.onError(-99);
		}
	}

	/**
	 * Creates mSeManager if it is still null, so this also works on an instance built without
	 * getInstance.
	 */
	public void EndPinInputEvent(int mode) {
		logfile.printLog(TAG + "EndPinInputEvent Event:" + mode);
		if (mSeManager == null)
			mSeManager = new SEManager();
		mSeManager.endPinInputEvent(mode);
	}


	/**
	 * Dukpt pinblock
	 * @param bundle
     * @param listener
	 */
	public void GetDukptPinBlock(Bundle bundle, PinInputListener listener) {
		logfile.printLog(TAG + "GetDukptPinBlock");
		// The full bundle is logged only when LogOutEnable is on.
		if (LogOutEnable) {
			Ped.getBundleStringLogOut(TAG + "GetDukptPinBlock:", bundle);
		}
		final PinInputListener pinInputListener = listener;
		if (listener == null) {
			lastErrorCode = -1;
			logfile.printLog(TAG + "listener is null");
			return;
		}

		try {
			// Overwrites any caller value. KeyUsage is always 2 and pinAlgMode always 10, whatever
			// mAlg is.
			bundle.putInt("KeyUsage", 2);
			bundle.putInt("pinAlgMode", 10);

			Ped.getBundleStringLogOut(TAG + "GetDukptPinBlock, param", bundle);

			if (mSeManager == null)
				mSeManager = new SEManager();
			mSeManager.getPinBlockEx(bundle, new IInputActionListener.Stub() {
				@Override
				public void onInputChanged(int type, int len, Bundle bundle) {
					logfile.printLog(TAG + "GetDukptPinBlock===onInputChanged：type=" + type + ", result=" + len);
					Ped.getBundleStringLogOut(TAG + "GetDukptPinBlock===onInputChanged", bundle);
					if (pinInputListener == null) {
						lastErrorCode = -1;
						logfile.printLog(TAG + "PinInputListener is null");
						return;
					}

					// Type 0 gives the block as delivered with no KSN. Type 32 gives a BCD block
					// expanded to ASCII hex together with the KSN from the bundle. 16 is cancel
					// and 17 is timeout.
					if (type == 2) {
						listener.onInput(len, type);
					} else if (type == 0) {
						lastErrorCode = type;
						if (bundle.containsKey("pinBlock")) {
							if (len == 0) {
								pinInputListener.onConfirm_dukpt(null, null);
							} else {
								byte[] pinBlock = bundle.getByteArray("pinBlock");
								if ((pinBlock == null) || (pinBlock.length <= 0)) {
									pinInputListener.onConfirm_dukpt(null, null);
								} else {

									logfile.printLog(TAG + "getPinBlock ASC:" + Funs.bytesToHexString(pinBlock));
									pinInputListener.onConfirm_dukpt(pinBlock, null);
								}
							}
						} else {
							pinInputListener.onConfirm_dukpt(null, null);
						}
					} else if (type == 32) {
						lastErrorCode = type;
						if (len != 0) {
							lastErrorCode = len;
							listener.onError(len);
							return;
						}
						byte[] pinBlock = bundle.getByteArray("pinBlock");
						if ((pinBlock == null) || (pinBlock.length <= 0)) {
							pinInputListener.onConfirm_dukpt(null, null);
						} else {
							byte[] ascpinBlock = new byte[pinBlock.length * 2];
							logfile.printLog(TAG + "getPinBlock BCD:" + Funs.bytesToHexString(pinBlock));

							// The KSN is read only on this path, and getByteArray yields null if
							// the bundle has no "ksn" entry.
							byte[] ksn = bundle.getByteArray("ksn");
							logfile.printLog(TAG + "getksn:" + Funs.bytesToHexString(ksn));

							Funs.BcdToAsc(ascpinBlock, pinBlock, pinBlock.length * 2);
							logfile.printLog(TAG + "getPinBlock ASC:" + Funs.bytesToHexString(ascpinBlock));
							pinInputListener.onConfirm_dukpt(ascpinBlock, ksn);
						}
					} else if (type == 16) {
						lastErrorCode = 16;
						listener.onCancel();
					} else if (type == 17) {

						lastErrorCode = 17;
						listener.onTimeOut();
					} else {

						lastErrorCode = type;
						listener.onError(len);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			lastErrorCode = -1;
			logfile.printLog(TAG + "MESSAGE_ENTERPIN_BUKPT:" + e.getMessage());
			pinInputListener.onError(-99);
		}

	}

	/**
	 * Same flow as GetDukptPinBlock, except only pinAlgMode is forced, to 11. KeyUsage stays as
	 * the caller set it.
	 */
	public void GetDukptAesPinBlock(Bundle bundle, PinInputListener listener) {
		logfile.printLog(TAG + "GetDukptAesPinBlock");
		if (LogOutEnable) {
			Ped.getBundleStringLogOut(TAG + "GetDukptAesPinBlock:", bundle);
		}
		final PinInputListener pinInputListener = listener;
		if (listener == null) {
			lastErrorCode = -1;
			logfile.printLog(TAG + "listener is null");
			return;
		}

		try {
			bundle.putInt("pinAlgMode", 11);

			Ped.getBundleStringLogOut(TAG + "GetDukptAesPinBlock, param", bundle);

			if (mSeManager == null)
				mSeManager = new SEManager();
			mSeManager.getPinBlockEx(bundle, new IInputActionListener.Stub() {
				@Override
				public void onInputChanged(int type, int len, Bundle bundle) {
					logfile.printLog(TAG + "GetDukptAesPinBlock===onInputChanged：type=" + type + ", result=" + len);
					Ped.getBundleStringLogOut(TAG + "GetDukptAesPinBlock===onInputChanged", bundle);
					if (pinInputListener == null) {
						lastErrorCode = -1;
						logfile.printLog(TAG + "PinInputListener is null");
						return;
					}

					if (type == 2) {
						listener.onInput(len, type);
					} else if (type == 0) {
						lastErrorCode = type;
						if (bundle.containsKey("pinBlock")) {
							if (len == 0) {
								pinInputListener.onConfirm_dukpt(null, null);
							} else {
								byte[] pinBlock = bundle.getByteArray("pinBlock");
								if ((pinBlock == null) || (pinBlock.length <= 0)) {
									pinInputListener.onConfirm_dukpt(null, null);
								} else {

									logfile.printLog(TAG + "getPinBlock ASC:" + Funs.bytesToHexString(pinBlock));
									pinInputListener.onConfirm_dukpt(pinBlock, null);
								}
							}
						} else {
							pinInputListener.onConfirm_dukpt(null, null);
						}
					} else if (type == 32) {
						lastErrorCode = type;
						if (len != 0) {
							lastErrorCode = len;
							listener.onError(len);
							return;
						}
						byte[] pinBlock = bundle.getByteArray("pinBlock");
						if ((pinBlock == null) || (pinBlock.length <= 0)) {
							pinInputListener.onConfirm_dukpt(null, null);
						} else {
							byte[] ascpinBlock = new byte[pinBlock.length * 2];
							logfile.printLog(TAG + "getPinBlock BCD:" + Funs.bytesToHexString(pinBlock));

							byte[] ksn = bundle.getByteArray("ksn");
							logfile.printLog(TAG + "getksn:" + Funs.bytesToHexString(ksn));

							Funs.BcdToAsc(ascpinBlock, pinBlock, pinBlock.length * 2);
							logfile.printLog(TAG + "getPinBlock ASC:" + Funs.bytesToHexString(ascpinBlock));
							pinInputListener.onConfirm_dukpt(ascpinBlock, ksn);
						}
					} else if (type == 16) {
						lastErrorCode = 16;
						listener.onCancel();
					} else if (type == 17) {

						lastErrorCode = 17;
						listener.onTimeOut();
					} else {

						lastErrorCode = type;
						listener.onError(len);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			lastErrorCode = -1;
			logfile.printLog(TAG + "MESSAGE_ENTERPIN_BUKPT:" + e.getMessage());
			pinInputListener.onError(-99);
		}

	}
}
