/*
 * Presents the connected terminal as a session. Parameter get and set calls go to a
 * BatchParamReader held by each instance. Key loading, MAC and encryption, date and time, serial
 * number and raw key commands go straight to the static Controller or MessageComm, and a NOERROR
 * result becomes true or the returned bytes. The device name given at construction decides whether
 * MPOS and QR are reported. close disconnects the Controller and then destroys it, so a later
 * connect has to initialise it again.
 */
package com.mf.mpos.yeepay;

import android.util.Log;

import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.PosConstants.AidAction;
import com.mf.mpos.pub.PosConstants.CipherMode;
import com.mf.mpos.pub.PosConstants.ConnectType;
import com.mf.mpos.pub.PosConstants.CryptoMode;
import com.mf.mpos.pub.PosConstants.DataKeyOp;
import com.mf.mpos.pub.PosConstants.ErrorCode2;
import com.mf.mpos.pub.PosConstants.KeyIndex;
import com.mf.mpos.pub.PosConstants.KeyLength;
import com.mf.mpos.pub.PosConstants.KeyType;
import com.mf.mpos.pub.result.BaseResult;
import com.mf.mpos.pub.result.TitleResult;
import com.mf.mpos.pub.result.TokenResult;
import com.dorvafen.messaging.HexStream;
import com.dorvafen.messaging.MessageComm;
import com.dorvafen.messaging.SdkCommand;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mpos.CardReader;
import mpos.CodeScanner;
import mpos.DataStore;
import mpos.DeviceLifecycle;
import mpos.DeviceParam;
import mpos.DeviceSession;
import mpos.MacKeyType;
import mpos.Printer;

public class YeepayDevice implements DeviceSession, DeviceLifecycle {
	private static String logTag = "MposDevicemf";
	/**
	 * Bluetooth name passed in by the driver, or empty for BLE; the capability checks test its
	 * prefix.
	 */
	private String deviceName;

	/**
	 * Parameter store for this session, which also holds the running flow number used by
	 * nextFlowNo.
	 */
	private BatchParamReader deviceParams = new BatchParamReader();

	public YeepayDevice(String name) {
		deviceName = name;
	}

	@Override
	public void setParam(DeviceParam param, String value) {
		deviceParams.putParam(param, value);
	}

	@Override
	public void setParams(Map<DeviceParam, String> params) {
		deviceParams.putParams(params);
	}

	@Override
	public String getParam(DeviceParam param) {
		return deviceParams.getParam(param);
	}

	@Override
	public Map<DeviceParam, String> getParams(List<DeviceParam> params) {
		return deviceParams.getParams(params);
	}

	@Override
	public boolean addKeyData(byte[] keyData) {
		// Returns true only when the Controller reports NOERROR, and the same rule holds for the
		// other key methods below.
		BaseResult baseResult = Controller.getKeyValueByType(AidAction.ADD,
				keyData);
		return baseResult.resultCode.equals(ErrorCode2.NOERROR);
	}

	@Override
	public boolean addDataKey(byte[] key, byte[] data) {
		BaseResult baseResult = Controller.getKeyValue(DataKeyOp.ADD, data);
		return baseResult.resultCode.equals(ErrorCode2.NOERROR);
	}

	@Override
	public byte[] encrypt(byte[] data) {
		// Runs the whole array through the Controller in EBC crypto mode and returns the mac field
		// of the result.
		return Controller.calMac(CryptoMode.EBC, data,
				data.length).mac;
	}

	@Override
	public boolean clearKeys() {
		// Clearing sends a null payload.
		BaseResult baseResult = Controller.getKeyValueByType(AidAction.CLEAR,
				null);
		return baseResult.resultCode.equals(ErrorCode2.NOERROR);
	}

	@Override
	public boolean clearDataKey(byte[] key) {
		BaseResult baseResult = Controller.getKeyValue(DataKeyOp.CLEAR, null);
		return baseResult.resultCode.equals(ErrorCode2.NOERROR);
	}

	@Override
	public void reset() {

	}

	@Override
	public void close() {
		// Disconnects first and then destroys the Controller.
		Controller.disconnectPos();
		Controller.destroy();
	}

	@Override
	public Date getDeviceDate() {
		// The status title is parsed as yyyyMMddHHmmss, so it needs 14 digits. An unparsable title
		// has its stack trace printed and returns null.
		TitleResult titleResult = Controller.readStatus();
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			return dateFormat.parse(titleResult.title);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getDeviceSn() {
		return Controller.readPosInfoFull().serialNo;
	}

	@Override
	public int nextFlowNo() {
		// Adds one to the stored flow number and writes it back. Reaching 999999 wraps to 0, so a
		// stored 41 gives 42 and a stored 999998 gives 0. A missing or non-numeric value leaves
		// the store unchanged and returns 0.
		DeviceParam param = DeviceParam.DeviceParamFlowNo;
		String sflowno = deviceParams.getParam(param);
		int flowno = 0;
		try {
			flowno = Integer.parseInt(sflowno);
			flowno++;
			if (flowno == 999999) {
				flowno = 0;
			}
			deviceParams.putParam(param, String.valueOf(flowno));
		} catch (Exception e) {
		}
		return flowno;
	}

	@Override
	public DataStore getDataStore() {
		return null;
	}

	@Override
	public CardReader getCardReader() {
		// Each call creates a new reader, so readParam and transType set on an earlier reader do
		// not carry over.
		return new YeepayCardReader();
	}

	@Override
	public Printer getPrinter() {
		return null;
	}

	@Override
	public CodeScanner getScanner() {
		return null;
	}

	@Override
	public boolean isMposDevice() {
		// A BLE connection never counts; otherwise the name must start with "MP". isMposDevice and
		// supportsQr use the same rule.
		if (Controller.getConnectType() == ConnectType.BLE) {
			return false;
		}
		return this.deviceName.startsWith("MP");
	}

	@Override
	public boolean supportsQr() {
		if (Controller.getConnectType() == ConnectType.BLE) {
			return false;
		}
		return this.deviceName.startsWith("MP");
	}

	@Override
	public boolean supportsNfc() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return Controller.isConnected();
	}

	@Override
	public byte[] deriveKey(byte[] keyData) {
		// The first 16 bytes of keyData are split into two 8-byte halves for a double-length key,
		// so shorter input throws. The token is returned on NOERROR, otherwise null.
		byte[] keyLeft = new byte[8];
		byte[] keyRight = new byte[8];
		byte[] checkValue = new byte[4];
		System.arraycopy(keyData, 0, keyLeft, 0, 8);
		System.arraycopy(keyData, 8, keyRight, 0, 8);
		TokenResult res = Controller.loadPinKey(KeyType.KEK_FIXED,
				KeyIndex.INDEX0, KeyLength.DOUBLE, keyLeft, keyRight, checkValue);
		if (res.resultCode.equals(ErrorCode2.NOERROR)) {
			return res.token;
		}
		return null;
	}

	@Override
	public boolean verifyKey(byte[] keydata, byte[] checksum) {
		// Uses the same 8+8 split as deriveKey. The key is verified only if the result is NOERROR
		// and its accepted flag is set.
		byte[] keyLeft = new byte[8];
		byte[] keyRight = new byte[8];
		System.arraycopy(keydata, 0, keyLeft, 0, 8);
		System.arraycopy(keydata, 8, keyRight, 0, 8);

		TokenResult res = Controller.loadMainKey(KeyType.KEK_FIXED,
				KeyIndex.INDEX0, KeyLength.DOUBLE, keyLeft, keyRight, checksum);
		if (res.resultCode.equals(ErrorCode2.NOERROR) && res.accepted) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] calcMac(MacKeyType flag, byte[] data, byte[] wKey) {
		// Returns the bytes of the Controller's MAC computed over data with the working key wKey.
		return Controller.calMacData(data, wKey).bytes;
	}

	@Override
	public void setDeviceDate(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		// The date is sent as yyyyMMddHHmmss with 5000 as the timeout argument, and a failure is
		// only logged.
		BaseResult rst = Controller.setDateTime(fmt.format(date), 5000);
		if (!rst.resultCode.equals(ErrorCode2.NOERROR)) {
			Log.w(logTag, "setDeviceDate =" + rst.resultCode.name());
		}
	}

	@Override
	public byte[] sendKeyCommand(byte[] commandType, byte[] sendData) {
		// Builds a command with this fixed code and appends commandType followed by sendData. On
		// NOERROR it returns the first 8 bytes of the reply, otherwise null.
		SdkCommand cmd = new SdkCommand(6693);
		cmd.append(commandType);
		cmd.append(sendData);
		HexStream rcvStrem = MessageComm.sendAndReceive(cmd);
		if (rcvStrem.getResult() == ErrorCode2.NOERROR) {
			return rcvStrem.readBytes(8);
		}
		return null;
	}
}
