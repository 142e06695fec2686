// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the restricted PIN pad interface that may load a key in clear (loadPlainTextKey(keyType, keyId, key),
// true when stored). It works on the same key slots as UPinpad.
package com.usdk.apiservice.limited.pinpad;

import android.content.Context;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.UsdkDevice;
import com.usdk.apiservice.aidl.pinpad.KAPId;

public class PinpadLimited {
    private final UsdkDevice device;

    public PinpadLimited(Context context, KAPId kapId, int keySystem, String deviceName) {
        this.device = UsdkDevice.get();
    }

    public boolean loadPlainTextKey(int keyType, int keyId, byte[] key) throws RemoteException {
        return device.storePlainKey(keyId, key);
    }
}
