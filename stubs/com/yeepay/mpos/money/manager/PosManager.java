// Stand-in for the card-reader SDK "com.yeepay.mpos.money.manager" (not in the tree, not served by
// a registry): the reader interface the project's Bluetooth manager implements.
package com.yeepay.mpos.money.manager;

public interface PosManager {
    void setListener(PosManagerListener listener);

    void startScan(String[] devInfo, long timeOut);

    void stopScan();

    void connectDevice(String devAddress, long timeOut);

    void disconnectDevice();

    boolean isConnected();

    void readDeviceInfo();

    void readBattery();

    void startSwiper(int transType, String amount, int timeOut, String orderId);

    void cancelSwiper();

    void updateMainKey(int type, String mainKey);

    void updateWorkingKey(String macKey, String trackKey, String pinKey);

    void getPinBlock(int type, int waitTime);

    void calcMac(String data);

    void getEncryptionData();

    void showQrCode(String qrCode, int showTime);

    void backToMposHome();
}
