/*
 * Receives CardSwiper progress texts on the main thread instead of a toast.
 */
package com.mf.mpos.pub.swiper;

public interface MessageListener {
	void showMessage(String message);
}
