// Stand-in for the P2 pay library's entry (not in the tree, not served by a registry). initPaySDK connects,
// as the real service does, on the main thread after the call returns, and hands out the service interfaces
// in the m*OptV2 fields; behind them is the in-process device of PayDevice.
package sunmi.paylib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

public class SunmiPayKernel {

    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    private static final SunmiPayKernel INSTANCE = new SunmiPayKernel();

    public SecurityOptV2 mSecurityOptV2;
    public PinPadOptV2 mPinPadOptV2;
    public BasicOptV2 mBasicOptV2;
    public ReadCardOptV2 mReadCardOptV2;

    public static SunmiPayKernel getInstance() {
        return INSTANCE;
    }

    public boolean initPaySDK(Context context, ConnectCallback callback) {
        if (context == null || callback == null) return false;
        PayDevice device = PayDevice.get();
        new Handler(Looper.getMainLooper()).post(() -> {
            mSecurityOptV2 = device.security;
            mPinPadOptV2 = device.pinPad;
            mBasicOptV2 = device.basic;
            mReadCardOptV2 = device.reader;
            callback.onConnectPaySDK();
        });
        return true;
    }
}
