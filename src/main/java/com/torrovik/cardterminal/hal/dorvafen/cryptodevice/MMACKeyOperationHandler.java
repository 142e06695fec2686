/*
 * Runs the pin pad operations for the key in slot MMAC_KEY, as one lazily built singleton per
 * process that KeyManager registers in three handler positions. saveKey loads the key into that
 * slot under the key in slot KLK_KEY, and getKeyKcv reads the slot's check value. encrypt and
 * decrypt build DesCipherParams that differ only in cipher mode and send them through the same
 * service call, while calcMAC sends the data to the service with fixed arguments. Each Str variant
 * converts the byte result with the inherited bytesToString, so failures surface from the byte
 * method it wraps.
 */
package com.torrovik.cardterminal.hal.dorvafen.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.pinpad.DesCipherParams;
import com.dorvafen.yapi.device.pinpad.PinKeyType;
import com.dorvafen.yapi.device.pinpad.PinPad;

import app.util.codec.ByteUtils2;

public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator, KeyCipher {
    private static final String TAG = MMACKeyOperationHandler.class.getSimpleName();

    //1st part of Singleton class
    private static MMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    //2nd part of Singleton class
    public static MMACKeyOperationHandler getInstance(PinPad pinPad){
        // Only the first call creates the instance and keeps its pinPad; later arguments are
        // ignored, and the repeated check under the lock stops racing first calls from building
        // two.
        if(ourInstance == null){
            synchronized (instanceLock){
                if(ourInstance == null){
                    ourInstance = new MMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private final PinPad pinPad;

    private MMACKeyOperationHandler(PinPad pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        //Load MMAC key
        try {
            // Loads into slot MMAC_KEY under slot KLK_KEY. A remote failure is logged and
            // thrown as a CryptoDeviceException.
            pinPad.verifyMac(KeyManager.MMAC_KEY, key, null, KeyManager.KLK_KEY);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            // Reads the KCV of slot MMAC_KEY as a master-type key, decoded from hex.
            return ByteUtils2.fromHex(pinPad.getKey(PinKeyType.DES_MASTER_KEY, KeyManager.MMAC_KEY).getKcv());
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // The KCV bytes go back to text through the inherited bytesToString, so a remote failure
        // surfaces from getKeyKcv as NOT_LOADED_MMAC.
        return bytesToString(getKeyKcv());
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        // Work key type DES_WK_TD with key index list {3} and the whole array as input;
        // data.length is read here, before the try, so null data fails with NullPointerException
        // rather than a CryptoDeviceException.
        DesCipherParams desCipherParams = new DesCipherParams(
                DesCipherParams.WorkKeyType.DES_WK_TD,
                DesCipherParams.CipherMode.ENCRYPT,
                new int[]{3},
                data,
                data.length
        );

        try{
            return pinPad.generateMac(desCipherParams);
        }catch(RemoteException e){
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            // A remote failure is thrown as a CryptoDeviceException.
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        // Same parameters as encrypt apart from DECRYPT mode; the result and any remote failure,
        // reported here as CANNOT_DECRYPT_DATA, follow the same path.
        DesCipherParams desCipherParams = new DesCipherParams(
                DesCipherParams.WorkKeyType.DES_WK_TD,
                DesCipherParams.CipherMode.DECRYPT,
                new int[]{3},
                data,
                data.length
        );

        try{
            return pinPad.generateMac(desCipherParams);
        }catch(RemoteException e){
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
    }

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        // A new empty Bundle is built for every call, so no options carry over from one call to
        // the next.
        try {
            // A remote failure is thrown as a CryptoDeviceException.
            return pinPad.getPinBlock(3, 1, 3, data, new Bundle());
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        return bytesToString(calcMAC(data));
    }
}
