// Stand-in for the callback interface of the "com.zfzf.depend" payment SDK (not on any registry):
// what an mPOS reader implementation reports back to the host app.
package com.zfzf.depend;

import android.bluetooth.BluetoothDevice;

import com.zfzf.depend.entity.CardInfoEntity;
import com.zfzf.depend.entity.DeviceInfoEntity;

public interface PosManagerDelegate {
    void onScannerResult(BluetoothDevice device);

    void onDeviceConnected();

    void onDeviceDisConnected();

    void onReceiveErrorCode(int code, String message);

    void onGetDeviceInfo(DeviceInfoEntity deviceInfo);

    void onGetTransportSessionKey(String key);

    void onUpdateMasterKeySuccess();

    void onUpdateWorkingKeySuccess();

    void onAddAidSuccess();

    void onAddRidSuccess();

    void onGetCardNumber(String cardNumber);

    void onGetDeviceBattery(boolean sufficient);

    void onGetReadCardInfo(CardInfoEntity cardInfo);

    void onGetReadInputInfo(String input);

    void onGetICCardWriteback(boolean success);

    void onCancelReadCard();

    void onGetCalcMacResult(String mac);

    void onUpdateFirmwareSuccess();

    void onUpdateFirmwareProcess(float progress);

    void onGenerateQRCodeSuccess();

    void onSetTransactionInfoSuccess();

    void onGetTransactionInfoSuccess(String info);
}
