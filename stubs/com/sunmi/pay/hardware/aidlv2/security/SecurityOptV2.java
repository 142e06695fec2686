// Stand-in for the key/cipher interface of the P2 pay service (not in the tree, not served by a registry),
// with the short member names the HAL calls: s(bundle) stores a key, c(bundle, kcv) gives a key's check
// value, b(index, macType, data, mac) computes a MAC, b/c(index, data, mode, iv, out) encrypt/decrypt.
// Each returns 0 on success.
package com.sunmi.pay.hardware.aidlv2.security;

import android.os.Bundle;
import android.os.RemoteException;

public interface SecurityOptV2 {

    int s(Bundle keyBundle) throws RemoteException;

    int c(Bundle kcvBundle, byte[] kcv) throws RemoteException;

    int b(int keyIndex, int macType, byte[] data, byte[] mac) throws RemoteException;

    int b(int keyIndex, byte[] data, int mode, byte[] iv, byte[] out) throws RemoteException;

    int c(int keyIndex, byte[] data, int mode, byte[] iv, byte[] out) throws RemoteException;
}
