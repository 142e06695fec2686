/*
 * Loads the native MirApi library once, when the class is first initialised, and exposes its
 * kernel entry points as static native methods. The class holds one static listener, typed as the
 * PayPass listener interface, which every callBack* method shares. Each callBack* method forwards
 * to that listener only if it is set, so setPayPassListener must be called before a transaction or
 * its callbacks are silently dropped. Byte payloads are decoded as GBK text before they are handed
 * on.
 */
package com.selderix.mirApi;

import com.selderix.i9000s.api.emv.CAPK;
import com.selderix.i9000s.api.emv.ContactlessAidData;
import com.selderix.i9000s.api.emv.LOG;
import com.selderix.paypassApi.PayPassApiJni;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * MirApiJni类
 */
public class MirApiJni {
	static {
		// Catching Error (such as UnsatisfiedLinkError) lets class initialisation finish even when
		// the library is missing, but any later native call then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("MirApi");
			LOG.d("emvlog","load  MirApi lib so OK");
		} catch (Error e) {
			e.printStackTrace();
			LOG.e("emvlog","load  MirApi lib so fail="+e.toString());
		}
	}

	/**
	 * This single static reference is shared by all callBack* methods, and each setPayPassListener
	 * call replaces it.
	 */
	static PayPassApiJni.JniPayPassListener mJniPayPassListener;
	//1
	public static native void NativeCheckCard(int timeout); 
	//2初始化内核
	public static native int NativeInitialKernel(); 
	//3
	public static native int NativeUpdateAID(byte[] data,int dataLen); 
	//4
	public static native int NativeUpdateAIDList(byte[] aidList,int aidListlen); 
	//5
	public static native int NativeAIDClear(); 
	//6
	public static native int NativeAIDListClear();  
	//7
	public static native int NativeUpdateCAPK(byte[] data, int dataLen);
	//8
	public static native int NativeDeleteCAPK(byte[] data, int dataLen);
	//9
	public static native int NativeCAPKClear();
	//10
	public static native void NativeProcessMirKernel(int isHaveMagTrack, int isAskPlayCardOnce, long authAmount, long otherAmount, int countryCode, int currencyCode, int terminalType, int emvOption, int kernelOption);
	//11
	public static native int NativeGetTagValue(int tag,byte[] value);
	//12
	public static native void NativeSetConfigInfor(int nType,byte[] data,int len);
	//13	
	public static native int NativeSetTermPara(byte[] data,int len);
	//14
	public static native int NativeGetEncryptEmvTrack(byte[] ClearPinBlock, int[] PinLen, byte[] pinOut); 
	//15
	public static native void NativeAbortMir();
	//16
	public static native int NativeClearKernelTransLog(int type, byte[] date, int length);
	//17
	public static native int NativeSetMirPPSE(byte[] data, int length);
	//18
	public static native void NativeLogOutEnable(int logEnble);
	//19
	public static native int NativeImportPin(final byte[] pin,final int length);
	//20
	public static native int NativeImportOnlineResp(final int argcode,final byte[] ipubkey,final int ipubkeylen,final byte[] ised,int isedlen);

	
	public static native int getAIDList(byte[] aidInforList);
	public static native int getCAPKList(byte[] capkInforList);
	public static native ArrayList<ContactlessAidData> getAIDDetail();
	public static native ArrayList<CAPK> getCAPKDetail();
	
	/**
	 * 设置回调函数接口
	 * 
	 * @param mListener 回调接口
	 */
	public static void setPayPassListener(PayPassApiJni.JniPayPassListener mListener) {
		// The last caller wins, and passing null turns off every callback.
		mJniPayPassListener = mListener;
	}
	
	public static void callBackOnErrorInfor(int resID, byte[] data){
		if (mJniPayPassListener != null) {
			// If GBK decoding throws, the string stays null and the listener still receives the
			// call, with a null message.
			String errorInfor = null;
			try {
				errorInfor = new String(data, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mJniPayPassListener.onErrorInfor(resID, errorInfor);
		}
	}
	
	public static void callBackRequestTipsConfirm(int resID, byte[] data){
		if (mJniPayPassListener != null) {
			String tipsConfirm = null;
			try {
				tipsConfirm = new String(data, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mJniPayPassListener.requestTipsConfirm(resID, tipsConfirm);
		}
	}
	
	public static void callBackOnTransResult(int result){
		if (mJniPayPassListener != null) {
			// Only the low 8 bits are kept and read as a signed byte, so a result of 0x1FE reaches
			// the listener as (byte)0xFE, which is -2.
			mJniPayPassListener.onTransResult((byte)(result & 0xff));
		}
	}
	
	/**
	 * This callback has no payload and is forwarded only when a listener is set.
	 */
	public static void callBackOnRequestOnline(){
		if (mJniPayPassListener != null) {
			mJniPayPassListener.onRequestOnline();
		}
	}
	
	/**
	 * pinType and retryTimes are passed on unchanged, and only the tip bytes are decoded as GBK.
	 */
	public static void callBackRequestImportPin(int pinType, int retryTimes, byte[] data){
		if (mJniPayPassListener != null) {
			String tips = null;
			try {
				tips = new String(data, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mJniPayPassListener.requestImportPin(pinType, retryTimes, tips);
		}
	}
	
}
