/*
 * Runs one card read on the terminal through the static Controller. readCard first loops in
 * waitForValidCard until startTransaction reports something other than a check error, then
 * branches on the reported card type. A magnetic card is read as tracks. A chip card goes through
 * a transaction step, and a batch of EMV tags is then pulled to fill a CardInfo. Results reach the
 * caller only through CardReaderListener callbacks, which are invoked synchronously inside
 * readCard. sendEmvResult later hands the issuer's answer back as packed TLV, and readParam and
 * transType are fed into every startTransaction call.
 */
package com.mf.mpos.yeepay;

import android.util.Log;

import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.EmvTag;
import com.mf.mpos.pub.PosConstants.CardFunction;
import com.mf.mpos.pub.PosConstants.CardType;
import com.mf.mpos.pub.PosConstants.ErrorCode2;
import com.mf.mpos.pub.PosConstants.MaskMode;
import com.mf.mpos.pub.PosConstants.PinBypass;
import com.mf.mpos.pub.PosConstants.PresenceInfo;
import com.mf.mpos.pub.PosConstants.ReadMode;
import com.mf.mpos.pub.PosConstants.SaleScope;
import com.mf.mpos.pub.PosConstants.TrackMode;
import com.mf.mpos.pub.PosConstants.YesNo;
import com.mf.mpos.pub.TlvEntry;
import com.mf.mpos.pub.result.BulkResult;
import com.mf.mpos.pub.result.ErrorResult;
import com.mf.mpos.pub.result.ExtendedResult;
import com.mf.mpos.pub.result.PresenceResult;
import com.mf.mpos.util.ByteUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import mpos.CardInfo;
import mpos.CardReader;
import mpos.CardReaderListener;

public class YeepayCardReader implements CardReader {
	public static String logTag = "MposCardReadermf";
	/**
	 * Passed unchanged as the last argument of startTransaction, and stays empty until
	 * setReadParam is called.
	 */
	private String readParam = "";
	/**
	 * Transaction type given to startTransaction; it is "consume" unless setTransType changes it.
	 */
	private String transType = "consume";
	/**
	 * Rebuilt at the start of each readCard, so the reader holds only the latest card's data.
	 */
	private CardInfo cardInfo = null;

	@Override
	public void setReadParam(String readParam) {
		this.readParam = readParam;
	}

	@Override
	public void setTransType(String transType) {
		this.transType = transType;
	}

	@Override
	public void cancel() {
		Controller.cancelComm();
	}

	@Override
	public void sendEmvResult(String responseCode, byte[] respValue1, byte[] respValue2,
							  byte[] respValue3) {
		// All three TLV entries go into this 1024-byte buffer, and tlvlen grows by each entry's
		// size so every entry lands right after the previous one. None of the respValue arrays may
		// be null, because their lengths are read.
		byte[] tlvBuf = new byte[1024];
		int tlvlen = 0;
		// packTlvEntry returns the number of bytes written at the given offset
		tlvlen += ByteUtils3.packTlvEntry(tlvBuf, tlvlen, EmvTag.TAG_ISSUER_AUTH_DATA,
				EmvTag.TAG_ISSUER_AUTH_DATA.length, respValue1, respValue1.length);
		tlvlen += ByteUtils3.packTlvEntry(tlvBuf, tlvlen, EmvTag.TAG_ISSUER_SCRIPT_1,
				EmvTag.TAG_ISSUER_SCRIPT_1.length, respValue2, respValue2.length);
		tlvlen += ByteUtils3.packTlvEntry(tlvBuf, tlvlen, EmvTag.TAG_ISSUER_SCRIPT_2,
				EmvTag.TAG_ISSUER_SCRIPT_2.length, respValue3, respValue3.length);
		// responseCode must be non-null, and only the exact string "00" is passed as true; any
		// other code, such as "05", is passed as false, together with the first tlvlen bytes of
		// the buffer.
		Controller.emvProcess(responseCode.equals("00"), tlvBuf, tlvlen);
		Controller.readPosInfo();
	}

	@Override
	public void readCard(long amount, int timeout,
						 final CardReaderListener listener) {
		Controller.readPosInfo();
		listener.onStart();
		cardInfo = new CardInfo();
		// Returns once startTransaction gives a result other than a successful CHECKERR, which
		// could be a card type, a cancel or an error code.
		ErrorResult open_result = waitForValidCard(amount, timeout);

		// Any code other than NOERROR fails at once, without looking at the card type.
		if (!open_result.resultCode.equals(ErrorCode2.NOERROR)) {
			listener.onFail();
			return;
		}

		// On success, errorType carries the detected card type.
		if (open_result.errorType.equals(CardType.MAGCARD)) {
			// Tracks are read unmasked: title becomes the account, provider becomes track 2 and
			// region becomes track 3, each with D turned into = by encode. A failed read drops out
			// of this branch to the onFail at the end of the method.
			ExtendedResult read_result = Controller.readCard(
					ReadMode.COMBINED_N, MaskMode.NOMASK);
			cardInfo.setIcCard(false);
			if (read_result.resultCode.equals(ErrorCode2.NOERROR)) {
				cardInfo.setAccount(read_result.title);
				cardInfo.setTrack2Data(encode(read_result.provider));
				cardInfo.setTrack3Data(encode(read_result.region));
				listener.onSuccess(cardInfo);
				return;
			}
		} else if (open_result.errorType.equals(CardType.ICCARD)) {
			PresenceResult transform_result = Controller
					.sendOnlineRequest(amount, 0, CardFunction.FUNC_SALE,
							PinBypass.FORBIT, SaleScope.FULL, YesNo.YES);
			cardInfo.setIcCard(true);
			// Carries on only when the call succeeded and the result is neither REJECT nor FAIL;
			// any other outcome falls through to the trailing onFail.
			if (transform_result.resultCode.equals(ErrorCode2.NOERROR)
					&& !transform_result.info.equals(PresenceInfo.REJECT)
					&& !transform_result.info.equals(PresenceInfo.FAIL)) {
				// Tags requested from the chip. The whole returned block is stored as tag 55 data,
				// and only some tags are also copied into separate CardInfo fields below.
				List<byte[]> tags = new ArrayList<byte[]>();
				tags.add(EmvTag.TAG_APP_LABEL);
				tags.add(EmvTag.TAG_PAN_SEQUENCE);
				tags.add(EmvTag.TAG_TSI);
				tags.add(EmvTag.TAG_EXPIRY_DATE);
				tags.add(EmvTag.TAG_ATC);
				tags.add(EmvTag.TAG_AID);
				tags.add(EmvTag.TAG_APP_NAME);
				tags.add(EmvTag.TAG_PAN);
				tags.add(EmvTag.TAG_ATC);
				tags.add(EmvTag.TAG_APP_LABEL);
				tags.add(EmvTag.TAG_TRACK2);
				tags.add(EmvTag.TAG_APP_CRYPTOGRAM);
				tags.add(EmvTag.TAG_PAN_SEQUENCE);
				tags.add(EmvTag.TAG_TSI);
				tags.add(EmvTag.TAG_CRYPTOGRAM_INFO);
				tags.add(EmvTag.TAG_ISSUER_APP_DATA);
				tags.add(EmvTag.TAG_UNPREDICTABLE_NUMBER);
				tags.add(EmvTag.TAG_ATC);
				tags.add(EmvTag.TAG_TVR);
				tags.add(EmvTag.TAG_TRANS_DATE);
				tags.add(EmvTag.TAG_TRANS_TYPE);
				tags.add(EmvTag.TAG_AMOUNT_AUTHORISED);
				tags.add(EmvTag.TAG_CURRENCY_CODE);
				tags.add(EmvTag.TAG_AIP);
				tags.add(EmvTag.TAG_COUNTRY_CODE);
				tags.add(EmvTag.TAG_AMOUNT_OTHER);
				tags.add(EmvTag.TAG_TERMINAL_CAPABILITIES);
				tags.add(EmvTag.TAG_CVM_RESULTS);
				tags.add(EmvTag.TAG_TERMINAL_TYPE);
				tags.add(EmvTag.TAG_IFD_SERIAL);
				tags.add(EmvTag.TAG_DF_NAME);
				BulkResult tagValues = Controller.getTlvData(tags);
				if (tagValues.resultCode == ErrorCode2.NOERROR) {
					Vector<TlvEntry> allTlvEntries = new Vector<TlvEntry>();
					// Splits the returned header bytes into TLV entries, while the raw header
					// itself is also kept as tag 55 data.
					ByteUtils3.parseTlvList(allTlvEntries, tagValues.header,
							tagValues.header.length);
					cardInfo.setTag55Data(tagValues.header);
					// Each entry is handled by the first branch whose tag matches, and tags with
					// no branch are ignored.
					for (TlvEntry tlv : allTlvEntries) {
						if (tlv.isTag(EmvTag.TAG_PAN)) {
							cardInfo.setAccount(tlv.getValue());
						} else if (tlv.isTag(EmvTag.TAG_EXPIRY_DATE)) {
							cardInfo.setExpDate(tlv.getValue());
						} else if (tlv.isTag(EmvTag.TAG_AID)) {
							// AID and application name keep the raw value bytes, while the other
							// fields take getValue().
							cardInfo.setAid(tlv.value);
						} else if (tlv.isTag(EmvTag.TAG_APP_NAME)) {
							cardInfo.setAppName(tlv.value);
						} else if (tlv.isTag(EmvTag.TAG_PAN_SEQUENCE)) {
							cardInfo.setSeqNo(tlv.getValue());
						} else if (tlv.isTag(EmvTag.TAG_APP_LABEL)) {
							cardInfo.setAppLabel(tlv.getValue());
						} else if (tlv.isTag(EmvTag.TAG_ATC)) {
							cardInfo.setAtc(tlv.getValue());
						} else if (tlv.isTag(EmvTag.TAG_TSI)) {
							cardInfo.setTsi(tlv.getValue());
						} else if (tlv.isTag(EmvTag.TAG_ATC)) {
							cardInfo.setAtc(tlv.getValue());
						} else if (tlv.isTag(EmvTag.TAG_TRACK2)) {
							// Track 2 is BCD, so valueLen*2 digits are produced (a 19-byte value
							// gives 38 characters). The D separators are then replaced with =
							// before the track is stored.
							cardInfo.setTrack2Data(encode(ByteUtils3.bcdToString(tlv.value,
									tlv.valueLen * 2, 0, true)));

						} else if (tlv.isTag(EmvTag.TAG_APP_LABEL)) {
							cardInfo.setAppLabel(tlv.getValue());
						}
					}

					listener.onSuccess(cardInfo);
					Controller.readPosInfo();
				} else {
					// If fetching the tags fails, the listener gets onFail and the method returns
					// without the trailing onFail.
					listener.onFail();
					Controller.readPosInfo();
				}
				return;
			}
		} else {
			// USERCACEL becomes onCancel, and any other card type is logged by name and reported
			// as a failure.
			if (open_result.errorType == CardType.USERCACEL) {
				listener.onCancel();
			} else {
				Log.w(logTag, open_result.errorType.name());
				listener.onFail();
			}

			return;
		}

		// Reached when the magnetic track read fails or the chip step is rejected.
		listener.onFail();
	}

	private byte[] encode(String track) {

		// Replaces every D with = and converts the string with the platform default charset; for
		// example, "1234D5678" becomes the bytes of "1234=5678".
		return track.replace("D", "=").getBytes();
	}

	/** 校验磁卡及IC卡 */
	private ErrorResult waitForValidCard(long amount, int timeout){
		ErrorResult result = null;
		while(result == null){
			// 返回结果可能为USERCACEL或者ICCARD和MAGCARD
			result = Controller.startTransaction(transType, amount, timeout,
					TrackMode.COMBINED, readParam);
			// A successful call reporting CHECKERR is logged and retried with the same arguments,
			// and this repeats for as long as CHECKERR keeps coming back. Any other result,
			// success or failure, ends the loop.
			if(result.resultCode.equals(ErrorCode2.NOERROR)
					&& result.errorType.equals(CardType.CHECKERR)){
				Log.w(logTag, "OpenCardReader + CommEnum.SWIPECARDTYPE.CHECKERR");
				result = null;
			}
		}
		return result;
	}

}
