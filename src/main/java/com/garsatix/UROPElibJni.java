/*
 * Declares the Java side of a native library binding: the static initializer loads the native
 * library UVOPEV300 when the class is first initialized. Every other member except callback is a
 * static native method, resolved through JNI rather than written in Java. Callers pass byte arrays
 * as buffers for the native code to read or fill. They pass int arrays where a number must come
 * back, because a plain int argument cannot be changed by the callee. The class holds no Java
 * fields, so any state shared between calls lives outside the Java code.
 */
package com.garsatix;

import com.selderix.i9000s.api.emv.CAPK;
import com.selderix.i9000s.api.emv.EmvAidData;

import java.util.ArrayList;

public class UROPElibJni {
    static {
		// Runs once, during class initialization. If the library cannot be found, loadLibrary
		// throws UnsatisfiedLinkError, and no native method in this class can then be called.
		System.loadLibrary("UVOPEV300");
	}
	public static native void SETPath(byte[] temp_str, int valueLen);
	public static native void  LogOutEnable(int enable);
	public static native int  GMax3250Open();
	public static native int  GMax3250Close();
	public static native int  SleepEnableSuspend(int iSwitch);
	public static native int  SleepSuspendTimeout(int uiTimeOutMs);
	public static native int ICCCheck(byte[] cstatus);
	public static native int ICCOpen();
	/**
	 * The int array gives the native side a slot it can write a count into; a plain int parameter
	 * could not carry a value back to the caller.
	 */
	public static native int IccReset(byte[] Arqc,int[] length);
	public static native int ICCClose();
	public static native int ICCSetSlot(int slot);
	public static native int IccAutoRSP(int enable);
	public static native int MagCardOpen();
	public static native int MagCardClose();
	public static native int MagCardCheck(byte[] cstatus);
	public static native int MagCardGetTracks(byte[] stracks);
	public static native int MagCardGetEncTracks(byte[] EncMask,byte[] EfftrackNo,byte[] EncTrack1,byte[] EncTrack1len,byte[] EncTrack2,byte[] EncTrack2len,byte[] KSN);
	public static native int PIccCheck();
	public static native int PIccOpen();
	public static native int PIccClose();
	public static native int PIccReset();
	/**
	 * clen and retlen go in by value, while pdwRetLen is an int array, so any length produced by
	 * the call can only come back through it.
	 */
	public static native int IccCommand(byte[] slen,byte[] abdata,int clen,int retlen,byte[] respData,int[] pdwRetLen,byte[] pusSwRet);
	public static native int sendApdu(byte[] apdu,int apduLen);
	public static native int responseApdu(byte[] apdu,int[] apduLen);
	public static native int PIccCommand(byte[] slen,byte[] abdata,int clen,int retlen,byte[] respData,int[] pdwRetLen,byte[] pusSwRet);
	public static native int GenRsaKey();
	public static native int ClearAID();
	public static native int ClearCAPK();
	public static native int updateAID(byte[] aid_data, int aid_len);
	public static native int updateCAPK(byte[] capk_data,int capk_len);
	public static native int CCsetIFD(byte[] recvdata,int recvLen);
	public static native int CCgetIFD(byte[] recvdata);
	public static native int CCsetQpbocPPSE(byte[] recvdata,int recvLen);
	public static native int initTermConfig(byte[] testConfigTermId, byte[] testConfigMechantId,byte[] testConfigTermCountryCode, int termsetdol, byte[] testConfigTermCapablilities,byte[] testConfigTermAdditionalCapablilities, byte paymentSysMask,byte[] testConfigTermCountryCurrCode, byte termTranCurrExp,	byte additionSysMask, byte ifTermCapExceptFDDA, byte ifTermCapSupFDDA,byte supLCDPIN, byte supKeyPad);
	/**
	 * Both amounts are long, so values beyond the int range can be passed.
	 */
	public static native int  initTrans(byte terminalEntryCapability,byte transactionPinCapability,byte termType,byte applicationTermCapabilities,byte AddTermCapabilites,byte transactType,long authorisedAmount,long cashBackAmount);
	public static native void PEDatasInit();
	public static native void SetAmt(long authorisedAmount,long cashBackAmount);
	/**
	 * Java names are case-sensitive, so GetTlv and GetTLV are two distinct native entry points
	 * despite sharing a signature.
	 */
	public static native int GetTlv(int iTag, byte[] pData);
	public static native int GetTLV(int iTag, byte[] cTlvBuf);
	public static native int SetTlv(int iTag, byte[] ucValue, int ucLen);
	public static native void SetRspCodeEmvData(byte[] aucRspCode, int uiRspCodeLen);
	public static native void SetAuthCodeEmvData(byte[] aucAuthCode, int uiAuthCodeLen);
	public static native int CheckPinCnt();
	public static native int ProcOfflinePlantPin(byte[] pucPin, int uiPinLen);
	public static native int ProcEncryptPin(byte[] pucPin, int uiPinLen);
	public static native int GetDataCmd(int Data, byte[] pBuffer);
	public static native int CreateAppLists();
	public static native int GetManyApps(byte[] manyCandidates);
	public static native int getAIDList(byte[] data);
	public static native int getCAPKList(byte[] data);
	/**
	 * Returns Java objects rather than filling a buffer, so any list returned, and its CAPK or
	 * EmvAidData elements, is built by the native side.
	 */
	public static native ArrayList<CAPK> getCAPKDetail();
	public static native ArrayList<EmvAidData> getAIDDetail();
	public static native int updateExceptFile(int iSecIndex, byte[] pcElement, int cElementLen);
	public static native int AppSel(int ucContact);
	public static native int ReadApp();
	public static native int CardAuth();
	public static native void ProcRestric();
	public static native int CVMStart();
	public static native int CVMContinue();
	public static native int CVMContinueOfflinePIN(int ucDataAuthStatus);
	public static native void SetPinCVR(int SetCVR);
	public static native int ProcRiskActAnalyse();
	public static native int GetScriptOK();
	public static native int GetF55ForScript(byte[] icc_data, int[] iccdata_len);
	public static native int GetF55ForECTag(byte[] icc_data, int[] iccdata_len);
	public static native int GetF55ForOnlineTx(byte[] icc_data, int[] iccdata_len);
	public static native int GetF55ForOnlineTxForJio(byte[] icc_data, int[] iccdata_len);
	public static native int GetEncryptEmvTrack(byte[] pszTrackEmv, int[] iTrackEmvLen, byte[] pszEncryTrack2);
	public static native int GetFormatEmvTrack(byte[] pszTrackEmv, int[] iTrackEmvLen);
	public static native int GetF55ForOnlineTxForSAMA(byte[] icc_data, int[] iccdata_len);
	public static native int ReadLogRecord(int ucRecordNo, byte[] pEmvLogRecord);
	public static native int SetProcF55(byte[] bA6data, int ucA6Len, int ucFormat);
	public static native int QPbocFDDA();
	public static native int GetCert(byte[] sRid, byte[] sKeyInf);
	public static native int setCurrencyCode(byte[] CurrencyCode);
	public static native int setTermCurrencyCode(byte[] CurrencyCode);
	public static native int EmvGetTerminalSeting(int iOption, byte[] pszValue);
	public static native int EmvUpdateTerminalSetting(byte[] sSettingBuf, int iLen);
	public static native int GetVers(byte[] pszVersion);
	public static native int GetEMVLibVers(int ucType, byte[] pszVersion);
	public static native int CheckKeyStatus();
	public static native int GetPublicKey(byte[] sRid, int[] iRidLen, byte[] sKeyInf, int[] iKeyLen);
	public static native int FindTLV(int iTag, byte[] pszTlvData, int iDataLen, byte[] pszValue);
	/**
	 * IllegalArgumentException is unchecked, so this throws clause only documents the possibility;
	 * callers are not forced to catch it.
	 */
	public static native void doit() throws IllegalArgumentException;
	/**
	 * Always throws a NullPointerException with the message CatchThrow.callback and never returns
	 * normally; being unchecked, it needs no handling at the call site.
	 */
	public static void callback() throws NullPointerException {
        throw new NullPointerException("CatchThrow.callback");
	}  
}
