/*
 * Wraps a DukptService binder in calls that take a KeyAlgorithm enum and turn it into a numeric
 * algorithm id through toAlgorithmId before each remote call. Most methods catch RemoteException,
 * print it and return null, so a null byte array means either the call failed or the service
 * itself returned null; verifyMac returns -9999 instead, and loadKey reports -9999 through its
 * callback. The crypt-style methods differ in which service method they reach (encrypt, crypt or
 * cryptBundle) and in which extra arguments they fill.
 */
package com.pos.sdk.dukpt;

import android.os.Bundle;
import android.os.RemoteException;

import com.pos.sdk.pinpad.PinPadPinCallback;

import java.util.Objects;

public class DukptClient
{
    /**
     * Set once in the constructor and never null; every public method goes through it.
     */
    private final DukptService service;

    /**
     * Maps the enum constants in declaration order onto DukptConstants.Level2 ids 0 to 4, e.g.
     * AES_128 gives LEVEL_2, which is 2. A null algorithm throws NullPointerException from the
     * switch itself, before the default branch is reached.
     */
    private int toAlgorithmId(KeyAlgorithm algorithm)
    {
        switch (algorithm)
        {
            case TDES_112:
                return DukptConstants.Level2.LEVEL_0;
            case TDES_168:
                return DukptConstants.Level2.LEVEL_1;
            case AES_128:
                return DukptConstants.Level2.LEVEL_2;
            case AES_192:
                return DukptConstants.Level2.LEVEL_3;
            case AES_256:
                return DukptConstants.Level2.LEVEL_4;
            default:
                return DukptConstants.Level2.LEVEL_0;
        }
    }

    public DukptClient(DukptService dukptService)
    {
        // Fails fast here so later calls never dereference a null service.
        service = Objects.requireNonNull(dukptService);
    }

    /**
     * Delegates with the fixed flag value 11 and region id 2097151.
     */
    public byte[] deriveKey(KeyAlgorithm algorithm, int keySlot) {
        return deriveKeyDetailed(algorithm,
                keySlot,
                11,
                2097151);
    }

    public byte[] deriveKeyDetailed(KeyAlgorithm algorithm,
                                    int keySlot,
                                    int flags,
                                    int regionId)
    {
        // Checked before the try, so a null algorithm surfaces as NullPointerException rather than
        // as a null result.
        Objects.requireNonNull(algorithm);
        try
        {
            // A null return here can come either from the service or from the catch below.
            return service.deriveKey(toAlgorithmId(algorithm),
                    keySlot, flags, regionId);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Reads the request's PinPadConfig twice: once for its pin block format, passed as the second
     * int, and once as the config itself. A null request throws NullPointerException, which the
     * catch does not handle.
     */
    public void loadKey(KeyAlgorithm algorithm,
                        KeyRequest request,
                        PinPadPinCallback callback)
    {
        Objects.requireNonNull(algorithm);
        try
        {
            service.loadKey(toAlgorithmId(algorithm),
                    request.getParams().getPinBlockFormat(),
                    request.getParams(),
                    callback);
        } catch (RemoteException e)
        {
            e.printStackTrace();
           // Failures are delivered through the same callback as results, so a caller waiting on
           // the callback still hears about a broken binder; with no callback the failure is only
           // printed.
           if(callback != null)
           {
               try
               {
                   // onError can itself throw RemoteException, hence the nested catch.
                   callback.onError(-9999, e.getMessage());
               }
               catch (RemoteException re)
               {
                   re.printStackTrace();
               }
           }
        }
    }

    public byte[] encryptDefault(KeyAlgorithm algorithm,
                                 int keySlot,
                                 byte[] data)
    {
        // KeyCodes.CODE_5 arrives at crypt as the int 5 and goes to the service as the byte 5.
        return crypt(algorithm, keySlot, data,
                KeyCodes.CODE_5);
    }



    /**
     * The int mode is narrowed to a byte, so only its low eight bits reach the service; 261 would
     * be sent as 5.
     */
    public byte[] crypt(KeyAlgorithm algorithm, int keySlot, byte[] data, int mode)
    {
        Objects.requireNonNull(algorithm);
        try
        {
            return service.encrypt(toAlgorithmId(algorithm),
                    keySlot,
                    (byte) mode,
                    data);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        return null;
    }


    public int verifyMac(KeyAlgorithm algorithm, int keySlot, byte[] data, byte[] mac)
    {
        Objects.requireNonNull(algorithm);
        try
        {
            return service.verifyMac(toAlgorithmId(algorithm),
                    keySlot,
                    data,
                    mac);
        } catch (RemoteException e)
        {
            e.printStackTrace();
            // -9999 is produced here on the client side; any other value is what the service
            // returned.
            return -9999;
        }


    }

    public byte[] encryptData(KeyAlgorithm algorithm,
                              int keySlot,
                              byte[] data)
    {
        // A null algorithm throws NullPointerException from toAlgorithmId's switch, which lies
        // outside the RemoteException catch.
        try
        {
            // Always asks for encryption; cryptFlagged makes the same call with the direction
            // chosen by the caller.
            return service.crypt(toAlgorithmId(algorithm),
                    keySlot,
                    data,
                    true);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public byte[] cryptFlagged(KeyAlgorithm algorithm,
                               int keySlot,
                               byte[] data,
                               boolean algoEncrypt)
    {
        Objects.requireNonNull(algorithm);
        try
        {
            return service.crypt(toAlgorithmId(algorithm),
                    keySlot,
                    data,
                    algoEncrypt);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public byte[] encryptKeyed(KeyAlgorithm algorithm, int keySlot, byte[] data)
    {
        Objects.requireNonNull(algorithm);
        try
        {
            // Passes null for both the extra byte array and the Bundle, which the proxy marshals
            // as a null array and a 0 marker.
            return service.cryptBundle(toAlgorithmId(algorithm),
                    keySlot, data, true, null, null);
        } catch (RemoteException re)
        {
            re.printStackTrace();
            return null;
        }
    }

    public byte[] cryptWithIv(KeyAlgorithm algorithm,
                              int keySlot,
                              byte[] data,
                              boolean algoEnc,
                              byte[] mode)
    {
        Objects.requireNonNull(algorithm);
        try
        {
            // The caller's byte array travels as the fifth argument; no Bundle is sent.
            return service.cryptBundle(
                    toAlgorithmId(algorithm),
                    keySlot,
                    data,
                    algoEnc,
                    mode,
                    null
            );
        } catch (RemoteException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] cryptWithOptions(KeyAlgorithm algorithm,
                                   int slot,
                                   byte[] data,
                                   boolean encrypt,
                                   byte[] extraData,
                                   boolean reverse)
    {
        Objects.requireNonNull(algorithm);
        // A fresh Bundle per call carries only the ALGO_REVERSE flag; the proxy parcels it after a
        // 1 marker so the stub rebuilds it on the other side.
        Bundle bundle = new Bundle();
        bundle.putBoolean("ALGO_REVERSE", reverse);

        try
        {
            return service.cryptBundle(toAlgorithmId(algorithm),
                    slot,
                    data,
                    encrypt,
                    extraData,
                    bundle);
        } catch (RemoteException e)
        {
            e.printStackTrace();
            return null;
        }
    }

}
