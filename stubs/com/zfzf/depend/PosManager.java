// Stand-in for the reader interface of the "com.zfzf.depend" payment SDK (not on any registry):
// the commands its host app sends to an mPOS reader; the results come back on PosManagerDelegate.
package com.zfzf.depend;

import com.zfzf.depend.entity.CardReadEntity;
import com.zfzf.depend.entity.EMVOnlineData;
import com.zfzf.depend.entity.InputInfoEntity;

public interface PosManager {
    void startScan(int timeOut);

    void stopScan();

    void connectDevice(String address);

    boolean isConnected();

    void disconnect();

    void getDeviceInfo2();

    void getTransportSessionKey(String clientKey);

    void updateMasterKey(String masterKey);

    void updateWorkingKey(String workKey);

    void addAid(String aid);

    void addRid(String rid);

    void notifyCardNumber(int timeout);

    void hasSufficientBattery();

    void reportError(int code, String message);

    void readCard(CardReadEntity cardReadEntity);

    void readInput(InputInfoEntity inputInfoEntity);

    void writeBackIcCard(EMVOnlineData emvOnlineData);

    void cancelReadCard();

    void calcMac(String data);

    void updateFirmware(String fileName);

    void generateQrCode(int timeout, String content);

    void setTransactionInfo(String info);

    void getTransactionInfo2();
}
