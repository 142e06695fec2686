/*
 * Binds Java to the native contactless kernel library "NfcApi", which handles kernel setup, AID
 * and CAPK tables, the PayPass transaction itself, online-response and PIN import, DUKPT, track
 * data and assorted device flags. The static block loads the library once, when the class is first
 * used. Events from the kernel come back through the static callBack methods. Each one checks the
 * single registered JniPayPassListener, decodes any byte payload as GBK text and forwards it. A
 * listener must be set before a transaction, or those events are dropped silently.
 */
package com.selderix.paypassApi;

import com.selderix.i9000s.api.emv.CAPK;
import com.selderix.i9000s.api.emv.ContactlessAidData;
import com.selderix.i9000s.api.emv.LOG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * The native methods return results either as an int code or by writing into the caller's byte
 * arrays; the int[] parameters are the only way these signatures can hand a length back to the
 * caller.
 */
public class PayPassApiJni {
    static {
        // loadLibrary signals failure with UnsatisfiedLinkError, which is an Error and not an
        // Exception, so Error is caught. The class still loads, but every native method then
        // throws UnsatisfiedLinkError when called.
        try { //try catch 捕捉异常
            System.loadLibrary("NfcApi");//加载库名称
            LOG.d("emvlog",  "load  NfcApi lib so OK");
        }
        catch (Error e) { //获取应用程序中的错误
            e.printStackTrace(); //打印错误
            LOG.e("emvlog",  "load  NfcApi lib so fail="+e.toString()); //加载库失败
        }
    }

    //非接触内核参数配置
    public native static void NativeSetConfigInfor(int cardMode, byte[] configInforList, int configInforListLen);
    //非接触卡交易接口（）
    public native static void NativeCheckCard(int transType);
    //非接触内核初始化
    public native static int NativeInitialKernel();
    //非接触卡AID更新，更新AID参数列表（）
    public native static int NativeUpdateAID(byte[] aidData, int aidLen);
    //非接触卡AID清除，清除AID参数 （）
    public native static int NativeAIDClear();
    //非接触卡AID更新，更新AID参数列表（）
    public native static int NativeUpdateAIDList(byte[] caidList, int aidLen);
    //非接触卡AIDList清除，删除AIDList列表（）
    public native static int NativeAIDListClear();
    //非接触卡CAPK更新
    public native static int NativeUpdateCAPK(byte[] data, int dataLen);
    //非接触卡CAPK删除
    public native static int NativeDeleteCAPK(byte[] data, int dataLen);
    //终止非接触PayPass交易
    public native static void NativeAbortPayPass();
    //非接触卡获得标签（）
    public native static int NativeGetTagValue(int tagNum, byte[] tagDataArry);
    //非接触卡在线响应数据导入（发卡行确认结果）
    public native static int NativeImportOnlineResp(int onlinResult, byte[] authCode, int authCodeLen, byte[] script, int scriptLen);
    //非接触卡在线PIN导入
    public native static int NativeImportPin(byte[] pinBlock, int pinlen);
    //非接触内核终端参数设置
    public native static int NativeSetTermPara(byte[] data, int dataLen);
    //非接触卡CAPK清除
    public native static int NativeCAPKClear();
    //终端交易记录清除
    public native static int NativeClearKernelTransLog(int target, byte[] Mac, int macLen);
    //磁道加密
    public native static int NativeGetEncryptEmvTrack(byte[] m_KernelKey, int[] m_KeyLen, byte[] m_SourceTrack);
    //获得格式化的磁道数据
    public native static int GetFormatEmvTrack(byte[] track, int[] buffSize);
    //执行PayPass内核交易
    public native static void NativeProcessPayPassKernel(final int cardMode, final int tradeAmount, final long extraAmount, final long uniqueNum, final int currencyCode, final int countryCode, final int cryptogramInformationDataFlag, final int unPredictableNumFlag, final int cardDataInputCapability);

    //磁条标志
    public native static int NativeGetMstripFlag();

    //DUKPT数据加解密
    public native static int NativeDukptEcryptData(int attribute, int encryptOrDecrypt, byte[] dataIn, int dataInLen, byte[] out, int[] outLen, byte[] sn);
    //DUKPT初始化
    public native static int NativeDukptInitial(int keyid, byte[] keybuf, int keybuflen, byte[] ksnbuf, int ksnbuflen, byte[] ipekbuf, int ipekbuflen);
    //日志打印开关
    public native static void NativeLogOutEnable(int flag);
    //获取AID参数列表（）
    public native static int getAIDList(byte[] data);
    //获取CAPK参数列表（）
    public native static int getCAPKList(byte[] data);
    //获取CAPK参数
    public native static ArrayList<CAPK> getCAPKDetail();
    //获取AID参数（）
    public native static ArrayList<ContactlessAidData> getAIDDetail();
    //获取Tag标签值（）
    public native static int GetTLV(int target, byte[] tlv);
    //是否为Rupay Legacy模式
    public native static int IsRupayLegacyMode();
    //启用蜂鸣器
    public native static int EnableBeeper(int beepFlag);
    //是否为I9100模式
    public native static int IsI9100Mode(int flag);
    //判断交易类型是否与AID匹配
    public native static int IsTransTypeMatchAID(int flag);
    //启用Visa退货CVM
    public native static int EnableRefundCVMForVisa(int refund);
    //获得内核版本号
    public native static int GetKernelVersion(int kernelType, int NtfcLen, byte[] btoffsize);
    //获得卡类型（get cardMode）
    public native static int GetCardType();
    //导入机型名称到内核
    public native static void ImportModelNameToKernel(String operMode);

    /**
     * Static fields, so all callers share one listener of each kind; a later setter call replaces
     * the earlier listener, and passing null stops callbacks.
     */
    static JniCheckCardListener mJniCheckCardListener = null; //CheckCard回调
    static JniPayPassListener mJniPayPassListener = null;     //PayPass回调

    //设置CheckCard回调
    public static void setCheckCardListener(JniCheckCardListener jniCheckCardListener) {
        mJniCheckCardListener = jniCheckCardListener;   //保存回调
    }

    //设置PayPass回调
    public static void setPayPassListener(JniPayPassListener jniPayPassListener) {
        mJniPayPassListener = jniPayPassListener;       //保存回调
    }

    //错误相关信息（error correlation）
    public static void callBackOnErrorInfor(int err, byte[] bvalue) {
        // With no listener registered, the event is discarded and the byte array is never decoded.
        if (mJniPayPassListener != null) {  //回调不为空时才通知
            String value = null;

            try {
                // If the charset is unsupported, value stays null and the listener receives a null
                // message; a null bvalue makes the String constructor throw NullPointerException.
                value = new String(bvalue, "GBK"); //按GBK解码
            } catch (UnsupportedEncodingException e) {   //捕获异常，打印异常
                e.printStackTrace();
            }
                mJniPayPassListener.onErrorInfor(err, value); //通知回调
        }
    }

    //请求确认提示
    public static void callBackRequestTipsConfirm(int param, byte[] bstr) {
        // Same pattern as callBackOnErrorInfor: GBK-decoded text, or null if decoding throws
        // UnsupportedEncodingException.
        if (mJniPayPassListener != null) {
            String str = null;

            try {
                str = new String(bstr, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
                mJniPayPassListener.requestTipsConfirm(param, str);
        }

    }

    //交易结果的返回
    public static void callBackOnTransResult(int transResult) {
        if (mJniPayPassListener != null) {
            // Only the low 8 bits survive, e.g. 0x1A5 & 255 = 0xA5, which becomes byte -91.
            mJniPayPassListener.onTransResult((byte)(transResult & 255));
        }

    }

    /**
     * Carries no data; the listener only learns that online authorisation was requested.
     */
    public static void callBackOnRequestOnline() {
        if (mJniPayPassListener != null) {
            mJniPayPassListener.onRequestOnline();
        }

    }


    //请求导入PIN
    public static void callBackRequestImportPin(int param1, int param2, byte[] pinBlock) {
        if (mJniPayPassListener != null) {
            String str = null;

            try {
                // The pinBlock bytes reach the listener as GBK-decoded text, not as raw bytes.
                str = new String(pinBlock, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

                mJniPayPassListener.requestImportPin(param1, param2, str);
        }

    }


    //CheckCard回调接口
    public interface JniCheckCardListener {
    }


    //闪付的回调函数
    public interface JniPayPassListener {
        /**
         * message can be null when GBK decoding failed.
         */
        void onErrorInfor(int errorCode, String message);

        void requestTipsConfirm(int param, String tips);

        /**
         * result is the native int truncated to a signed byte.
         */
        void onTransResult(byte result);

        void onRequestOnline();

        void requestImportPin(int param1, int param2, String tips);
    }
}
