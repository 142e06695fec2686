/*
 * Card-reading contract: start a swipe from arguments or a request, then send the host response
 * back.
 */
package com.mf.mpos.pub.swiper;

import com.mf.mpos.pub.PosConstants.CardFunction;

public interface Swiper {
	SwipeResult swipeCard(long traceNo, CardFunction func, int timeout, boolean rfid);

	SwipeResult startSwipe(SwipeRequest req);

	boolean processOnline(boolean isIcCard, byte[] resp);
}
