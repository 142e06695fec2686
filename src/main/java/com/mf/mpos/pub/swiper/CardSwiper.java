/*
 * Drives one card read on the terminal through Controller and packs the outcome into a
 * SwipeResult. startSwipe queries the reader, waits for a card, then branches on the detected card
 * type. Magnetic cards go to readMagStripe. Chip and contactless cards run an online request,
 * fetch EMV data and extract PAN, expiry and track 2, while fallback and force-IC cases drop back
 * to readMagStripe. swipeCard only builds a SwipeRequest for startSwipe, processOnline hands a
 * host response to Controller.emvProcess, and progress text reaches the user through showMessage.
 */
package com.mf.mpos.pub.swiper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dorvafen.messaging.MessageComm;
import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.EmvTag;
import com.mf.mpos.pub.PosConstants.CardFunction;
import com.mf.mpos.pub.PosConstants.CardType;
import com.mf.mpos.pub.PosConstants.ErrorCode2;
import com.mf.mpos.pub.PosConstants.MaskMode;
import com.mf.mpos.pub.PosConstants.PinBypass;
import com.mf.mpos.pub.PosConstants.PresenceInfo;
import com.mf.mpos.pub.PosConstants.ReadMode;
import com.mf.mpos.pub.PosConstants.ReadStatus;
import com.mf.mpos.pub.PosConstants.SaleScope;
import com.mf.mpos.pub.PosConstants.TrackMode;
import com.mf.mpos.pub.PosConstants.YesNo;
import com.mf.mpos.pub.TlvEntry;
import com.mf.mpos.pub.result.BulkResult;
import com.mf.mpos.pub.result.DetailResult;
import com.mf.mpos.pub.result.ErrorResult;
import com.mf.mpos.pub.result.ExtendedResult;
import com.mf.mpos.pub.result.IcCardData;
import com.mf.mpos.pub.result.PresenceResult;
import com.mf.mpos.util.ByteUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class CardSwiper implements Swiper {
	private String tag = "BaseSwiper";
	private MessageListener listener = null;
	/**
	 * Display name per transaction type, chosen once by Controller.locale in the constructor and
	 * passed to Controller.startTransaction; a CardFunction missing from the map gives null.
	 */
	private HashMap<CardFunction, String> funcNames;

	public CardSwiper(MessageListener listener) {
		this.funcNames = new HashMap<CardFunction, String>();
		if (Controller.locale.equals(Locale.ENGLISH)) {
			this.funcNames.put(CardFunction.FUNC_BALANCE, "Balance");
			this.funcNames.put(CardFunction.FUNC_SALE, "Sale");
			this.funcNames.put(CardFunction.FUNC_PREAUTH, "Preauth");
			this.funcNames.put(CardFunction.FUNC_AUTHSALE, "AuthSale");
			this.funcNames.put(CardFunction.FUNC_REFUND, "Refund");
			this.funcNames.put(CardFunction.FUNC_VOID_SALE, "VoidSale");
			this.funcNames.put(CardFunction.FUNC_VOID_PREAUTH, "VoidPreauth");
			this.funcNames.put(CardFunction.FUNC_VOID_AUTHSALE, "VoidAuthSale");
			this.funcNames.put(CardFunction.FUNC_VOID_REFUND, "VoidRefund");
		} else {
			this.funcNames.put(CardFunction.FUNC_BALANCE, "余额查询");
			this.funcNames.put(CardFunction.FUNC_SALE, "消费");
			this.funcNames.put(CardFunction.FUNC_PREAUTH, "预授权");
			this.funcNames.put(CardFunction.FUNC_AUTHSALE, "预授权完成");
			this.funcNames.put(CardFunction.FUNC_REFUND, "退货");
			this.funcNames.put(CardFunction.FUNC_VOID_SALE, "消费撤销");
			this.funcNames.put(CardFunction.FUNC_VOID_PREAUTH, "预授权撤销");
			this.funcNames.put(CardFunction.FUNC_VOID_AUTHSALE, "预授权完成撤销");
			this.funcNames.put(CardFunction.FUNC_VOID_REFUND, "撤销退货");
		}

		this.listener = listener;
	}

	/**
	 * 读取磁卡数据
	 */
	void readMagStripe(boolean combined, SwipeResult result) {
		if (Controller.locale.equals(Locale.ENGLISH)) {
			showMessage("Reading magnetic stripe card information..");
		} else {
			showMessage("Reading magnetic stripe card information..");
		}

		// The combined flag picks ReadMode.COMBINED when true and COMBINED_N when false;
		// startSwipe passes its rfid flag here. Track data is requested with MaskMode.NOMASK.
		ReadMode mode = combined ? ReadMode.COMBINED : ReadMode.COMBINED_N;
		ExtendedResult extresult = Controller.readCard(mode, MaskMode.NOMASK);

		// Status always reflects this read, even on failure, overwriting whatever startSwipe set
		// before; the card fields below are filled only on NOERROR and otherwise keep their
		// earlier values.
		result.status = SwipeStatus.COMMRET(extresult.resultCode);
		if (extresult.resultCode.equals(ErrorCode2.NOERROR)) {
			result.isIcCard = false;

			result.mainAccount = extresult.title;
			result.cardValidity = extresult.message;
			// The service code is the nonce bytes turned to hex and then passed through
			// ByteUtils3.formatAmountString.
			result.serviceCode = ByteUtils3.formatAmountString(ByteUtils3.toHex(extresult.nonce));
			result.track2Data = extresult.provider;
			result.track3Data = extresult.region;
			result.track2Length = extresult.retryCount;
			result.track3Length = extresult.maxRetry;
			result.randomData = extresult.signature;
		}
	}

	/**
	 * 显示信息
	 */
	public void showMessage(final String message) {
		// Without an application context the message is dropped. Otherwise it is posted to the
		// main looper, so the listener or toast runs on the UI thread whatever thread the swipe is
		// blocking on.
		if (MessageComm.appContext != null) {
			new Handler(MessageComm.appContext.getMainLooper()).post(new Runnable() {
				@Override
				@SuppressLint("ShowToast")
				public void run() {
					// listener is read when the Runnable runs, not when it is posted; duration 0
					// is Toast.LENGTH_SHORT.
					if (listener != null) {
						listener.showMessage(message);
					} else {
						Toast.makeText(MessageComm.appContext, message, 0).show();
					}
				}
			});
		}
	}

	/**
	 * 刷卡
	 */
	@Override
	public SwipeResult swipeCard(long traceNo, CardFunction func, int timeout, boolean rfid) {
		SwipeRequest req = new SwipeRequest();
		// The trace number travels in the request's timeout field; startSwipe reads it back with
		// getTimeout and hands it to startTransaction and sendOnlineRequest.
		req.setTimeout(traceNo);
		req.setFuncType(func);
		req.setTimeoutSec(timeout);
		req.setRfid(rfid);
		req.setTagList(null);

		// For manufacturer id 9 the request is forced to IC and rfid is turned on, which sends
		// later reads through ReadMode.COMBINED and the getPinpadInfo path in startSwipe.
		if (Controller.manufacturerId == 9) {
			req.setForceIc(true);
			req.setRfid(true);
		}
		return this.startSwipe(req);
	}
	/**
	 * 在线处理
	 */
	@Override
	public boolean processOnline(boolean isIcCard, byte[] resp) {
		// resp must not be null. An empty response skips emvProcess and returns false; success
		// needs both a NOERROR transport code and ReadStatus.SUCC. readPosInfo runs after every
		// attempt.
		boolean success = false;
		if (resp.length > 0) {
			DetailResult result = Controller.emvProcess(isIcCard, resp, resp.length);
			if (result.resultCode.equals(ErrorCode2.NOERROR) && result.detail.equals(ReadStatus.SUCC)) {
				success = true;
			}
		}
		Controller.readPosInfo();
		return success;
	}
	
	/**
	 * 开始刷卡
	 */
	@Override
	public SwipeResult startSwipe(SwipeRequest req) {
		long traceNo = req.getTimeout();
		CardFunction func = req.getFuncType();
		int timeout = req.getTimeoutSec();
		boolean rfid = req.isRfid();
		List<byte[]> tagList = req.getTagList();

		Log.w(this.tag, "StartCSwiper " + Controller.manufacturerId);

		SwipeResult result = new SwipeResult();
		if (Controller.locale.equals(Locale.ENGLISH)) {
			showMessage("Resetting the card reader..");
		} else {
			showMessage("Resetting card reader..");
		}
		// readPosInfo is called before the transaction opens; the same call ends processOnline and
		// the chip branch when it stops before reading EMV data.
		Controller.readPosInfo();

		long start;
		ErrorResult iResult;
		// startTransaction is repeated while it succeeds at the transport level but reports
		// CardType.CHECKERR, prompting again each time; any other outcome, including a transport
		// error, leaves the loop.
		do {
			if (Controller.locale.equals(Locale.ENGLISH)) {
				showMessage("Please insert card or credit card..");
			} else {
				showMessage("Please insert or swipe card..");
			}
			iResult = Controller.startTransaction(this.funcNames.get(func), traceNo, timeout, TrackMode.MAG_IC_RFID, "");
		} while (iResult.resultCode.equals(ErrorCode2.NOERROR) && iResult.errorType.equals(CardType.CHECKERR));

		// Timing starts only after a card is detected, so the logged time covers reading, not
		// waiting for the card.
		start = System.currentTimeMillis();
		// Status is set in layers: the transport code first, then SWIPECARDTYPE overrides it for
		// cancel, time-out or force-IC card types, and each later Controller call overwrites it
		// again. Example: NOERROR with MAGCARD stays NOERROR here, then readMagStripe replaces it
		// with the magnetic read's own code.
		result.status = SwipeStatus.COMMRET(iResult.resultCode);
		if (iResult.resultCode.equals(ErrorCode2.NOERROR)) {
			result.status = SwipeStatus.SWIPECARDTYPE(result.status, iResult.errorType);
			if (iResult.errorType.equals(CardType.MAGCARD)) { //读取磁卡信息
				result.isIcCard = false;
				result.isMagCard = true;
				result.isRf = false;

				this.readMagStripe(rfid, result);
			} else if (iResult.errorType.equals(CardType.ICCARD) || iResult.errorType.equals(CardType.RFID)) {
				if (Controller.locale.equals(Locale.ENGLISH)) {
					showMessage("Reading card, please don't pull out the card..");
				} else {
					showMessage("正在读卡，请勿拔卡..");
				}

				// over stays true unless EMV data was read successfully; while true, the reader is
				// queried again at the end of this branch.
				boolean over = true;
				// Amount 0, PIN bypass forbidden, full sale scope and YesNo.YES are fixed here;
				// only traceNo and func come from the request.
				PresenceResult presenceResult = Controller.sendOnlineRequest(traceNo, 0, func, PinBypass.FORBIT, SaleScope.FULL, YesNo.YES);
				result.status = SwipeStatus.COMMRET(presenceResult.resultCode);
				if (presenceResult.resultCode.equals(ErrorCode2.NOERROR)) {
					// Only these three outcomes continue to the EMV read; REJECT, FAIL and
					// FALLBACK are handled after this block.
					if (presenceResult.info.equals(PresenceInfo.SUCC) || presenceResult.info.equals(PresenceInfo.ONLINE) || presenceResult.info.equals(PresenceInfo.ACCEPT)) {
						if (iResult.errorType.equals(CardType.RFID)) {
							result.isIcCard = false;
							result.isMagCard = false;
							result.isRf = true;
						} else {
							result.isIcCard = true;
							result.isMagCard = false;
							result.isRf = false;
						}
						result.isFallBack = false;

						if (Controller.locale.equals(Locale.ENGLISH)) {
							showMessage("Reading EMV data...");
						} else {
							showMessage("正在读取EMV数据..");
						}

						BulkResult bResult;
						// A non-empty tagList from the request selects exactly those tags; null or
						// empty falls back to Controller.getFuncData for func.
						if (tagList != null && tagList.size() != 0) {
							bResult = Controller.getTlvData(tagList, false);
						} else {
							bResult = Controller.getFuncData(func, false);
						}

						// header, count and body are copied before the result code is checked, so
						// they are set even when the read fails.
						result.icData = bResult.header;
						result.icDataLength = bResult.count;
						result.randomData = bResult.body;

						result.status = SwipeStatus.COMMRET(bResult.resultCode);
						if (bResult.resultCode.equals(ErrorCode2.NOERROR)) {
							// The rfid flag, not the detected card type, picks how card fields are
							// read: true uses the pinpad record of BCD fields, false asks for four
							// EMV tags and parses them as TLV.
							if (rfid) { //读取IC卡信息
								if (Controller.locale.equals(Locale.ENGLISH)) {
									showMessage("Reading IC card data..");
								} else {
									showMessage("正在读取IC卡数据..");
								}

								IcCardData cardData = Controller.getPinpadInfo();
								iResult.resultCode = cardData.resultCode;
								if (iResult.resultCode == ErrorCode2.NOERROR){
									byte[] b = cardData.panSeqData;
									// BCD packs two digits per byte, so the digit count passed is
									// twice the byte length; a 10-byte field asks for 20 digits.
									result.cardSn = ByteUtils3.bcdToString(b, b.length * 2, 0, true);

									b = cardData.panData;
									result.mainAccount = ByteUtils3.bcdToString(b, b.length * 2, 0, true);

									b = cardData.expiryData;
									result.cardValidity = ByteUtils3.bcdToString(b, b.length * 2, 0, false);
									b = cardData.track2Data;

									result.track2Data = ByteUtils3.bcdToString(b, b.length * 2, 0, true);
									// track2Length is the decoded string length, not the byte
									// length.
									result.track2Length = result.track2Data.length();
								}
							} else { // 读取TLV标签数据
								List<byte[]> tags = new ArrayList<byte[]>();
								tags.add(EmvTag.TAG_PAN_SEQUENCE);
								tags.add(EmvTag.TAG_PAN);
								tags.add(EmvTag.TAG_TRACK2);
								tags.add(EmvTag.TAG_EXPIRY_DATE);

								BulkResult dResult = Controller.getTlvData(tags);
								// A failure here updates only iResult; result.status keeps the
								// code from the EMV data read and the card fields stay unset.
								iResult.resultCode = dResult.resultCode;
								if (iResult.resultCode == ErrorCode2.NOERROR) {
									Vector<TlvEntry> tlvList = new Vector<TlvEntry>();
									ByteUtils3.parseTlvList(tlvList, dResult.header, dResult.count);

									// An exception while reading a TLV entry ends the loop
									// silently; fields matched before it stay set.
									try {
										for (TlvEntry tlv : tlvList) {
											if (tlv.isTag(EmvTag.TAG_PAN_SEQUENCE)) {
												result.cardSn = tlv.getValue();
											} else if (tlv.isTag(EmvTag.TAG_PAN)) {
												result.mainAccount = tlv.getValue();
											} else if (tlv.isTag(EmvTag.TAG_EXPIRY_DATE)) {
												result.cardValidity = tlv.getValue();
											} else if (tlv.isTag(EmvTag.TAG_TRACK2)) {
												result.track2Data = tlv.getValue();
												result.track2Length = result.track2Data.length();
											}
										}
									} catch (Exception e) {

									}
									// Runs whether or not an expiry tag was found, passing the
									// parsed expiry and track 2 to Controller.fillDefault, whose
									// return replaces cardValidity.
									result.cardValidity = Controller.fillDefault(result.cardValidity, result.track2Data);
								}
							}

							// over is cleared once EMV data has been read, whichever card-field
							// path ran and whether or not it succeeded.
							over = false;
						}
					}

					// These checks run on the presence outcome whatever happened above: REJECT or
					// FAIL forces SwipeStatus.FAIL, while FALLBACK marks the result and reads the
					// magnetic stripe instead.
					if (PresenceInfo.REJECT.equals(presenceResult.info) || PresenceInfo.FAIL.equals(presenceResult.info)) {
						result.status = SwipeStatus.FAIL;
					} else if (PresenceInfo.FALLBACK.equals(presenceResult.info)) { //FallBack
						result.isFallBack = true;
						this.readMagStripe(rfid, result);
					}

					if (over) {
						Controller.readPosInfo();
					}
				}
			} else if (iResult.errorType.equals(CardType.FORCEIC)) { //FORCE IC
				// A force-IC card type still gets a magnetic stripe read; SWIPECARDTYPE already
				// set status to FORCEIC, but readMagStripe overwrites it with the read's code.
				result.isForceIc = true;
				this.readMagStripe(rfid, result);
			}
		}
		long time = System.currentTimeMillis() - start;
		Log.w("MessageComm", String.format("StartCSwiper t=%d ", time));
		return result;
	}

}
