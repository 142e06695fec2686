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
	private String readParam = "";
	private String transType = "consume";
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
		byte[] tlvBuf = new byte[1024];
		int tlvlen = 0;
		// packTlvEntry returns the number of bytes written at the given offset
		tlvlen += ByteUtils3.packTlvEntry(tlvBuf, tlvlen, EmvTag.TAG_RESP_1,
				EmvTag.TAG_RESP_1.length, respValue1, respValue1.length);
		tlvlen += ByteUtils3.packTlvEntry(tlvBuf, tlvlen, EmvTag.TAG_RESP_2,
				EmvTag.TAG_RESP_2.length, respValue2, respValue2.length);
		tlvlen += ByteUtils3.packTlvEntry(tlvBuf, tlvlen, EmvTag.TAG_RESP_3,
				EmvTag.TAG_RESP_3.length, respValue3, respValue3.length);
		Controller.emvProcess(responseCode.equals("00"), tlvBuf, tlvlen);
		Controller.readPosInfo();
	}

	@Override
	public void readCard(long amount, int timeout,
						 final CardReaderListener listener) {
		Controller.resetSession();
		listener.onStart();
		cardInfo = new CardInfo();
		ErrorResult open_result = waitForValidCard(amount, timeout);

		if (!open_result.resultCode.equals(ErrorCode2.NOERROR)) {
			listener.onFail();
			return;
		}

		if (open_result.errorType.equals(CardType.MAGCARD)) {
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
			if (transform_result.resultCode.equals(ErrorCode2.NOERROR)
					&& !transform_result.info.equals(PresenceInfo.REJECT)
					&& !transform_result.info.equals(PresenceInfo.FAIL)) {
				List<byte[]> tags = new ArrayList<byte[]>();
				tags.add(EmvTag.TAG_APP_LABEL_TEXT);
				tags.add(EmvTag.TAG_SEQ_NO);
				tags.add(EmvTag.TAG_TSI);
				tags.add(EmvTag.TAG_EXP_DATE);
				tags.add(EmvTag.TAG_ATC_TEXT);
				tags.add(EmvTag.TAG_AID);
				tags.add(EmvTag.TAG_APP_NAME);
				tags.add(EmvTag.TAG_PAN);
				tags.add(EmvTag.TAG_ATC);
				tags.add(EmvTag.TAG_APP_LABEL);
				tags.add(EmvTag.TAG_TRACK2);
				tags.add(EmvTag.TAG_REQ_01);
				tags.add(EmvTag.TAG_SEQ_NO);
				tags.add(EmvTag.TAG_TSI);
				tags.add(EmvTag.TAG_REQ_02);
				tags.add(EmvTag.TAG_REQ_03);
				tags.add(EmvTag.TAG_REQ_04);
				tags.add(EmvTag.TAG_REQ_05);
				tags.add(EmvTag.TAG_REQ_06);
				tags.add(EmvTag.TAG_REQ_07);
				tags.add(EmvTag.TAG_REQ_08);
				tags.add(EmvTag.TAG_REQ_09);
				tags.add(EmvTag.TAG_REQ_10);
				tags.add(EmvTag.TAG_REQ_11);
				tags.add(EmvTag.TAG_REQ_12);
				tags.add(EmvTag.TAG_REQ_13);
				tags.add(EmvTag.TAG_REQ_14);
				tags.add(EmvTag.TAG_REQ_15);
				tags.add(EmvTag.TAG_REQ_16);
				tags.add(EmvTag.TAG_REQ_17);
				tags.add(EmvTag.TAG_REQ_18);
				BulkResult tagValues = Controller.getTlvData(tags);
				if (tagValues.resultCode == ErrorCode2.NOERROR) {
					Vector<TlvEntry> allTlvEntries = new Vector<TlvEntry>();
					ByteUtils3.parseTlvList(allTlvEntries, tagValues.header,
							tagValues.header.length);
					cardInfo.setTag55Data(tagValues.header);
					for (TlvEntry tlv : allTlvEntries) {
						if (tlv.matches(EmvTag.TAG_PAN)) {
							cardInfo.setAccount(tlv.getString());
						} else if (tlv.matches(EmvTag.TAG_EXP_DATE)) {
							cardInfo.setExpDate(tlv.text);
						} else if (tlv.matches(EmvTag.TAG_AID)) {
							cardInfo.setAid(tlv.getBytes());
						} else if (tlv.matches(EmvTag.TAG_APP_NAME)) {
							cardInfo.setAppName(tlv.getBytes());
						} else if (tlv.matches(EmvTag.TAG_SEQ_NO)) {
							cardInfo.setSeqNo(tlv.text);
						} else if (tlv.matches(EmvTag.TAG_APP_LABEL)) {
							cardInfo.setAppLabel(tlv.getString());
						} else if (tlv.matches(EmvTag.TAG_ATC)) {
							cardInfo.setAtc(tlv.getString());
						} else if (tlv.matches(EmvTag.TAG_TSI)) {
							cardInfo.setTsi(tlv.text);
						} else if (tlv.matches(EmvTag.TAG_ATC_TEXT)) {
							cardInfo.setAtc(tlv.text);
						} else if (tlv.matches(EmvTag.TAG_TRACK2)) {
							cardInfo.setTrack2Data(encode(tlv
									.getText(true)));

						} else if (tlv.matches(EmvTag.TAG_APP_LABEL_TEXT)) {
							cardInfo.setAppLabel(tlv.text);
						}
					}

					listener.onSuccess(cardInfo);
					Controller.readPosInfo();
				} else {
					listener.onFail();
					Controller.readPosInfo();
				}
				return;
			}
		} else {
			if (open_result.errorType == CardType.USERCACEL) {
				listener.onCancel();
			} else {
				Log.w(logTag, open_result.errorType.name());
				listener.onFail();
			}

			return;
		}

		listener.onFail();
	}

	private byte[] encode(String track) {

		return track.replace("D", "=").getBytes();
	}

	/** 校验磁卡及IC卡 */
	private ErrorResult waitForValidCard(long amount, int timeout){
		ErrorResult result = null;
		while(result == null){
			// 返回结果可能为USERCACEL或者ICCARD和MAGCARD
			result = Controller.startTransaction(transType, amount, timeout,
					TrackMode.COMBINED, readParam);
			if(result.resultCode.equals(ErrorCode2.NOERROR)
					&& result.errorType.equals(CardType.CHECKERR)){
				Log.w(logTag, "OpenCardReader + CommEnum.SWIPECARDTYPE.CHECKERR");
				result = null;
			}
		}
		return result;
	}

}
