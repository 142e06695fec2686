/*
 * Outcome codes for a swipe. COMMRET maps a Controller transport code, SWIPECARDTYPE lets a card
 * type override it, and toDisplayName gives English text for the result summary.
 */
package com.mf.mpos.pub.swiper;

import com.mf.mpos.pub.PosConstants.CardType;
import com.mf.mpos.pub.PosConstants.ErrorCode2;

public enum SwipeStatus {
	NOERROR, USERCACEL, FORCEIC, TIMEOVER, FAIL, OTHERERR, CONNFAIL, CONNDISCONNECT, COMMTIMEOUT;

	/**
	 * Only four transport codes have their own status; every other ErrorCode2 becomes OTHERERR.
	 * Example: TIMEOUT gives COMMTIMEOUT, distinct from the card-level TIMEOVER.
	 */
	public static SwipeStatus COMMRET(ErrorCode2 code) {
		switch (code) {
			case NOERROR:
				return NOERROR;
			case CONNFAIL:
				return CONNFAIL;
			case CONNDISCONNECT:
				return CONNDISCONNECT;
			case CANCEL:
				return USERCACEL;
			case TIMEOUT:
				return COMMTIMEOUT;
			default:
				return OTHERERR;
		}
	}

	/**
	 * Cancel, time-out and force-IC card types replace status; any other card type, such as
	 * MAGCARD, returns status unchanged.
	 */
	public static SwipeStatus SWIPECARDTYPE(SwipeStatus status, CardType type) {
		switch (type) {
			case USERCACEL:
				return USERCACEL;
			case TIMEOVER:
				return TIMEOVER;
			case FORCEIC:
				return FORCEIC;
			default:
				return status;

		}
	}

	public String toDisplayName() {
		String result = "";
		if (this == SwipeStatus.NOERROR) {
			result = "success";
		} else if (this == SwipeStatus.USERCACEL) {
			result = "User Cancel";
		} else if (this == SwipeStatus.FORCEIC) {
			result = "Mandatory IC card";
		} else if (this == SwipeStatus.TIMEOVER) {
			result = "Timeout with card";
		} else if (this == SwipeStatus.FAIL) {
			result = "transaction failed";
		} else if (this == SwipeStatus.FAIL) {
			result = "transaction failed";
		} else if (this == SwipeStatus.CONNFAIL) {
			result = "Device connection failed";
		} else if (this == SwipeStatus.CONNDISCONNECT) {
			result = "Device is not connected";
		} else if (this == SwipeStatus.COMMTIMEOUT) {
			result = "Communication timeout";
		} else {
			// Statuses without text here, such as OTHERERR, show their enum name.
			result = this.name();
		}
		return result;
	}
}
