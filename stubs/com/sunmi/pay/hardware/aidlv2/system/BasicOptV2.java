// Stand-in for the system interface of the P2 pay service (not in the tree, not served by a registry):
// system parameters by name, buzzer, LEDs (ledStatusOnDevice(led, 0 on / 1 off); a(...) the extended LED call).
package com.sunmi.pay.hardware.aidlv2.system;

import android.os.RemoteException;

public interface BasicOptV2 {

    String getSysParam(String key) throws RemoteException;

    int buzzerOnDevice(int count, int frequency, int durationMs, int intervalMs) throws RemoteException;

    int ledStatusOnDevice(int led, int status) throws RemoteException;

    int a(int channel, int count, int milliSec, int ctrl) throws RemoteException;
}
