/*
 * Drives a card terminal over a USB serial link by framing commands and matching the device's
 * replies. openDevice, openDeviceById or open must succeed first, because they set commInterface
 * and commChannel, which every command path uses. Blocking commands go through sendCommand: it
 * registers a one-shot listener on commChannel, sends a frame from buildPacket, and waits on a
 * latch until the reply is stored in pendingResponses under a key made from the mode byte. Card
 * search, scanning and PIN entry go through startReceive instead, which hands the frame to a
 * ReceiveThread and delivers results to a FrameListener on the main looper. close drops the
 * channel, its listeners and any pending replies.
 */
package com.dorvovan.external.device;

import device.protocol.FrameListener;
import device.protocol.ExtendedFrame;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.external.comm.HeaderFrameComm;
import com.dorvovan.external.comm.SequencedHandler;
import com.dorvovan.external.utils.UsbSerialComm;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * MPOS 设备
 */
public class MposDevice implements Device {

	/**
	 * Built with the private constructor, so context stays null until openDevice sets it;
	 * openDeviceById uses that field.
	 */
	private static MposDevice instance = new MposDevice();

	/**
	 * Pre-incremented by buildPacket for every frame, so the first frame carries 1; as a byte it
	 * wraps from 127 to -128.
	 */
	private byte sequence = 0;
	private Context context;
	/**
	 * Package-visible so ReceiveThread can reach the port and channel; both are null before a
	 * successful open and after close, which is what isClosed checks.
	 */
	CommPort commInterface;
	HeaderFrameComm commChannel;
	/**
	 * Keyed by ByteUtils2.b(mode) only, so two commands with the same mode byte share one slot.
	 */
	private Map<String, ExtendedFrame> pendingResponses = new HashMap<String, ExtendedFrame>();
	/**
	 * Set by stopSearch and reset by searchCard and startScan; only searchCard's wrapper reads it.
	 */
	private boolean searchStopped = false;
	/**
	 * openDevice creates a connection only while this is null; a failed open or close resets it.
	 */
	private CommPort activeComm = null;
	/**
	 * Default USB ids for openDevice, replaced by setCommTimeouts.
	 */
	private int productId = 0x3101;
	private int vendorId = 0x294A;

	private MposDevice() {

	}

	public MposDevice(Context ctx) {
		this.context = ctx;
	}
	
	public static MposDevice getInstance() {
		return instance;
	}

	/**
	 * 通用通讯传输
	 * 
	 * @param code
	 *            The command code
	 * @param mode
	 *            The command mode
	 * @param data
	 *            The command data
	 * @param resp
	 *            The buffer for the resp data
	 * @param timeout
	 *            The wait timeout ms
	 * @return >= 0 The resp data length = -1 Send error = -3 Timeout
	 */
	private int sendCommand(final byte code, final byte mode, final byte[] data, byte[] resp, int timeout) {
		final String respKey = ByteUtils2.b(mode);
		final CountDownLatch latch = new CountDownLatch(1);
		// Status 1 frames are ACKs and status 0 frames carry the reply data.
		SequencedHandler callback = new SequencedHandler(commInterface) {
			@Override
			public void onMessage(ExtendedFrame msg) {
				if (msg.status == 1) {
					Logger2.a("ACK 响应码 = {}", new String(new byte[]{msg.code, msg.mode}));
					// An ACK other than code/mode 48/48 ends the wait without storing a frame, so
					// unless a reply for this mode is already stored, the call then returns -3.
					if (msg.code != 48 || msg.mode != 48)
						latch.countDown();
					// For code 0x1D mode 0x08 (stopSearch) any ACK, including 48/48, releases the
					// wait.
					if (code == 29 && mode == 8)
						latch.countDown();
				} else if (msg.status == 0) {
					// The reply is stored before the latch is released so the waiting thread finds
					// it when await returns.
					storeResponse(respKey, msg);
					latch.countDown();
				}
			}
		};

		// The listener is added before sending so a reply that arrives quickly is not missed.
		commChannel.addListener(callback);

		int ret = callback.send(buildPacket(code, mode, data));
		// On a send failure the listener is removed at once so it does not stay on the channel.
		if (ret < 0) {
			Logger2.a("sendData err = {}", ret);
			commChannel.removeListener(callback);
			return -1;
		}

		boolean success = false;
		try {
			// await returns false on timeout; an interrupt also leaves success false and is
			// reported as -3.
			success = latch.await(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		commChannel.removeListener(callback);

		// Taking the reply also empties its slot, even when the wait timed out.
		ExtendedFrame frame = takeResponse(respKey);
		if (!success || frame == null) {
			Logger2.a("time out");
			return -3;
		}

		// A reply with no data, or a null resp buffer, counts as success with length 0.
		if (frame.data == null || resp == null) {
			return 0;
		}

		// The reply is cut to the buffer size, e.g. a 300-byte reply into a 256-byte buffer
		// returns 256.
		int copyLen = Math.min(frame.data.length, resp.length);
		System.arraycopy(frame.data, 0, resp, 0, copyLen);

		return copyLen;
	}

	/**
	 * 通用异步接收
	 * 
	 * @param packet
	 *            The packet to start
	 * @param timeout
	 *            The wait timeout ms
	 * @param listener
	 *            The listener when receiving async data
	 * @return = -2 The listener param NULL = 0 Action success!
	 */
	private int startReceive(ExtendedFrame packet, final int timeout, final FrameListener listener) {
		// Nothing is sent when the listener is null.
		if (listener == null) {
			return -2;
		}

		// Results reach the listener on the main thread; msg.what is the result code (0 data, -1
		// send failure, -3 timeout) and msg.obj the reply bytes.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Logger2.b("msg.what {}", msg.what);
				listener.onData(msg.what, (byte[]) msg.obj);
			}
		};
		
		// Returns 0 right away; the outcome arrives later through the listener.
		ReceiveThread itsThread = new ReceiveThread(this, "mpos receive thread", handler, packet, timeout);
		itsThread.start();
		
		return 0;
	}

	/**
	 * Request frames use header 4, etx 3 and status 0; replies are told apart by their status.
	 */
	private ExtendedFrame buildPacket(byte code, byte mode, byte data[]) {
		ExtendedFrame frame = new ExtendedFrame();
		frame.header = 4;
		frame.etx = 3;
		frame.code = code;
		frame.mode = mode;
		frame.status = 0;
		frame.flags = ++sequence;
		frame.data = data;
		return frame;
	}
	
	/**
	 * Returns null when nothing is stored; otherwise the slot is set to null so the same reply is
	 * never returned twice.
	 */
	private ExtendedFrame takeResponse(String key) {
		ExtendedFrame pkt = null;
		if ((pkt = pendingResponses.get(key)) != null) {
			pendingResponses.put(key, null);
		}

		return pkt;
	}

	private void storeResponse(String key, ExtendedFrame resp) {
		pendingResponses.put(key, resp);
	}

	/**
	 * 设置USB设备通讯参数（必须在openDevice之前）
	 *
	 * @param vendorId 厂商ID
	 * @param productId 品牌ID
	 */
	public void setCommTimeouts(int vendorId, int productId) {
		// Stores the USB vendor and product ids that openDevice uses when it creates a new
		// connection.
		this.productId = productId;
		this.vendorId = vendorId;
	}

	/**
	 * 打开设备
	 *
	 * @return = 0 Operation success = -1 Connection error
	 */
	public int openDevice(Context context) {
		this.context = context;
		// When a connection already exists it returns 0 without reopening; only the context field
		// is updated.
		if (activeComm == null) {
			activeComm = UsbSerialComm.createConnection(context, vendorId, productId);
			if (activeComm == null)
				return -1;
			
			int ret = open(activeComm);
			// Clearing activeComm after a failed open lets the next call try again.
			if (ret != 0)
				activeComm = null;
			return ret;
		}

		return 0;
	}

	public int openDeviceById(int vendorId, int productId) {
		// Always replaces the current connection, using the stored context; the ids passed here
		// are not kept.
		activeComm = null;
		activeComm = UsbSerialComm.createConnection(context, vendorId, productId);
		if (activeComm == null)
			return -1;
		int ret = open(activeComm);
		if (ret != 0)
			activeComm = null;
        return ret;
	}

	/**
	 * 打开通讯
	 * 
	 * @return 0——成功 其他——失败
	 */
	@Override
	public int open(CommPort comm) {
		if (comm == null) {
			Logger2.a("commInterface null");
			return -2;
		}

		commInterface = comm;
		// The port is flushed before its state is checked, and a non-zero available() result is
		// returned as the error code.
		comm.flush();
		int ret = commInterface.available();
		if (ret != 0) {
			Logger2.a("commOpen err = {}", ret);
			return ret;
		}

		// Clearing pending replies keeps frames from an earlier session from answering new
		// commands.
		pendingResponses.clear();
		commChannel = new HeaderFrameComm(commInterface);

		// set the schedule timings
		commChannel.setScheduleTiming(5, 10);
		return ret;
	}
	
	/**
	 * 获取设备信息
	 * 
	 * @return 设备序列号
	 *         null  获取失败
	 */
	public String getDeviceInfo() {
		String sn;
		int ret;
		byte[] resp = new byte[256];
		Logger2.a("Enter getDeviceInfo");

		ret = sendCommand((byte) 0xF1, (byte) 0xD1, null, resp, 500);
		if (ret < 0) {
			return null;
		}

		// The serial number is the 11 bytes at indices 2 to 12, decoded with the default charset;
		// bytes past a short reply stay zero from the buffer.
		sn = new String(Arrays.copyOfRange(resp, 2, 13));
		Logger2.a("sn = {}", sn);
		return sn;
	}
	
	/**
	 * 主动寻卡
	 * 
	 * @param swipe 是否刷卡
	 * @param isContact 是否插卡
	 * @param isRf 是否射频
	 * @param timeout 超时时间（单位秒）
	 * @param listener 接收回调
	 * @return = 0 Action success!
	 * 			 =-2 Parameter error
	 */
	public int searchCard(boolean swipe, boolean isContact, boolean isRf, int timeout, final FrameListener listener) {
		int ret;
		byte[] data = new byte[7];
		Logger2.a("Enter searchCard");
		// Reset before anything else so an earlier stopSearch does not hide this search's results.
		searchStopped = false;

		if (listener == null) {
			return -2;
		}

		final FrameListener wrapped = new FrameListener() {

			@Override
			public void onData(int retCode, byte[] retData) {
				// After stopSearch, result frames whose first byte is 0 are dropped; timeouts,
				// errors and other frames still reach the caller.
				if (searchStopped && retCode == 0 && retData[0] == 0x00)
					return;
				listener.onData(retCode, retData);
			}
		};

		Map<Integer, String> textMap = new HashMap<Integer, String>();
		textMap.put(3, "请使用您的银行卡");
		lcdDisplay(textMap, timeout);

		// Bit 0 is swipe, bit 1 contact, bit 2 RF; swipe plus RF gives 0x05.
		byte mode = (byte) (swipe ? 0x1 : 0x0);
		mode |= (isContact ? 0x2 : 0x0);
		mode = (byte) (isRf ? mode | 0x4 : mode);
		data[0] = mode;
		// The timeout in seconds goes out as two big-endian bytes, e.g. 60 becomes 0x00 0x3C;
		// values above 65535 lose their high bits.
		data[1] = (byte) ((timeout >> 8) & 0xFF);
		data[2] = (byte) (timeout & 0xFF);
		data[3] = 0;
		data[4] = (byte) 0xFF;
		data[5] = 0;
		data[6] = 0;

		// The receive thread waits the same timeout converted to milliseconds.
		ret = startReceive(buildPacket((byte) 0xD1, (byte) 0xD1, data), timeout * 1000, wrapped);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
		}

		return ret;
	}

	/**
	 * 启动扫码
	 *
	 * @param timeout 超时时间（单位秒）
	 * @param listener 接收回调
	 * @return = 0  成功
	 *         = -2 参数错误
	 */
	public int startScan(int timeout, final FrameListener listener) {
		int ret;
		byte[] data = new byte[7];
		Logger2.a("Enter startScan");
		searchStopped = false;

		if (listener == null) {
			return -2;
		}

		final FrameListener wrapped = new FrameListener() {

			@Override
			public void onData(int retCode, byte[] retData) {
				// The do/while(false) block lets any unmatched case break out to the single -1
				// report below.
				do {
					// A non-zero retCode, such as -3 from a thread timeout, is reported to the
					// caller as -1.
					if (retCode != 0 || retData == null)
						break;
					byte ms = retData[0];
					if (ms == 0x00) {
						// 取消
						listener.onData(-6, null);
						return ;
					} else if (ms == 0x08) {
						// 成功
						if (retData.length < 27 + 2) {
							listener.onData(0, null);
						} else {
							listener.onData(0, Arrays.copyOfRange(retData, 27 + 2, retData.length));
						}
						return ;
					} else if (ms == 0x10) {
						// 超时
						listener.onData(-3, null);
						return ;
					}
				} while (false);
				// 错误
				listener.onData(-1, null);
			}
		};
		
		// The first byte is fixed at 0x08, where searchCard puts its reader bitmask.
		data[0] = (byte) 0x08;
		data[1] = (byte) ((timeout >> 8) & 0xFF);
		data[2] = (byte) (timeout & 0xFF);
		data[3] = 0;
		data[4] = (byte) 0xFF;
		data[5] = 0;
		data[6] = 0;
		
		ret = startReceive(buildPacket((byte) 0xD1, (byte) 0xD1, data), timeout * 1000, wrapped);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
		}
		
		return ret;
	}

	/**
	 * 停止寻卡
	 * 
	 * @param timeout 发送给设备的参数
	 *            
	 * @return = 0	成功
     *         =-1	失败			 
	 */
	public int stopSearchCard(byte timeout) {
		byte[] data = new byte[128];
		Logger2.a("Enter stopSearchCard");

		// The byte argument is sent as the only data byte; the call waits 300 ms.
		int ret = sendCommand((byte) 0xD1, (byte) 0xD2, new byte[] {timeout}, data, 300);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
			return -1;
		}

		return 0;
	}
	
	/**
	 * 输入密码
	 * @param keyIndex
	 * @param flag
	 * @param cardNo
	 * @param timeout
	 * @param listener
	 * @return 0 - Action success
	 * 		 	-2 - Parameter error
	 */
	public int inputPin(int keyIndex, int flag, String cardNo, int timeout, final FrameListener listener) {
		int ret, idx = 0;
		byte[] data = new byte[26];
		Logger2.a("Enter inputPin");

		if (cardNo == null || listener == null) {
			return -2;
		}

		final FrameListener wrapped = new FrameListener() {
			public void onData(int retCode, byte[] retData) {
				// Non-zero codes from the receive thread (-1 send failure, -3 timeout) are passed
				// on unchanged with no data.
				if (retCode != 0) {
					Logger2.a("retCode = {}", retCode);
					listener.onData(retCode, null);
					return;
				}

				byte type = retData[0];
				byte ret = 0;
				byte[] pinBlock = null;

				switch (type) {
				// 0xFF counts as success but carries no PIN block.
				case (byte) 0xFF:
					ret = 0;
					break;
				case 0x00:
					// Succeed
					ret = 0;
					// The PIN block is everything from index 3 onward.
					pinBlock = Arrays.copyOfRange(retData, 3, retData.length);
					break;
				case 0x01:
					// Input cancel
					ret = -6;
					break;
				case 0x02:
					// Input timeout
					ret = -3;
					break;
				case 0x04:
					// Parameter error
					ret = -2;
					break;
				default:
					// Unknown
					ret = -1;
					break;
				}

				listener.onData(ret, pinBlock);
			}
		};

		// The timeout is split into two big-endian bytes, as in searchCard.
		data[idx++] = (byte) (timeout / 256);
		data[idx++] = (byte) (timeout % 256);
		data[idx++] = (byte) 0x03;
		data[idx++] = (byte) (keyIndex);
		data[idx++] = (byte) (0x01);
		// The card number is copied from index 5; a number of up to 20 ASCII characters fits
		// before the flag byte at 25, and a longer one is overwritten by the flag or does not fit.
		System.arraycopy(cardNo.getBytes(), 0, data, idx, cardNo.length());
		data[25] = (byte) (flag);

		ret = startReceive(buildPacket((byte) 0xB1, (byte) 0xD2, data), timeout * 1000, wrapped);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
		}

		return ret;
	}

	public int powerOn(int slot, byte[] atrData) {
		byte[] data = new byte[6];
		byte[] atr = new byte[256];
		int ret;

		Logger2.b("Enter powerOn");

		// Only slots 0 to 4 are accepted.
		if (slot < 0x00 || slot > 0x04) {
			return -2;
		}

		// Besides the slot, only byte 5 is set (to 1); bytes 1 to 4 stay zero.
		data[0] = (byte) slot;
		data[5] = 0x01;
		ret = sendCommand((byte) 0xE1, (byte)0x03, data, atr, 5000);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
			return -1;
		}

		// The ATR is copied to the caller only when the reply is strictly shorter than atrData.
		if (atrData != null && ret < atrData.length) {
			System.arraycopy(Arrays.copyOf(atr, ret), 0, atrData, 0, ret);
		}

		Logger2.a("card = {}", ByteUtils2.j(Arrays.copyOf(atr, ret)));
		// The first reply byte is a status: 0 means the card powered on.
		return atr[0] == 0 ? 0 : -1;
	}
	
	public int powerOff(int slot) {
		byte[] data = new byte[1];
		byte[] respData = new byte[16];
		int ret;
		
		Logger2.a("Enter powerOff");

		if (slot < 0x00 || slot > 0x04) {
			return -2;
		}
		
		data[0] = (byte) slot;
		ret = sendCommand((byte) 0xE1, (byte)0x04, data, respData, 1000);
		// The reply length is returned as-is, so 0 means an empty reply and -1 or -3 a send
		// failure or timeout.
		if (ret != 0) {
			Logger2.a("ret = {}", ret);
		}
		return ret;
	}
	
	public int transmitApdu(int slot, byte[] sendApdu, byte[] recvApdu, int[] recvLen, int timeout) {
		byte[] respData = new byte[512];
		int ret;
		
		Logger2.a("Enter transmitApdu");
		
		// Slots 0 to 5 are accepted here, one more than powerOn and powerOff.
		if (slot < 0x00 || slot > 0x05) {
			return -2;
		}
		
		if (sendApdu == null || recvApdu == null || recvLen == null) {
			return -2;
		}
		
		// Request layout: slot byte, two-byte length from ByteUtils2.a, then the APDU.
		byte[] data = new byte[sendApdu.length + 3];
		data[0] = (byte) slot;
		System.arraycopy(ByteUtils2.a(sendApdu.length), 0, data, 1, 2);
		System.arraycopy(sendApdu, 0, data, 3, sendApdu.length);
		ret = sendCommand((byte) 0xE1, (byte)0x05, data, respData, timeout);
		// A valid reply has at least a status byte and two more bytes before the response APDU.
		if (ret < 3) {
			Logger2.a("ret = {}", ret);
			return -1;
		}
		
		if (respData[0] != 0x00) {
			Logger2.a("status = {}", respData[0]);
			return -1;
		}
		
		// With ret 5 the response APDU is bytes 3 and 4; recvLen holds the full length even if
		// recvApdu was too small to take it all.
		byte[] apdu = Arrays.copyOfRange(respData, 3, ret);
		System.arraycopy(apdu, 0, recvApdu, 0, apdu.length > recvApdu.length ? recvApdu.length : apdu.length);
		Logger2.a("RAPDU = {}", ByteUtils2.j(apdu));
		recvLen[0] = apdu.length;
		
		return 0;
	}

	/**
	 * 主密钥写入（MISC IMPORT TMK）
	 * 
	 * @param index 主密钥索引
	 * @param encrypt 加密索引
	 * @param key 主密钥密文
	 * @return = 0 Operation success
	 *         = -1 Other error
	 *         = -2 Parameter error
	 */
	public int writeMasterKey(int index, int encrypt, byte[] key) {
		byte[] data = new byte[32];
		byte[] respData = new byte[16];
		String result;
		int ret, idx = 0;

		Logger2.a("Enter writeMasterKey");

		// Only 8- or 16-byte keys are accepted.
		if (key.length != 8 && key.length != 16) {
			return -2;
		}

		// Layout: index, encrypt byte, two-byte length from ByteUtils2.a, then the key.
		data[idx++] = (byte) index;
		Logger2.b("algType = {}", encrypt);
		data[idx++] = (byte) encrypt;
		System.arraycopy(ByteUtils2.a(key.length), 0, data, idx, 2);
		idx += 2;
		System.arraycopy(key, 0, data, idx, key.length);
		idx += key.length;

		ret = sendCommand((byte) 0xF1, (byte) 0xD6, Arrays.copyOf(data, idx), respData, 1000);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
			return -1;
		}

		// The reply is only logged; any non-negative result from sendCommand counts as success.
		result = ByteUtils2.j(Arrays.copyOf(respData, ret));
		Logger2.a("result = {}", result);
		return 0;
	}

	/**
	 * 主密钥写入（MISC IMPORT TMK）
	 * 
	 * @param index 主密钥索引
	 * @param encrypt 加密索引
	 * @param keyType 未使用
	 * @param key 主密钥密文
	 * @return = 0 Operation success
	 *         = -1 Other error
	 *         = -2 Parameter error
	 */
	public int writeMasterKeyEx(int index, int encrypt, int keyType, byte[] key) {
		byte[] data = new byte[32];
		byte[] respData = new byte[16];
		String result;
		int ret, idx = 0;

		Logger2.a("Enter writeMasterKey");

		if (key.length != 8 && key.length != 16) {
			return -2;
		}

		// Layout: index, 0, encrypt, 0, a length byte (8 for 8-byte keys, 22 otherwise), then the
		// key; keyType is not sent.
		data[idx++] = (byte) index;
		data[idx++] = 0;
		data[idx++] = (byte) encrypt;
		data[idx++] = 0;
		data[idx++] = (byte) ((key.length == 8) ? 8 : 22);
		System.arraycopy(key, 0, data, idx, key.length);
		idx += key.length;

		ret = sendCommand((byte) 0xF1, (byte) 0xDA, Arrays.copyOf(data, idx), respData, 1000);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
			return -1;
		}

		result = ByteUtils2.j(Arrays.copyOf(respData, ret));
		Logger2.a("result = {}", result);
		return 0;
	}

	/**
	 * 工作密钥写入（MISC IMPORT DEK）
	 * 
	 * @param workKeyIdx 工作密钥索引
	 * @param algType 算法类型
	 * @param masterKeyIdx 主密钥索引
	 * @param workKey 工作密钥密文
	 * @param kcv 密钥校验值
	 * @return = 0 Operation success
	 *         = -1 Other error
	 *         = -2 Parameter error
	 */
	public int writeWorkKey(int workKeyIdx, int algType, int masterKeyIdx, byte[] workKey, byte[] kcv) {
		byte[] data = new byte[64];
		byte[] respData = new byte[16];
		String result;
		int ret, idx = 0;

		Logger2.a("Enter writeWorkKey");

		if (workKey.length != 8 && workKey.length != 16) {
			return -2;
		}

		data[idx++] = (byte) workKeyIdx;
		data[idx++] = 1;
		data[idx++] = (byte) masterKeyIdx;
		Logger2.a("algType = {}", algType);
		// An 8-byte work key always goes out with algType 1, whatever the caller passed.
		if (workKey.length == 8) {
			algType = 1;
		}
		data[idx++] = (byte) algType;
		// Element 1 of ByteUtils2.a's output is used as a single length byte.
		System.arraycopy(ByteUtils2.a(workKey.length), 1, data, idx, 1);
		idx += 1;
		System.arraycopy(workKey, 0, data, idx, workKey.length);
		idx += workKey.length;
		// With no KCV a zero length byte is sent.
		if (kcv == null) {
			data[idx++] = 0;
		} else {
			System.arraycopy(ByteUtils2.a(kcv.length), 1, data, idx, 1);
			idx += 1;
			System.arraycopy(kcv, 0, data, idx, kcv.length);
			idx += kcv.length;
		}

		ret = sendCommand((byte) 0xF1, (byte) 0xD7, Arrays.copyOf(data, idx), respData, 5000);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
			return -1;
		}

		result = ByteUtils2.j(Arrays.copyOf(respData, ret));
		Logger2.a("result = {}", result);
		return 0;
	}

	/**
	 * 工作密钥运算
	 * 
	 * @param keyIdx
	 *            密钥索引
	 * @param calcType
	 *            运算算法
	 * @param keyType
	 *            密钥类型
	 * @param iv
	 *            16字节附加数据（可为null）
	 * @param inData
	 *            输入数据
	 * @param padding
	 *            是否填充
	 * @return 运算结果, null 失败
	 */
	public byte[] calcByWorkKey(int keyIdx, int calcType, int keyType, byte[] iv, byte[] inData, boolean padding) {
		byte[] data = new byte[2048];
		byte[] respData = new byte[2048];
		String result;
		int ret, idx = 0;

		Logger2.a("Enter calcByWorkKey");

		// padding true sends 0 and false sends 1.
		data[idx++] = (byte) (padding ? 0 : 1);
		data[idx++] = (byte) calcType;
		data[idx++] = (byte) keyType;
		data[idx++] = (byte) keyIdx;

		// A 16-byte slot is always reserved; a null iv leaves it zero, and a shorter iv does not
		// fit.
		if (iv != null) {
			System.arraycopy(iv, 0, data, idx, 16);
		}
		idx += 16;
		// The 2048-byte buffer leaves room for at most 2026 bytes of input after the 22-byte
		// header.
		System.arraycopy(ByteUtils2.a(inData.length), 0, data, idx, 2);
		idx += 2;
		System.arraycopy(inData, 0, data, idx, inData.length);
		idx += inData.length;

		ret = sendCommand((byte) 0xF1, (byte) 0xD4, Arrays.copyOf(data, idx), respData, 5000);
		if (ret < 3) {
			Logger2.a("ret = {}", ret);
			return null;
		}

		if (respData[0] != 0x00) {
			Logger2.a("result = {}", respData[0]);
			return null;
		}

		// The reply is status, two-byte length, then the result; e.g. ret 11 with len 8 returns
		// bytes 3 to 10, and a len larger than what arrived returns null.
		int len = ByteUtils2.i(Arrays.copyOfRange(respData, 1, 3));
		if (len < 0 || len > ret - 3) {
			Logger2.a("len = {}", len);
			return null;
		}
		result = ByteUtils2.j(Arrays.copyOf(respData, len));
		Logger2.a("result = {}", result);

		return Arrays.copyOfRange(respData, 3, len + 3);
	}

	/**
	 * 主密钥运算
	 * 
	 * @param keyIdx
	 *            密钥索引
	 * @param calcType
	 *            运算算法
	 * @param iv
	 *            16字节附加数据（可为null）
	 * @param inData
	 *            输入数据
	 * @return 运算结果, null 失败
	 */
	public byte[] calcByMasterKey(int keyIdx, int calcType, byte[] iv, byte[] inData) {
		byte[] data = new byte[2048];
		byte[] respData = new byte[2048];
		String result;
		int ret, idx;

		Logger2.a("Enter calcByMasterKey");

		// Same command as calcByWorkKey, with the padding byte fixed at 0 and key type 4.
		data[0] = (byte) 0;
		data[1] = (byte) calcType;
		data[2] = (byte) 0x4;
		data[3] = (byte) keyIdx;

		idx = 4;
		if (iv != null) {
			System.arraycopy(iv, 0, data, idx, 16);
		}
		idx += 16;
		System.arraycopy(ByteUtils2.a(inData.length), 0, data, idx, 2);
		idx += 2;
		System.arraycopy(inData, 0, data, idx, inData.length);
		idx += inData.length;

		ret = sendCommand((byte) 0xF1, (byte) 0xD4, Arrays.copyOf(data, idx), respData, 5000);
		if (ret < 3) {
			Logger2.a("ret = {}", ret);
			return null;
		}

		if (respData[0] != 0x00) {
			Logger2.a("result = {}", respData[0]);
			return null;
		}

		int len = ByteUtils2.i(Arrays.copyOfRange(respData, 1, 3));
		if (len < 0 || len > ret - 3) {
			Logger2.a("len = {}", len);
			return null;
		}
		result = ByteUtils2.j(Arrays.copyOf(respData, len));
		Logger2.a("result = {}", result);

		return Arrays.copyOfRange(respData, 3, len + 3);
	}

	/**
	 * 计算MAC （MISC CALC MAC）
	 * 
	 * @param keyIdx
	 * @param algType
	 * @param data
	 * @return 8字节MAC, null 失败
	 */
	public byte[] calcMac(int keyIdx, byte algType, byte[] data) {
		byte[] tuSend = new byte[10240];
		byte[] tuRecv = new byte[512];
		String result;
		int ret;

		Logger2.a("Enter calcMac");

		int idx = 0;
		tuSend[idx++] = (byte) keyIdx; // 密钥索引
		tuSend[idx++] = algType; // 密钥算法
		tuSend[idx++] = 0; // Nop
		System.arraycopy(ByteUtils2.a(data.length), 0, tuSend, idx, 2);
		idx += 2;
		System.arraycopy(data, 0, tuSend, idx, data.length);
		idx += data.length;

		// MAC calculation is allowed 50 seconds.
		ret = sendCommand((byte) 0xF1, (byte) 0xD5, Arrays.copyOf(tuSend, idx), tuRecv, 50000);
		if (ret < 3) {
			Logger2.a("ret = {}", ret);
			return null;
		}

		if (tuRecv[0] != 0x00) {
			Logger2.a("result = {}", tuRecv[0]);
			return null;
		}

		result = ByteUtils2.j(Arrays.copyOf(tuRecv, ret));
		Logger2.a("result = {}", result);

		// Returns the 8 bytes from index 2, read from the buffer whatever ret is.
		return Arrays.copyOfRange(tuRecv, 2, 2 + 8);
	}

	/**
	 * 设备LCD显示
	 *
	 * @param textMap
	 *            输出文本信息
	 * @param screenFlag
	 *            显示屏标志
	 * @return = 0 操作成功 = -1 操作失败
	 */
	public int lcdDisplay(Map<Integer, String> textMap, int screenFlag) {
		String result;
		int ret, idx;
		byte[] tuSend = new byte[256];
		byte[] tuRecv = new byte[128];

		Logger2.a("Enter lcdDisplay");

		// Header: entry count, then the screen flag; each entry is line number, font byte,
		// one-byte text length and GB2312 text.
		tuSend[0] = (byte) (textMap.size());
		tuSend[1] = (byte) (screenFlag);
		idx = 2;
		// HashMap gives no ordering, so entries are sent in the map's iteration order, not by line
		// number.
		for (Integer line : textMap.keySet()) {
			String text = textMap.get(line);

			tuSend[idx++] = (byte) line.intValue();
			tuSend[idx++] = (byte) 0x31; // Font
			byte[] textData;
			try {
				textData = text.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If GB2312 is unavailable, no further entries are added.
				break;
			}
			System.arraycopy(ByteUtils2.a(textData.length), 1, tuSend, idx, 1);
			idx += 1;
			System.arraycopy(textData, 0, tuSend, idx, textData.length);
			idx += textData.length;
		}

		// The reply is waited for only 10 ms.
		ret = sendCommand((byte) 0xA1, (byte) 0xD8, Arrays.copyOf(tuSend, idx), tuRecv, 10);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
			return -1;
		}

		result = ByteUtils2.j(Arrays.copyOf(tuRecv, ret));
		Logger2.a("result = {}", result);

		return 0;
	}

	/**
	 * 设置屏幕参数
	 *
	 * @param screenFlag
	 *            屏幕标志
	 * @param x
	 *            坐标x
	 * @param y
	 *            坐标y
	 * @param backColor
	 *            背景颜色
	 * @return = 0 操作成功 = -1 操作失败
	 */
	public int setLcdParams(short screenFlag, short x, short y, short backColor) {
		String result;
		int ret, offset;
		byte[] tuSend = new byte[8];
		byte[] tuRecv = new byte[128];

		offset = 0;
		// Each short goes out big-endian, e.g. x = 320 becomes 0x01 0x40.
		tuSend[offset++] = (byte) ((screenFlag >> 8) & 0xFF);
		tuSend[offset++] = (byte) (screenFlag & 0xFF);
		tuSend[offset++] = (byte) ((x >> 8) & 0xFF);
		tuSend[offset++] = (byte) (x & 0xFF);
		tuSend[offset++] = (byte) ((y >> 8) & 0xFF);
		tuSend[offset++] = (byte) (y & 0xFF);
		tuSend[offset++] = (byte) ((backColor >> 8) & 0xFF);
		tuSend[offset++] = (byte) (backColor & 0xFF);

		ret = sendCommand((byte) 0x1D, (byte) 0x01, tuSend, tuRecv, 1000);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
			return -1;
		}

		result = ByteUtils2.j(Arrays.copyOf(tuRecv, ret));
		Logger2.a("result = {}", result);

		return 0;
	}

	/**
	 * 读取设备固件版本
	 * 
	 * @return = 0 成功 = -1 失败
	 */
	public int getModuleVersion() {
		int ret;
		byte[] tuRecv = new byte[128];
		String result;

		ret = sendCommand((byte) 0x1D, (byte) 0x11, null, tuRecv, 1000);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
			return -1;
		}

		// The version is only logged; callers get just 0 or -1.
		result = ByteUtils2.j(Arrays.copyOf(tuRecv, ret));
		Logger2.a("result = {}", result);

		return 0;
	}

	/**
	 * 设置工作模式
	 * 
	 * @param fullScreenTrace
	 *            是否打印轨道
	 * @param receiptTrace
	 *            是否语音播报
	 * @param screenTrace
	 *            是否打印轨道
	 * @param workingMode
	 *            交易加密数据模式
	 * @return = 0 成功 = -1 失败
	 */
	public int setOptions(boolean fullScreenTrace, boolean receiptTrace, boolean screenTrace, boolean workingMode) {
		int ret;
		String result;
		byte[] tuSend = new byte[4];
		byte[] tuRecv = new byte[128];

		// The wire order differs from the parameter order: fullScreenTrace, workingMode,
		// screenTrace, receiptTrace.
		tuSend[0] = (byte) (fullScreenTrace ? 1 : 0);
		tuSend[1] = (byte) (workingMode ? 1 : 0);
		tuSend[2] = (byte) (screenTrace ? 1 : 0);
		tuSend[3] = (byte) (receiptTrace ? 1 : 0);

		ret = sendCommand((byte) 0x1D, (byte) 0x02, tuSend, tuRecv, 1000);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
			return -1;
		}

		result = ByteUtils2.j(Arrays.copyOf(tuRecv, ret));
		Logger2.a("result = {}", result);

		return 0;
	}

	public void stopSearch() {
		int ret;
		byte[] tuRecv = new byte[8];

		// The flag is set before the command is sent so search results arriving during the stop
		// are already filtered.
		searchStopped = true;

		// sendCommand lets any ACK end the wait for this code and mode, so an ACK alone returns
		// within 100 ms.
		ret = sendCommand((byte) 0x1D, (byte) 0x08, null, tuRecv, 100);
		if (ret < 0) {
			Logger2.a("ret = {}", ret);
		}

		return;
	}
	
	@Override
	public void close() {
		// After close, every command needs a new open and isClosed reports true.
		if (commInterface != null)
			commInterface.flush();
		activeComm = null;
		commInterface = null;
		if (commChannel != null)
			commChannel.clearListeners();
		commChannel = null;
		pendingResponses.clear();
	}

	@Override
	public boolean isClosed() {
		// The device counts as closed if either the port or the channel is missing.
		if (commInterface == null || commChannel == null) {
			Logger2.a("Device is closed!");
			return true;
		}
		return false;
	}
}
