/*
 * Interface for RF card search results: a found card with its type, UID and details, or a failure
 * code and message.
 */
package com.selderix.sdk.rfcard.listener;

import com.selderix.sdk.rfcard.utils.CardInfo;

public interface RFSearchListener {
   void onCardPass(int cardType, byte[] uid, CardInfo cardInfo);

   void onFail(int errorCode, String message);
}
