/*
 * Opens the link to the terminal and hands the caller a session. Each connect initialises the
 * Controller for one transport, either classic Bluetooth by address or BLE, then connects. On
 * success it replaces the stored session with a new YeepayDevice and calls onConnected; on failure
 * it calls onError. The listener is kept in a field so that the plug-out hook installed by the
 * constructor can report onClosed to it. runDemo builds a driver with a listener carrying a card
 * callback that logs which card fields are present, plus helpers that read and write a fixed set
 * of parameters. getSession returns the session from the latest successful connect, or null before
 * one.
 */
package com.mf.mpos.yeepay;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.PosConstants.ConnectType;
import com.mf.mpos.util.ByteUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mpos.CardInfo;
import mpos.CardReaderListener;
import mpos.ConnectListener;
import mpos.DeviceDriver;
import mpos.DeviceParam;
import mpos.DeviceSession;

public class YeepayDriver implements DeviceDriver {

	/**
	 * Application context handed to Controller.init on each connect.
	 */
	private Context context;

	/**
	 * Stays null until a connect succeeds, and is replaced on each later success.
	 */
	private DeviceSession device = null;

	private static String logTag = "MposDrivermf";

	/**
	 * Set by each connect before its attempt; the plug-out hook reads this field, so it expects a
	 * connect call to have set it first.
	 */
	private ConnectListener listener;

	private Handler handler = null;

	public YeepayDriver(Context context) {
		super();
		this.context = context;
		this.isReady();
		// Assigns the Controller's static plug listener, so plug-out events go to whichever driver
		// was built last. Plug-in events are ignored.
		Controller.pluginListener = new Controller.PluginListener() {
			@Override
			public void onPlugout(String deviceId) {
				YeepayDriver.this.listener.onClosed();
			}
			@Override
			public void onPlugin(String deviceId) {}
		};
	}

	public static void runDemo(Context context) {
		new YeepayDriver(context).connect("00:00:5E:00:53:01",
				new ConnectListener() {
					@Override
					public void onConnected(DeviceSession session) {
					}

					// Every callback is empty except onSuccess.
					CardReaderListener cardListener = new CardReaderListener() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onFail() {
						}

						@Override
						public void onFound(CardInfo cardInfo) {
						}

						@Override
						public void onProgress() {
						}

						@Override
						public void onReady(CardInfo cardInfo) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(CardInfo cardInfo) {

							// Logs only whether the account, tracks, tag 55, expiry and TC are
							// present. AID, ATC, TVR and TSI are logged as hex, and app name,
							// label and sequence number as text.
							Log.v(logTag, "readCardSuccess");
							Log.v(logTag, "isICCard:" + cardInfo.isICCard());
							Log.v(logTag, "getAccount present:" + (cardInfo.getAccount() != null));
							Log.v(
									logTag,
									"getIcTag55Data present:"
											+ (cardInfo
													.getIcTag55Data() != null));
							Log.v(logTag, "getTrack1Data present:"
									+ (cardInfo
											.getTrack1Data() != null));
							Log.v(logTag, "getTrack2Data present:"
									+ (cardInfo
											.getTrack2Data() != null));
							Log.v(logTag, "getTrack3Data present:"
									+ (cardInfo
											.getTrack3Data() != null));

							Log.v(logTag, "getIcAID:"
									+ ByteUtils3.toHex(cardInfo.getIcAID()));
							Log.v(logTag, "getIcAPPNM:" + cardInfo.getIcAPPNM());
							Log.v(logTag, "getAccount present:" + (cardInfo.getAccount() != null));
							Log.v(logTag, "getIcAID:"
									+ ByteUtils3.toHex(cardInfo.getIcAID()));
							Log.v(logTag,
									"getIcAPPLAB:" + cardInfo.getIcAPPLAB());
							Log.v(logTag, "getIcAPPNM:" + cardInfo.getIcAPPNM());
							Log.v(logTag,
									"getIcATC:"
											+ ByteUtils3.toHex(cardInfo
													.getIcATC()));
							Log.v(logTag, "getIcCardExpDate present:"
									+ (cardInfo.getIcCardExpDate() != null));
							Log.v(logTag, "getIcCardSeqNumber:"
									+ cardInfo.getIcCardSeqNumber());
							Log.v(logTag,
									"getIcTVR:"
											+ ByteUtils3.toHex(cardInfo
													.getIcTVR()));
							Log.v(logTag,
									"getIcTSI:"
											+ ByteUtils3.toHex(cardInfo
													.getIcTSI()));
							Log.v(logTag,
									"getIcTC present:"
											+ (cardInfo
													.getIcTC() != null));

						}

						@Override
						public void onTimeout() {
						}

					};

					// Fetches all listed parameters from the session in one getParams call, then
					// logs each returned key and value.
					Map<DeviceParam, String> readParams(DeviceSession session) {
						List<DeviceParam> paramNames = new ArrayList<DeviceParam>();
						paramNames.add(DeviceParam.DeviceParamTrmnlNo);
						paramNames.add(DeviceParam.DeviceParamMerchNo);
						paramNames.add(DeviceParam.DeviceParamBatchNo);
						paramNames.add(DeviceParam.DeviceParamFlowNo);
						paramNames.add(DeviceParam.DeviceParamSignFlag);
						paramNames.add(DeviceParam.DeviceParamSettleFlag);
						paramNames
								.add(DeviceParam.DeviceParamParamterVersion);
						paramNames.add(DeviceParam.DeviceParamParamterTaskId);
						paramNames.add(DeviceParam.DeviceParamSoftVersion);
						paramNames.add(DeviceParam.DeviceParamSoftTaskId);
						paramNames.add(DeviceParam.DeviceParamMerchNm);
						paramNames
								.add(DeviceParam.DeviceParamDebitTotalAmount);
						paramNames.add(DeviceParam.DeviceParamDebitTotalCount);
						paramNames
								.add(DeviceParam.DeviceParamCreditTotalAmount);
						paramNames.add(DeviceParam.DeviceParamCreditTotalCount);
						paramNames.add(DeviceParam.DeviceParamSignedDate);
						paramNames
								.add(DeviceParam.DeviceParamLastOrderPrintStatus);
						paramNames.add(DeviceParam.DeviceParamMerchCode);
						paramNames.add(DeviceParam.DeviceParamUpadteUrl);
						paramNames.add(DeviceParam.DeviceParamUnconfirmRecord);
						paramNames.add(DeviceParam.DeviceParamTmsFlag);
						paramNames.add(DeviceParam.DeviceParamPosYear);
						paramNames.add(DeviceParam.DeviceParamPosDate);
						paramNames.add(DeviceParam.DeviceParamPosSN);
						/* 读取参数 */
						Map<DeviceParam, String> params = session
								.getParams(paramNames);

						for (Map.Entry<DeviceParam, String> param : params
								.entrySet()) {
							Log.d(logTag, param.getKey().name() + " : "
									+ param.getValue());
						}

						return params;
					}

					// Puts fixed sample values into the given map, including non-ASCII merchant
					// text, and stores them all through a single setParams call.
					void writeParams(DeviceSession session,
							Map<DeviceParam, String> params) {
						params.put(DeviceParam.DeviceParamTrmnlNo, "12345678");
						params.put(DeviceParam.DeviceParamMerchNo,
								"12345中文678");
						params.put(DeviceParam.DeviceParamBatchNo, "654321");
						params.put(DeviceParam.DeviceParamFlowNo, "1234567");
						params.put(DeviceParam.DeviceParamSignFlag, "1");
						params.put(DeviceParam.DeviceParamSettleFlag, "2");
						params.put(DeviceParam.DeviceParamParamterVersion,
								"ParamterVersion");
						params.put(DeviceParam.DeviceParamParamterTaskId,
								"6666");
						params.put(DeviceParam.DeviceParamSoftVersion, "111");
						params.put(DeviceParam.DeviceParamSoftTaskId, "2222");
						params.put(DeviceParam.DeviceParamMerchNm,
								"60的方式的发送到发送到发送到分手费");
						params.put(DeviceParam.DeviceParamDebitTotalAmount,
								"11111");
						params.put(DeviceParam.DeviceParamDebitTotalCount,
								"22222");
						params.put(DeviceParam.DeviceParamCreditTotalAmount,
								"33333");
						params.put(DeviceParam.DeviceParamCreditTotalCount,
								"44444");
						params.put(DeviceParam.DeviceParamSignedDate,
								"20150302012014");
						params.put(DeviceParam.DeviceParamLastOrderPrintStatus,
								"3");
						params.put(DeviceParam.DeviceParamMerchCode,
								"01234567890");
						params.put(DeviceParam.DeviceParamUpadteUrl,
								"DeviceParamUpadteUrl");
						params.put(DeviceParam.DeviceParamUnconfirmRecord,
								"55555");
						params.put(DeviceParam.DeviceParamTmsFlag, "4");
						params.put(DeviceParam.DeviceParamPosYear, "2015");
						params.put(DeviceParam.DeviceParamPosDate,
								"20151126093121");
						params.put(DeviceParam.DeviceParamPosSN,
								"DeviceParamPosSN");

						session.setParams(params);
					}

					@Override
					public void onClosed() {
						// Reached through the constructor's plug-out hook, which forwards onClosed
						// to the stored listener.
						Log.v(logTag, "MposDeviceEventListener closed");
					}

					@Override
					public void onError(String errorInfo) {

					}

				});
	}

	@Override
	public void connect(String address, ConnectListener listener) {
		// Re-initialises the Controller for classic Bluetooth on every call, before trying to
		// connect.
		Controller.init(context, ConnectType.BLUETOOTH, 0);
		this.listener = listener;
		// Only on success is the earlier session reset and replaced; after a failure getSession
		// still returns the old one.
		if (Controller.connectPos(address).connected) {
			if (this.device != null) {
				this.device.reset();
			}
			// The remote device's Bluetooth name becomes the session's device name, which decides
			// its MPOS and QR answers.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice d = adapter.getRemoteDevice(address);
			this.device = new YeepayDevice(d.getName());
			listener.onConnected(this.device);
		} else {
			listener.onError("Connection failed");
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void connect(ConnectListener listener) {
		// The BLE variant connects with an empty address and builds the session with an empty
		// name, so the session reports neither MPOS nor QR support.
		Controller.init(context, ConnectType.BLE, 0);
		this.listener = listener;
		if (Controller.connectPos("").connected) {
			if (this.device != null) {
				this.device.reset();
			}
			this.device = new YeepayDevice("");
			listener.onConnected(this.device);
		} else {
			listener.onError("Connection failed");
		}
	}

	@Override
	public DeviceSession getSession() {
		return device;
	}

	@Override
	public boolean isReady() {
		return true;
	}

}
