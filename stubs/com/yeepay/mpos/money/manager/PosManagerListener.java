// Stand-in for the card-reader SDK "com.yeepay.mpos.money.manager" (not in the tree, not served by
// a registry): the callbacks the project's Bluetooth manager reports to.
package com.yeepay.mpos.money.manager;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Map;

public interface PosManagerListener {
    void onDeviceListRefresh(List<BluetoothDevice> devices);

    void onDeviceConnected();

    void onDeviceConnectedFailed();

    void onDeviceDisconnected();

    void onReturnDeviceInfo(Map<String, String> deviceInfo);

    void onBatteryElectricity(String level);

    void onWaitingForCardSwipe();

    void onDetectedCard(int cardType);

    void onReturnCardInfo(Map<String, String> cardInfo);

    void onNeedInsertICCard();

    void onEncryptPin(String pinBlock);

    void onPinMac(String mac, String macRandom);

    void onEncryptionData(String terminalType, String snNumber, String randomFactor, String encryptionResult,
                          String appVersion);

    void onDevQrcode(boolean shown);

    void onBackMposHome(boolean back);

    void onPBOCSecondResult(String result);

    void onUpdateMasterKey(boolean success);

    void onUpdateWorkingKey(boolean success);

    void onPressCancelKey();

    void onTimeout();

    void onError(int errorCode);
}
