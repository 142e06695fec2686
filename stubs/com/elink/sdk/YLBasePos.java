// Stand-in for the card-reader SDK "com.elink.sdk" (not in the tree, not served by a registry):
// the reader interface the project's adapter implements, with the methods it overrides under the
// SDK's short names.
package com.elink.sdk;

import com.elink.sdk.callback.AddAidListener;
import com.elink.sdk.callback.AddPubKeyListener;
import com.elink.sdk.callback.CalcMacListener;
import com.elink.sdk.callback.CancelCMDListener;
import com.elink.sdk.callback.ClearAidsListener;
import com.elink.sdk.callback.ClearPubKeysListener;
import com.elink.sdk.callback.DeviceSearchListener;
import com.elink.sdk.callback.DownloadCallback;
import com.elink.sdk.callback.EnterFirmwareUpdateModeListener;
import com.elink.sdk.callback.GetBatchSerialSnListener;
import com.elink.sdk.callback.GetDateTimeListener;
import com.elink.sdk.callback.GetDeviceElectricityListener;
import com.elink.sdk.callback.GetDeviceInfoListener;
import com.elink.sdk.callback.InputPinListener;
import com.elink.sdk.callback.LoadMainKeyListener;
import com.elink.sdk.callback.LoadWorkKeyListener;
import com.elink.sdk.callback.OpenDeviceListener;
import com.elink.sdk.callback.QueryMKeyListener;
import com.elink.sdk.callback.SetBatchSerialSnListener;
import com.elink.sdk.callback.StopPBOCListener;
import com.elink.sdk.callback.WaitingCardListener;
import com.elink.sdk.entity.YLBatchSerialSn;
import com.elink.sdk.entity.YLDeviceBaseInfo;
import com.elink.sdk.entity.YLInputPin;
import com.elink.sdk.entity.YLKeyData;
import com.elink.sdk.entity.YLSwipCardInfo;
import com.elink.sdk.enums.YLLogState;

public interface YLBasePos {
    void a(DeviceSearchListener listener, long totalTime);

    void e();

    void a(YLDeviceBaseInfo device, OpenDeviceListener listener);

    void a();

    boolean c();

    void a(GetDateTimeListener listener);

    void a(YLLogState state);

    void a(GetDeviceElectricityListener listener);

    void a(GetDeviceInfoListener listener);

    void a(GetBatchSerialSnListener listener);

    void a(YLBatchSerialSn batchSerialSn, SetBatchSerialSnListener listener);

    void a(CancelCMDListener listener);

    String b();

    void a(QueryMKeyListener listener);

    void a(String mainKey, LoadMainKeyListener listener);

    void a(YLKeyData keyData, LoadWorkKeyListener listener);

    void a(YLSwipCardInfo info, WaitingCardListener listener);

    void a(YLInputPin pin, InputPinListener listener);

    void a(String aid, AddAidListener listener);

    void a(String pubKey, AddPubKeyListener listener);

    void a(ClearAidsListener listener);

    void a(ClearPubKeysListener listener);

    void a(StopPBOCListener listener);

    void a(String data, CalcMacListener listener);

    void a(EnterFirmwareUpdateModeListener listener);

    void a(String file, DownloadCallback callback);
}
