/*
 * Adapts the YLMPOS reader interface to the static Controller API. Each implemented method makes
 * one or two blocking Controller calls, checks the returned result code, and reports through the
 * listener's onSuccess or onError with a fixed error number and message, so callbacks run on the
 * caller's thread before the method returns. Connection state is held by Controller; the adapter
 * keeps only the application Context and the last successful card read.
 */
package com.mf.mpos.adapter;

import android.content.Context;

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
import com.lk.qf.pay.mpos.YLMPOS;
import com.lk.qf.pay.standard.CardInfo;
import com.lk.qf.pay.standard.MPosInfo;
import com.mf.mpos.pub.PosConstants;
import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CardInfoResult;
import com.mf.mpos.pub.result.CardReadResult;
import com.mf.mpos.pub.result.SystemInfoResult;
import com.mf.mpos.pub.result.TitleResult;
import com.mf.mpos.util.ByteUtils3;
import com.mf.mpos.bluetooth2.ReflectiveTaskRunner;

public class MposAdapter implements YLMPOS {
	Context context;
	public static MposAdapter instance = null;
	ReflectiveTaskRunner device;
	CardReadResult lastCardResult = null;
	/**
	 * Lazily creates one shared adapter; the Context given on the first call is the one used, and
	 * later arguments are ignored.
	 */
	public static MposAdapter getInstance(Context c){
		if(instance==null)
			instance = new MposAdapter(c);
		return instance;
	}
	public MposAdapter(Context c) {
		// Keeps the application Context, so an Activity passed in is not held by the adapter.
		context = c.getApplicationContext();
		Controller.init(context,PosConstants.ConnectType.BLUETOOTH,20);
	}
	@Override
	public void setStatusListener(MPosStatusListener listener) {

	}

	/**
	 * Returns 0 when Controller reports a connection and 1 otherwise.
	 */
	@Override
	public int getDeviceStatus() {
		if(Controller.isConnected())
			return 0;
		return 1;
	}

	@Override
	public void connect(String address, ConnectListener listener) {
		// connectPos blocks until the attempt ends; a failed attempt is reported as error 1001.
		if (Controller.connectPos(address).connected)
			listener.onSuccess();
		else listener.onError(1001, "Bluetooth connection error");
	}

	@Override
	public void disconnect(DisconnectMPosListener listener) {
		Controller.disconnectPos();
		listener.onSuccess();
	}

	@Override
	public void getDeviceInfo(GetMPosInfoListener listener) {
		// The token becomes the software version, the serial number fills both serial fields, and
		// the model is fixed.
		SystemInfoResult result = Controller.readPosInfoDetail();
		if (result.resultCode == PosConstants.ErrorCode2.NOERROR) {
			MPosInfo info = new MPosInfo();
			info.setSoftVer(result.token);
			info.setHardSN(result.serialNo);
			info.setClientSN(result.serialNo);
			info.setProductModel("M60");
			listener.onSuccess(info);
		} else listener.onError(2001, "Device information error");
	}

	@Override
	public void getElectricity(GetMPosElectricityListener listener) {
		// Battery level is the state field of the same info read that getDeviceInfo uses.
		SystemInfoResult result = Controller.readPosInfoDetail();
		if (result.resultCode == PosConstants.ErrorCode2.NOERROR) {
			listener.onSuccess(result.state);
		} else listener.onError(2009, "Battery error");
	}

	@Override
	public void getDateTime(GetMPosDateTimeListener listener) {
		// The date-time is taken from the title text of a status read.
		TitleResult result = Controller.readStatus();
		if (result.resultCode == PosConstants.ErrorCode2.NOERROR) {
			listener.onSuccess(result.title);
		} else listener.onError(2010, "Time error");

	}

	@Override
	public void loadMainKey(int keyIndex, int mainKeyFlag, int keyLen,
							String keyValue, LoadMainKeyListener listener) {

	}

	@Override
	public void loadWorkKey(int pinWorkKeyIndex,
							int macDesWorkKeyIndex, int trkWorkKeyIndex,
							String workKeyValue, LoadWorkKeyListener listener) {

	}
	@Override
	public void loadAWorkKey(int keyType, int mode, String workKeyValue,
							 LoadAWorkKeyListener listener) {
		// Parses the whole hex string into bytes; keyType and mode are not read, and the key is
		// always loaded at index 0 as the DOUBLEMAG type.
		byte[] keyBytes = ByteUtils3.hexToBytes(workKeyValue,workKeyValue.length(),0);
		if (Controller.loadWorkKey(PosConstants.KeyIndex.INDEX0, PosConstants.WorkKeyType.DOUBLEMAG, keyBytes, keyBytes.length).resultCode==PosConstants.ErrorCode2.NOERROR) {
			listener.onSuccess();
		}else listener.onError(2011, "Incorrect work key");
	}

	@Override
	public void loadAid(String[] aids, LoadAidListener listener) {

	}

	@Override
	public void loadCapk(String[] capks, LoadCapkListener listener) {

	}

	@Override
	public void cancelOperate(CancelOperateListener listener) {
		// Cancels the pending exchange, then issues an info read whose result is discarded; the
		// listener always gets success.
		Controller.cancelComm();
		Controller.readPosInfo();
		listener.onSuccess();
	}

	@Override
	public void des3Encrypt(int eccMode, int keyIndex, String srcData,
							Des3EncryptListener listener) {

	}

	@Override
	public void getCardInfo(int cardSlot, byte macKeyIndex,int pinSlot,
							int cardType, int amount,
							int waitTime, GetCardInfoListener listener) {
		ReadCardParam param = new ReadCardParam();
		param.setAmount(amount);
		// 将调用方的卡槽位标志转换为设备的卡槽位标志
		byte slot = 0;
		// Bit 0x04 maps to device value 1, 0x02 to 2 and 0x01 to 4, reversing the order; for
		// example pinSlot 0x05 gives 1 + 4 = 5, and 0x06 gives 1 + 2 = 3.
		byte cslot =(byte) pinSlot;
		if((cslot&0x04)!=0)slot =1;
		if((cslot&0x02)!=0)slot+=2;
		if((cslot&0x01)!=0)slot+=4;
		param.setSlot(slot);//:磁条卡+IC卡+非接触卡
		param.setKeyIndex((byte)0);
		// FUNC_SALE 消费
		if (cardType==1) {
			param.setFunction(PosConstants.CardFunction.FUNC_SALE);
			param.setDisplayName("Consume");
		}
		else if(cardType==2){
			param.setFunction(PosConstants.CardFunction.FUNC_BALANCE);
			param.setDisplayName("Balance");
		}
		// The byte cast wraps values above 127, so 200 becomes -56.
		param.setTimeout((byte)waitTime);//寻卡时间

		CardReadResult result = Controller.doTransaction(param);
		if (result.isSuccess()) {
			CardInfo info = new CardInfo();
			info.setCardNo(result.pan);
			info.setTrack2(result.track2);
			info.setTrack3(result.track3);
			info.setIcData(result.iccData);
			info.setCardExp(result.expiry);
			// Prepends a zero character to the sequence number's text, so 1 becomes "01".
			info.setPanSerial("0"+result.cardSeqNo);
			// Status 1, 2 and 3 map to card types 0, 1 and 2; other statuses leave the type unset.
			if (result.status==1)
				info.setCardType(0);
			else if (result.status==2) {
				info.setCardType(1);
			}
			else if (result.status==3) {
				info.setCardType(2);
			}
			lastCardResult = result;
			listener.onSuccess(info);
		}else {
			// A result with no error but status 0 is treated as a user cancel, like an explicit
			// CANCEL code; both report error 1.
			if (result.resultCode == PosConstants.ErrorCode2.NOERROR && 0 == result.status)
				listener.onError(1, "User Cancel");
			else if (result.resultCode == PosConstants.ErrorCode2.CANCEL) {
				listener.onError(1, "User Cancel");
			} else
				listener.onError(2005, "Swipe error");
		}
	}

	@Override
	public void getPinBlock(int pinKeyIndex, int macKeyIndex, int waitTime,
							int throwKeyFlag, int keyLen, String bankCardNo,
							GetPinblockListener listener) {
		// Only throwKeyFlag, macKeyIndex and the card number are passed, the first two narrowed to
		// bytes.
		CardInfoResult result = Controller.inputPin((byte)throwKeyFlag, (byte)macKeyIndex, bankCardNo);
		if (result.resultCode == PosConstants.ErrorCode2.NOERROR) {
			// A PIN block is returned only for a NOERROR result whose PIN state is OK; NOERROR
			// with another state falls through to the cancel report below.
			if (result.cardInfo == PosConstants.PinInputState.OK) {
				listener.onSuccess(ByteUtils3.toHex(result.payload));
				return;
			}
		} else if(result.resultCode!=PosConstants.ErrorCode2.CANCEL) {
			// Any error other than CANCEL is error 2006; CANCEL reaches the final User Cancel.
			listener.onError(2006, "Input error");
			return;
		}
		listener.onError(1, "User Cancel");

	}

}
