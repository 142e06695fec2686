// Stand-in for the card-reader SDK interface "com.lk.qf.pay" (not in the tree, not served by a
// registry): the reader interface the project's adapter implements, with the methods it overrides.
package com.lk.qf.pay.mpos;

import com.lk.qf.pay.callback.CancelOperateListener;
import com.lk.qf.pay.callback.ConnectListener;
import com.lk.qf.pay.callback.Des3EncryptListener;
import com.lk.qf.pay.callback.DisconnectMPosListener;
import com.lk.qf.pay.callback.GetCardInfoListener;
import com.lk.qf.pay.callback.GetMPosDateTimeListener;
import com.lk.qf.pay.callback.GetMPosElectricityListener;
import com.lk.qf.pay.callback.GetMPosInfoListener;
import com.lk.qf.pay.callback.GetPinblockListener;
import com.lk.qf.pay.callback.LoadAWorkKeyListener;
import com.lk.qf.pay.callback.LoadAidListener;
import com.lk.qf.pay.callback.LoadCapkListener;
import com.lk.qf.pay.callback.LoadMainKeyListener;
import com.lk.qf.pay.callback.LoadWorkKeyListener;
import com.lk.qf.pay.callback.MPosStatusListener;

public interface YLMPOS {
    void setStatusListener(MPosStatusListener listener);

    int getDeviceStatus();

    void connect(String address, ConnectListener listener);

    void disconnect(DisconnectMPosListener listener);

    void getDeviceInfo(GetMPosInfoListener listener);

    void getElectricity(GetMPosElectricityListener listener);

    void getDateTime(GetMPosDateTimeListener listener);

    void loadMainKey(int keyIndex, int mainKeyFlag, int keyLen, String keyValue, LoadMainKeyListener listener);

    void loadWorkKey(int pinWorkKeyIndex, int macDesWorkKeyIndex, int trkWorkKeyIndex, String workKeyValue,
                     LoadWorkKeyListener listener);

    void loadAWorkKey(int keyType, int mode, String workKeyValue, LoadAWorkKeyListener listener);

    void loadAid(String[] aids, LoadAidListener listener);

    void loadCapk(String[] capks, LoadCapkListener listener);

    void cancelOperate(CancelOperateListener listener);

    void des3Encrypt(int eccMode, int keyIndex, String srcData, Des3EncryptListener listener);

    void getCardInfo(int cardSlot, byte macKeyIndex, int pinSlot, int cardType, int amount, int waitTime,
                     GetCardInfoListener listener);

    void getPinBlock(int pinKeyIndex, int macKeyIndex, int waitTime, int throwKeyFlag, int keyLen, String bankCardNo,
                     GetPinblockListener listener);
}
