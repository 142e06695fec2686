/*
 * Implements the card reader interface over native Ddi calls for the built-in RF, contact, PSAM
 * and magnetic stripe readers, and over a ComCardReader when the antenna is OUTER. Setters only
 * record state; powerOn and findCards read that state at call time, so settings must be made
 * before those calls. findCards hands the state to the CardSearchManager singleton, which reports
 * through the listener, while detectCard and getCardType poll status directly. The power, read and
 * search methods catch Exception, NoSuchMethodError and UnsatisfiedLinkError, print them and
 * return a failure value; the two version getters do not catch.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import static com.obmelio.ddiinterface.Ddi.*;

import android.content.Context;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.oaf.apiv3.card.cpu.CpuCardRegistry;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 基于Ddi接口的读卡器实现
 *
 **/
class DdiCardReader implements CardReaderApi {

	private Context context;
	private boolean extendedMode;
	/**
	 * Null until setPreParam; then a one-element array, and only preParam[0] is ever sent.
	 */
	private byte[] preParam;
	/**
	 * Holds the caller's array itself, not a copy, so later changes to it reach the next power-on
	 * or search.
	 */
	private byte[] preKey;
	/**
	 * TYPE_A_CPU, TYPE_B_CPU or FELICA fix the RF power-on type; null or any other type uses the
	 * mode-based default.
	 */
	private RfCardType rfCardType;
	private boolean rawMagOn;

	/** 上次设置的天线位置 */
	private AntennaLocation workMode = AntennaLocation.INNER;

	/** 外置读卡器 */
	private ComCardReader externalReader;

	/** 电源设置 */
	private PowerOptions powerOptions;

	private final int reserved1 = 0;
	private final int reserved2 = 0;

	public DdiCardReader(Context context) {
		this.context = context;
	}

	/**
	 * Status codes from ddi_rf_get_status that getCardType maps straight to the SRT512 and CTS512
	 * types before any SAK lookup.
	 */
	private static final int CARD_TYPE_B_SRT512_CODE = 0x601;
	private static final int CARD_TYPE_B_CTS512_CODE = 0x602;

	/**
	 * A fixed card type returns 1, 2 or 4 at once, without power option bits. Otherwise the base
	 * is 3, or 4 in extended mode, with bit 8 added for keepPowered and bit 9 for autoDetect.
	 * Example: no card type, normal mode, both options on gives 3 | 0x100 | 0x200 = 771.
	 */
	private int getRfPowerOnType() {
		if (rfCardType != null) {
			switch (rfCardType) {
				case TYPE_A_CPU:
					return 1;
				case TYPE_B_CPU:
					return 2;
				case FELICA:
					return 4;
				default:
					break;
			}
		}
		int powerOnCardType = !extendedMode ? 3 : 4;

		if (powerOptions != null) {
			if (powerOptions.getKeepPowered()) {
				powerOnCardType |= 0x01 << 8;
			}
			if (powerOptions.getAutoDetect()) {
				powerOnCardType |= 0x01 << 9;
			}
		}
		Logger2.a("rfPowerOnCardType type:{}", powerOnCardType);

		return powerOnCardType;
	}

	@Override
	public int findCards(HashSet<SlotType> slotTypes, int timeout, SlotListener listener) {
		// Any rejected input, including a set holding a PSAM slot, returns -2 before any state is
		// pushed; a timeout of 0 is accepted.
		if (slotTypes == null || slotTypes.size() == 0 || timeout < 0 || listener == null) {
			return -2;
		}
		try {
			if (slotTypes.contains(SlotType.PSAM1)) {
				return -2;
			}
			if (slotTypes.contains(SlotType.PSAM2)) {
				return -2;
			}
			if (slotTypes.contains(SlotType.PSAM3)) {
				return -2;
			}
			if (slotTypes.contains(SlotType.PSAM4)) {
				return -2;
			}

			// Each search resets the CPU card registry, then copies all current settings into the
			// shared search manager; the external reader is passed only while the antenna is
			// OUTER.
			CpuCardRegistry.getInstance().resetDefaults();
			CardSearchManager.getInstance().setEnabled(extendedMode);
			CardSearchManager.getInstance().setKeyData(preKey);
			CardSearchManager.getInstance().setIvData(preParam);
			CardSearchManager.getInstance().setConfig(rfCardType);
			CardSearchManager.getInstance().setSecure(rawMagOn);
			CardSearchManager.getInstance().setFilter(
					workMode == AntennaLocation.OUTER ? externalReader : null);
			CardSearchManager.getInstance().startSearch(slotTypes, timeout, listener);
			return 0;
		} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public void release() {
		try {
			CardSearchManager.getInstance().stop();
		} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void powerOn(SlotType slotType) {
		if (slotType == null) {
			return;
		}
		try {
			switch (slotType) {
				case RF:
					Logger2.a("非接卡槽打开");

					// externalReader is non-null here, because setWorkMode creates it whenever it
					// sets OUTER.
					if (workMode == AntennaLocation.OUTER) { // 外置
						byte[] uid = new byte[16];
						int ret = externalReader.searchCard(60000, uid);
						Logger2.a("mExternalReader.powerOn ret:{}", ret);
					} else { // 内置
						// The device is opened, then in extended mode the key and parameter are
						// sent, and only then is power applied so they take part in it; a missing
						// key or parameter is skipped.
						ddi_rf_open();
						if (extendedMode) {
							if (preKey != null) {
								Ddi.l(preKey);
							}
							if (preParam != null) {
								Ddi.c(preParam[0]);
							}
						}
						int ret = ddi_rf_poweron(getRfPowerOnType());
						Logger2.a("ddi_rf_poweron ret:{}", ret);
					}
					break;
				case ICC1:
					// Contact and PSAM slots are only opened here, with the index from
					// ReaderHelper; ICC1 to ICC3 all use index 0, and SWIPE has no power-on step.
					ddi_iccpsam_open(ReaderHelper.getSlotIndex(slotType));
					break;
				case ICC2:
					ddi_iccpsam_open(ReaderHelper.getSlotIndex(slotType));
					break;
				case ICC3:
					ddi_iccpsam_open(ReaderHelper.getSlotIndex(slotType));
					break;
				case PSAM1:
					ddi_iccpsam_open(ReaderHelper.getSlotIndex(slotType));
					break;
				case PSAM2:
					ddi_iccpsam_open(ReaderHelper.getSlotIndex(slotType));
					break;
				case PSAM3:
					ddi_iccpsam_open(ReaderHelper.getSlotIndex(slotType));
					break;
				case PSAM4:
					ddi_iccpsam_open(ReaderHelper.getSlotIndex(slotType));
					break;
				default:
					break;
			}
		} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}

	}

	@Override
	public void powerOff(SlotType slotType) {
		if (slotType == null) {
			return;
		}
		try {
			switch (slotType) {
				case RF:
					// The antenna setting is read again here, so it must be the one used at
					// powerOn for the power-off to reach the same reader.
					if (workMode == AntennaLocation.OUTER) {
						externalReader.powerOff();
					} else {
						ddi_rf_remove();
						ddi_rf_poweroff();
						Logger2.a("非接卡槽关闭");
						ddi_rf_close();
					}
					break;
				case ICC1:
					int index1 = ReaderHelper.getSlotIndex(slotType);
					ddi_iccpsam_poweroff(index1);
					ddi_iccpsam_close(index1);
					break;
				case ICC2:
					int index2 = ReaderHelper.getSlotIndex(slotType);
					ddi_iccpsam_poweroff(index2);
					ddi_iccpsam_close(index2);
					break;
				case ICC3:
					int index3 = ReaderHelper.getSlotIndex(slotType);
					ddi_iccpsam_poweroff(index3);
					ddi_iccpsam_close(index3);
					break;
				case PSAM1:
					int index4 = ReaderHelper.getSlotIndex(slotType);
					ddi_iccpsam_poweroff(index4);
					ddi_iccpsam_close(index4);
					break;
				case PSAM2:
					int index5 = ReaderHelper.getSlotIndex(slotType);
					ddi_iccpsam_poweroff(index5);
					ddi_iccpsam_close(index5);
					break;
				case PSAM3:
					int index6 = ReaderHelper.getSlotIndex(slotType);
					ddi_iccpsam_poweroff(index6);
					ddi_iccpsam_close(index6);
					break;
				case PSAM4:
					int index7 = ReaderHelper.getSlotIndex(slotType);
					ddi_iccpsam_poweroff(index7);
					ddi_iccpsam_close(index7);
					break;
				// SWIPE is closed here though powerOn never opens it; setRawMagReading opens and
				// closes it itself.
				case SWIPE:
					ddi_mag_close();
					break;
				default:
					break;
			}
		} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Powers the slot on, then polls status up to five times back to back; any value above 1
	 * returns true and leaves the slot powered. If no poll passes, the slot is powered off and
	 * false returned. A null, SWIPE or unknown slot, or a caught error, also gives false.
	 */
	@Override
	public boolean detectCard(SlotType slotType) {
		int ret;
		if (slotType == null) {
			return false;
		}
		try {
			switch (slotType) {
				case RF:
					powerOn(slotType);
					for (int i = 0; i < 5; i++) {
						ret = ddi_rf_get_status();
						Logger2.a("ddi_rf_get_status {}", ret);
						if (ret > 1) {
							// 发现一张卡
							return true;
						}
					}
					powerOff(slotType);
					break;
				case ICC1:
					powerOn(slotType);
					for (int i = 0; i < 5; i++) {
						ret = ddi_iccpsam_get_status(ReaderHelper.getSlotIndex(slotType));
						Logger2.a("ddi_iccpsam_get_status {}", ret);
						if (ret > 1) {
							return true;
						}
					}
					powerOff(slotType);
					break;
				case ICC2:
					powerOn(slotType);
					for (int i = 0; i < 5; i++) {
						ret = ddi_iccpsam_get_status(ReaderHelper.getSlotIndex(slotType));
						Logger2.a("ddi_iccpsam_get_status {}", ret);
						if (ret > 1) {
							return true;
						}
					}
					powerOff(slotType);
					break;
				case ICC3:
					powerOn(slotType);
					for (int i = 0; i < 5; i++) {
						ret = ddi_iccpsam_get_status(ReaderHelper.getSlotIndex(slotType));
						Logger2.a("ddi_iccpsam_get_status {}", ret);
						if (ret > 1) {
							return true;
						}
					}
					powerOff(slotType);
					break;
				case PSAM1:
					powerOn(slotType);
					for (int i = 0; i < 5; i++) {
						ret = ddi_iccpsam_get_status(ReaderHelper.getSlotIndex(slotType));
						Logger2.a("ddi_iccpsam_get_status {}", ret);
						if (ret > 1) {
							return true;
						}
					}
					powerOff(slotType);
					break;
				case PSAM2:
					powerOn(slotType);
					for (int i = 0; i < 5; i++) {
						ret = ddi_iccpsam_get_status(ReaderHelper.getSlotIndex(slotType));
						Logger2.a("ddi_iccpsam_get_status {}", ret);
						if (ret > 1) {
							return true;
						}
					}
					powerOff(slotType);
					break;
				case PSAM3:
					powerOn(slotType);
					for (int i = 0; i < 5; i++) {
						ret = ddi_iccpsam_get_status(ReaderHelper.getSlotIndex(slotType));
						Logger2.a("ddi_iccpsam_get_status {}", ret);
						if (ret > 1) {
							return true;
						}
					}
					powerOff(slotType);
					break;
				case PSAM4:
					powerOn(slotType);
					for (int i = 0; i < 5; i++) {
						ret = ddi_iccpsam_get_status(ReaderHelper.getSlotIndex(slotType));
						Logger2.a("ddi_iccpsam_get_status {}", ret);
						if (ret > 1) {
							return true;
						}
					}
					powerOff(slotType);
					break;
				default:
					break;
			}
		} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Does not power the slot; detectCard(RF) returning true leaves it powered. Polls up to five
	 * times and decides on the first status above 1: 3, 4 and 7 give TYPE_A_CPU, TYPE_B_CPU and
	 * FELICA, 2 gives null. If no poll passes, control falls into the default branch and null is
	 * returned; non-RF slots also give null.
	 */
	@Override
	public RfCardType getCardType(SlotType slotType) {
		if (slotType != null) {
			try {
				switch (slotType) {
					case RF:
						for (int i = 0; i < 5; i++) {
							int ret = ddi_rf_get_status();
							Logger2.a("ddi_rf_get_status {}", ret);

							if (ret > 1) {
								switch (ret) {
									case 3:
										// A
										return RfCardType.TYPE_A_CPU;
									case 4:
										// B
										return RfCardType.TYPE_B_CPU;
									case 2:
										return null;
									case 7:
										// felica
										return RfCardType.FELICA;
									case CARD_TYPE_B_SRT512_CODE:
										return RfCardType.CARD_TYPE_B_SRT512;
									case CARD_TYPE_B_CTS512_CODE:
										return RfCardType.CARD_TYPE_B_CTS512;
									default:
										// 其余类型根据SAK判断
										byte[] sak = new byte[1];
										int ret2 = Ddi.i(sak);
										Logger2.a("sak:{}", ByteUtils2.j(sak));
										if (ret2 == 0) {
											return ReaderHelper.toCardType(sak[0]);
										}
										return null;
								}
							}
						}
					default:
						break;
				}
			} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Body and trailer are copied only up to their reported length and only when it is positive,
	 * so a zero length leaves the field's previous value; status and header are always set. A
	 * nonzero read result, or a null responseData, gives -1.
	 */
	@Override
	public int readRfInfo(ResponseData responseData) {
		try {
			com.obmelio.ddiinterface.struct.p_2 authRequest = new com.obmelio.ddiinterface.struct.p_2();
			int ret = Ddi.a(authRequest);
			if (ret != 0) { // 非正常状态
				return -1;
			} else {
				if (authRequest.f() > 0) {
					responseData.body = Arrays.copyOfRange(authRequest.e(), 0, authRequest.f());
				}
				responseData.status = authRequest.d();
				responseData.header = authRequest.a();
				if (authRequest.c() > 0) {
					responseData.trailer = Arrays.copyOfRange(authRequest.b(), 0, authRequest.c());
				}
				return 0;
			}
		} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Follows readRfInfo: each part is copied up to its reported length, and a part with length
	 * zero is left as it was.
	 */
	@Override
	public int readIccInfo(ByteArrayPair interValue) {
		try {
			com.obmelio.ddiinterface.struct.q_2 credential = new com.obmelio.ddiinterface.struct.q_2();
			int ret = Ddi.a(credential);
			if (ret != 0) { // 非正常状态
				return -1;
			} else {
				if (credential.b() > 0) {
					interValue.firstPart = Arrays.copyOfRange(credential.a(), 0, credential.b());
				}
				if (credential.d() > 0) {
					interValue.secondPart = Arrays.copyOfRange(credential.c(), 0, credential.d());
				}
				return 0;
			}
		} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Ignored for a null slot or negative keyIdx. The slot is powered on first, then its index and
	 * keyIdx are passed as bytes, so 200 becomes -56 and 256 becomes 0.
	 */
	@Override
	public void setSlotParam(SlotType slotType, int keyIdx) {
		if (slotType != null && keyIdx >= 0) {
			try {
				powerOn(slotType);
				Ddi.a((byte) ReaderHelper.getSlotIndex(slotType),
						(byte) keyIdx);
			} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setExtendedMode(boolean extended) {
		extendedMode = extended;
	}

	@Override
	public void setPreKey(byte[] key) {
		preKey = key;
	}

	@Override
	public void setPreParam(byte param) {
		preParam = new byte[1];
		preParam[0] = param;
	}

	@Override
	public void setRfCardType(RfCardType type) {
		rfCardType = type;
	}

	/**
	 * Opens the stripe reader, sends ioctl 21 with a one-byte value of 1 or 0, and closes it in
	 * finally on every path. rawMagOn is set before the ioctl and is later passed to the search
	 * manager by findCards.
	 */
	@Override
	public void setRawMagReading(boolean flag) {
		try {
			ddi_mag_open();
			if (flag) {
				rawMagOn = true;
				Logger2.a("开启数据原始数据");
				ddi_mag_ioctl_for_java(21, 1, new byte[] { 1 }, new int[1], new byte[20]);
			} else {
				rawMagOn = false;
				Logger2.a("关闭读原始数据");
				ddi_mag_ioctl_for_java(21, 1, new byte[] { 0 }, new int[1], new byte[20]);
			}

		} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
			e.printStackTrace();
		} finally {
			ddi_mag_close();
		}
	}

	/**
	 * Always returns 0. Each OUTER call builds a new ComCardReader, replacing the earlier one; any
	 * other location leaves the old object unused by powerOn, powerOff and findCards.
	 */
	@Override
	public int setWorkMode(AntennaLocation antennaLocation) {
		workMode = antennaLocation;
		if (antennaLocation == AntennaLocation.OUTER) {
			externalReader = new ComCardReader();
		}
		return 0;
	}

	/**
	 * Null returns -1 and keeps the previous options. The object is kept by reference and read at
	 * each RF power-on, so later changes to it apply without calling this again.
	 */
	@Override
	public int setPowerOptions(PowerOptions options) {
		if (options == null) {
			return -1;
		}
		powerOptions = options;
		return 0;
	}

	/**
	 * The 64-byte result is decoded with the platform default charset and trimmed, which strips
	 * trailing zero bytes; a nonzero result gives null, and errors from the native call reach the
	 * caller.
	 */
	@Override
	public String getRfDriverVersion() {
		byte[] trandata = new byte[64];
		int[] len = new int[1];
		byte[] version = new byte[64];
		int ret = ddi_rf_ioctl_for_java(0, 0, trandata, len, version);
		if (ret != 0) {
			return null;
		}
		Logger2.a("getRfDriverVersion  :{}", ByteUtils2.j(version));
		Logger2.a("getRfDriverVersion  :{}", new String(version).trim());
		return new String(version).trim();
	}

	/**
	 * Same steps as getRfDriverVersion through the contact ioctl; the version comes back in the
	 * last buffer.
	 */
	@Override
	public String getIccDriverVersion() {
		int result;
		byte[] iccInData = new byte[64];
		int[] iccInLen = new int[1];
		byte[] iccInType = new byte[64];

		//返回版本
		result = ddi_iccpsam_ioctl_for_java(0, 0, iccInData, iccInLen, iccInType);
		if (result != 0) {
			return null;
		}

		Logger2.a("getIccDriverVersion  :{}", ByteUtils2.j(iccInType));
		Logger2.a("getIccDriverVersion  :{}", new String(iccInType).trim());
		return new String(iccInType).trim();
	}

}
