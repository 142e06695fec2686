/*
 * Wraps a Bluetooth card-reading terminal behind one shared object that scans for devices,
 * connects, runs card reads and reports each outcome to a SwiperListener. Scanning goes through
 * the platform adapter and a broadcast receiver that collects found devices. connect and startPos
 * hand their arguments to a ReflectiveTaskRunner built around the inner PosCallback, which talks
 * to the terminal through Controller. Results reach the listener by posting to a Handler on the
 * main looper, so a listener must be set before any scan or transaction. A successful connection
 * fills terminalInfo and statusInfo, which getDeviceInfo then reads.
 */
package com.mf.mpos.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.PosConstants;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CardReadResult;
import com.mf.mpos.pub.result.KeySetResult;
import com.mf.mpos.pub.result.NameValueResult;
import com.mf.mpos.pub.result.SystemInfoResult;
import com.mf.mpos.util.ByteUtils3;
import com.mf.mpos.bluetooth2.ReflectiveTaskRunner;

import java.util.ArrayList;
import java.util.List;

public class BluetoothSwiper {
	private final static String TAG = "SwiperController";
	/**
	 * Single shared instance, created lazily by getInstance and not guarded by any lock.
	 */
	private static BluetoothSwiper instance;

	private final BluetoothAdapter adapter;

	private Context context;
    private Handler handler = null;
    protected NameValueResult terminalInfo = null;
    protected SystemInfoResult statusInfo = null;
	private SwiperListener listener;
	/**
	 * Devices found during discovery, one entry per hardware address; this same list object is
	 * passed to onDevicesFound.
	 */
	List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private final ReflectiveTaskRunner posDriver;
	/**
	 * Only the first call builds the instance, from the application context of its argument; later
	 * calls return that instance and ignore their context.
	 */
	public static BluetoothSwiper getInstance(Context activity) {
		if (instance == null) {
			Controller.setEnabled(true);
			instance = new BluetoothSwiper(activity.getApplicationContext());
		}
		return instance;
	}

	private void log(String log){
		Log.v(TAG, log);
	}
    private DeviceFoundReceiver receiver;
	/**
	 * Turns Bluetooth on if it is off and binds the handler to the main looper so listener
	 * callbacks run there. It then starts listening for discovery broadcasts and initialises
	 * Controller for a Bluetooth link.
	 */
	public BluetoothSwiper(Context context) {
		adapter = BluetoothAdapter.getDefaultAdapter();
		if(!adapter.isEnabled()){
			adapter.enable();
		}
		this.context = context;
		this.handler = new Handler(this.context.getMainLooper());
		registerReceiver();
		this.posDriver = new ReflectiveTaskRunner(new PosCallback(), context);
		Controller.init(context, PosConstants.ConnectType.BLUETOOTH, 18);
	}

	/**
	 * Failures while registering are printed and swallowed, leaving receiver set but possibly not
	 * registered.
	 */
	private void registerReceiver() {
		try {
			receiver = new DeviceFoundReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.bluetooth.device.action.FOUND");
			filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
			context.getApplicationContext().registerReceiver(receiver, filter);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterReceiver() {
		try {
			context.unregisterReceiver(receiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also installs a Controller plug listener whose unplug callback calls onDisconnected
	 * directly, not through the handler.
	 */
	public void setListener(SwiperListener listener) {
		this.listener = listener;
		Controller.pluginListener = new Controller.PluginListener() {
			@Override
            public void onPlugout(String pairInfo) {
				Log.i(TAG, "listener device_Plugout " + pairInfo);
				BluetoothSwiper.this.listener.onDisconnected();
            }

			@Override
            public void onPlugin(String pairInfo) {
            	
            }
        };
	}

	/**
	 * Drops any current terminal link, then restarts discovery; cancelling first lets a scan that
	 * is already running begin again. onSearchDone fires after time seconds (12 becomes a 12000 ms
	 * delay) whether or not discovery has finished, and discovery itself is not stopped here.
	 */
	public void searchDevices(int time) {
		Controller.disconnectPos();
		log("Searching for devices.");
		adapter.cancelDiscovery();
		adapter.startDiscovery();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onSearchDone();
			}
		}, time * 1000);
	}

	public void stopDiscovery() {
		BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		defaultAdapter.cancelDiscovery();
	}

	/**
	 * Discovery is cancelled before connecting. The device then goes to the runner, and the
	 * callback connectDevice reports onConnected or onFailed.
	 */
	public void connect(BluetoothDevice device) {
		stopDiscovery();
		posDriver.submit(device);
	}

	/**
	 * Valid only after a successful connectDevice, since statusInfo and terminalInfo stay null
	 * until then. length is the state times 25 in decimal, so state 4 gives "100".
	 */
	public SupportedVersions getDeviceInfo() {
		SupportedVersions supportedVersions = new SupportedVersions();
		supportedVersions.length = Integer.toString(statusInfo.state * 25);
		supportedVersions.name = terminalInfo.name;
		supportedVersions.value = terminalInfo.value;
		supportedVersions.token = statusInfo.token;
		return supportedVersions;
	}

	public int initTerminal(String tag, String result, String DefaultTmkIndex) {
		return 0;
	}

	public int selectApp(String s) {
		return 0;
	}

	/**
	 * Returns 0 at once; the read runs through the runner and its outcome reaches the listener
	 * later.
	 */
	public int startPos(String s, String s1, long amount, PosConstants.CardFunction cardFunction, int timeout) {
		posDriver.submit(s, s1, amount, cardFunction, timeout);
		return 0;
	}

	public void close() {
		Controller.cancelComm();
	}

	public void onResponse(boolean b, String command, final byte[] content) {

	}

	public String getSerialNumber() {
		return Controller.getDefaultName();
	}

	public void onStatus(int i, int i1, String s) {

	}

	private class DeviceFoundReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception while handling a broadcast is dropped, so the receiver never throws
			// back to the system.
			try {
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device != null) {
						log("Find Bluetooth device " + device.getName() + " " + device.getAddress());
						int i = 0;
						// Linear search by address. On a match the entry is replaced with the
						// newer device object; otherwise i ends equal to size and the device is
						// appended.
						for (; i < devices.size(); i++) {
							if (devices.get(i).getAddress().equals(device.getAddress())) {
								devices.set(i, device);
								break;
							}
						}
						if (i >= devices.size()) {// 没找到
							devices.add(device);
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onDevicesFound(devices);
							}
						});
					}

				} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {

				}

			} catch (Exception e) {
				// ignored
			}
		}

	}

    /**
     * Holds the blocking terminal operations; each one posts its result to the handler instead of
     * returning it to the caller.
     */
    private class PosCallback {
        /**
         * Reads device and status info only when the connection succeeds and before posting
         * onConnected, so getDeviceInfo can rely on them afterward.
         */
        public void connectDevice(final BluetoothDevice device) {
            if (Controller.connectPos(device.getAddress()).success) {
                terminalInfo = Controller.readDeviceInfo();
                statusInfo = Controller.readPosInfoDetail();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnected();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed();
                    }
                });
            }
        }

        /**
         * Builds a hex string frame from a successful read and stores the computed MAC into the
         * result; a failed read gives an empty string. Each length written is counted in bytes,
         * that is, hex characters divided by two.
         */
        public String packResponse(CardReadResult result, String tag) {
            StringBuilder builder = new StringBuilder();
            if (result.isSuccess()) {
                // Uses the result's fallbackKey when present, else this fixed value.
                String keyCheck = result.fallbackKey != null ? result.fallbackKey : "A41A9E21909EA04C82C8D8FEFF000015";
                if (result.type == 1) {
                    String track2 = result.track2;
                    if (result.track2Tail != null) {
                        track2 += result.track2Tail;
                    }
                    int flag = result.flags > 0 ? 0x18 : 0x00;
                    // The length byte leaves out the first 24 bytes of track 2, so 80 hex
                    // characters give (80 - 48) / 2 = 16, written as "10".
                    int len = (track2.length() - 24 * 2) / 2;
                    builder.append(String.format("%02X", 0x00));
                    builder.append(String.format("%02X", flag));// flag
                    builder.append(String.format("%02X", len));
                    builder.append(String.format("%02X", 0x04));
                    builder.append(String.format("%02X", result.cardData.length() / 2));
                    // Counts pan characters, which equals the byte length of the hex-encoded pan
                    // appended below when every pan character encodes to one byte.
                    builder.append(String.format("%02X", result.pan.length()));
                    builder.append(track2);
                    builder.append(result.separator);
                    builder.append(result.cardData);
                    builder.append(ByteUtils3.toHex(result.pan.getBytes()));
                    builder.append("0C");
                    builder.append(keyCheck);
                    builder.append(result.separator);
                    builder.append(ByteUtils3.toHex(result.track3.getBytes()));
                    // The MAC input is track 2, keyCheck and card data with separators between
                    // them, followed by the hex of the prompt tag; its bytes go to
                    // Controller.calMac in X99 mode.
                    String macdata = track2 + result.separator + keyCheck + result.separator + result.cardData + ByteUtils3.toHex(tag.getBytes());
                    Log.w(TAG, "ResulttoString: macdata length:" + macdata.length());
                    byte[] data = ByteUtils3.hexToBytes(macdata, macdata.length(), 0);
                    KeySetResult macResult = Controller.calMac(PosConstants.CryptoMode.ENCRYPTION_MAC_X99, data, data.length);
                    result.macValue = new String(macResult.sessionKey);
                    result.macKeyCheck = new String(macResult.macKey);
                    builder.append(result.macValue);
                    builder.append(result.macKeyCheck);
                    // The prefix goes in last so it can count the whole body; 200 hex characters
                    // give "FB000064".
                    builder.insert(0, String.format("FB00%04X", builder.toString().length() / 2));
                } else {
                    // Non-type-1 frame: the header length takes two bytes and the card data and
                    // extra field lengths one byte each, followed by the fields in that order.
                    builder.append(String.format("%04X", result.header.length() / 2));
                    builder.append(String.format("%02X", 0x04));
                    builder.append(String.format("%02X", 0x04));
                    builder.append(String.format("%02X", result.cardData.length() / 2));// cardData
                    builder.append(String.format("%02X", result.extraField.length() / 2));// 额外的长度
                    builder.append(result.header);
                    builder.append(result.separator);
                    builder.append(result.cardData);
                    builder.append(result.extraField);
                    builder.append(result.separator);
                    builder.append("30" + ByteUtils3.toHex(result.tag.getBytes()));
                    builder.append("0C");
                    builder.append(keyCheck);
                    builder.append(result.separator);
                    builder.append(ByteUtils3.toHex(result.track3.getBytes()));

                    String macdata = result.header + result.separator + keyCheck + result.separator + result.cardData + ByteUtils3.toHex(tag.getBytes());
                    Log.w(TAG, "ResulttoString: macdata length:" + macdata.length());
                    byte[] data = ByteUtils3.hexToBytes(macdata, macdata.length(), 0);
                    KeySetResult macResult = Controller.calMac(PosConstants.CryptoMode.ENCRYPTION_MAC_X99, data, data.length);
                    result.macValue = new String(macResult.sessionKey);
                    result.macKeyCheck = new String(macResult.macKey);
                    builder.append(result.macValue);
                    builder.append(result.macKeyCheck);
                    // Type 2 gets an FA prefix and any other type a DA prefix, each followed by
                    // the body length in bytes.
                    if (result.type == 2) {
                        builder.insert(0, String.format("FA00%04X", builder.toString().length() / 2));
                    } else {
                        builder.insert(0, String.format("DA00%04X", builder.toString().length() / 2));
                    }
                }
            }
            return builder.toString();
        }

        /**
         * Blocks on Controller.doTransaction, packs the reply and builds encSn from the pan only
         * on success. Everything the listener needs is captured before posting.
         */
        public int startPos(String tag, String messages, final long amount, final PosConstants.CardFunction cardFunction, int timeout) {
            ReadCardParam param = new ReadCardParam();
            param.setAmount(amount);
            param.setFunction(cardFunction);
            // The timeout must fit in a byte, since the cast keeps only the low eight bits.
            param.setTimeout((byte) timeout);
            param.setPrompt(tag);
            param.setMessage(messages);
            param.setKeyType((byte) 0x0C);

            final CardReadResult result = Controller.doTransaction(param);
            final String data = packResponse(result, tag);
            String encSn = null;
            if (result.isSuccess()) {
                encSn = Controller.buildPrintString(result.pan);
            }
            final String encSnFinal = encSn;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A lost link reports onDisconnected. Otherwise type 0 is treated as a cancel
                    // and any other type as an error with code -1.
                    if (result.isSuccess()) {
                        Log.w(TAG, "startPOS: encSN:" + encSnFinal);
                        listener.onCardData(result.pan, encSnFinal, data);
                    } else {
                        if (result.resultCode == PosConstants.ErrorCode2.CONNDISCONNECT) {
                            listener.onDisconnected();
                        } else {
                            if (result.type == 0) {
                                listener.onCancel();
                            } else {
                                listener.onError(-1, result.getErrorMessage());
                            }
                        }
                    }
                }
            });
            return 0;
        }

        /**
         * Runs a sale read with fixed settings: zero amount, key index 0 and a 60 second timeout.
         * Only the pan is passed on.
         */
        public void sale() {
            ReadCardParam param = new ReadCardParam();
            param.setFunction(PosConstants.CardFunction.FUNC_SALE);
            param.setTimeout((byte) 60);
            param.setAmount(0L);
            param.setKeyIndex((byte) 0);
            param.setMessage("111111");

            final CardReadResult result = Controller.doTransaction(param);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result.isSuccess()) {
                        listener.onCardRead(result.pan);
                    } else {
                        if (result.type == 0) {
                            listener.onCancel();
                        } else {
                            listener.onError(-1, result.getErrorMessage());
                        }
                    }
                }
            });
        }
    }

	/**
	 * Disconnects first, then destroys the Controller state set up by the constructor's init call.
	 */
	public void reset() {
		Controller.disconnectPos();
		Controller.destroy();
	}

	/**
	 * Cancels work in the runner, unlike close, which cancels communication through Controller.
	 */
	public void stopTransaction() {
		this.posDriver.cancel();
	}
}
